package com.talsanor.zhankebao.ui

import android.content.Context
import android.content.Intent
import com.selnotro.zhankebao.ui.activity.PostLifeUI

/** Writes a help post ("打听求助"), or edits the post "ID": the life post's form, saved as a help post. */
class AskHelpUI : PostLifeUI() {

    companion object {
        fun start(context: Context, id: String?) {
            context.startActivity(Intent(context, AskHelpUI::class.java).putExtra("ID", id))
        }
    }

    override val kind = "help"
    override val postName = "打听求助"
}
