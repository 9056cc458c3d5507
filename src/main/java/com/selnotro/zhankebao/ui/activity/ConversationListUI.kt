/*
 * Shows the list in a layout with a back button that finishes the activity, placing the fragment
 * in its frame.
 */
package com.selnotro.zhankebao.ui.activity

import android.os.Bundle
import com.base.library.ui.BaseUI
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.ui.fragment.ConversationListFm

/** The conversation list as a screen of its own: hosts ConversationListFm. */
class ConversationListUI : BaseUI() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_conversation_list)
        findViewById<android.view.View>(R.id.ivBack).setOnClickListener { finish() }
        // Only on first creation, because after recreation the fragment manager restores the
        // fragment, and replacing again would discard and rebuild it.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.conversationFrame, ConversationListFm()).commit()
        }
    }
}
