/*
 * Lets the user rename a community through CreateCommunityPresenter, passing the edited name
 * together with the address and id it was started with. start stores these as intent extras,
 * onCreate prefills the field and wires the buttons, and craeteCommunitySuccess closes the screen
 * once the presenter reports success.
 */
package com.talsanor.zhankebao.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.base.library.showToast
import com.base.library.ui.FullUI
import com.talsanor.zhankebao.bean.CraeteCommunity
import com.talsanor.zhankebao.contract.CreateCommunityContract
import com.talsanor.zhankebao.presenter.CreateCommunityPresenter
import com.selnotro.zhankebao.R

class EditCommunityNameUi : FullUI(), CreateCommunityContract.View {
    companion object {
        /**
         * Unlike the introduction screen, no introduction is carried, so none can be resent with
         * the new name.
         */
        fun start(context: Context?, name: String, id: String, address: String) {
            val intent = Intent(context, EditCommunityNameUi::class.java)
            intent.putExtra("String", name)
            intent.putExtra("Address", address)
            intent.putExtra("ID", id)
            context?.startActivity(intent)
        }
    }

    private val myPresenter: CreateCommunityPresenter by lazy { CreateCommunityPresenter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        myPresenter.attachView(this)
        setContentView(R.layout.ui_edit_community_name)
        initStatusBarHeight(findViewById<FrameLayout>(R.id.titleLayout))
        setNightStatus()
        findViewById<EditText>(R.id.etName).setText(intent.getStringExtra("String"))
        val id = intent.getStringExtra("ID")
        findViewById<TextView>(R.id.btnSave).setOnClickListener {
            // No emptiness check here, so an empty name is still sent; the introduction argument
            // is null and the rest match positionally.
            myPresenter.craeteCommunity(
                findViewById<EditText>(R.id.etName).text.toString(),
                null,
                null,
                intent.getStringExtra("Address"),
                null,
                id
            )
        }
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
    }

    /**
     * The presenter calls this after the rename succeeds; a toast confirms it before closing.
     */
    override fun craeteCommunitySuccess(data: CraeteCommunity) {
        showToast("修改成功")
        finish()
    }

}
