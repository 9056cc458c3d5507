/*
 * Lets the user edit a community's introduction and save it through CreateCommunityPresenter,
 * sending the stored name and address back alongside the new text and the community id. start
 * packs the values into intent extras, onCreate prefills the field from them, and a successful
 * save closes the screen.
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

class EditCommunityInfoUi : FullUI(), CreateCommunityContract.View {
    companion object {
        /**
         * The introduction goes under the "String" key; name and address are carried only to be
         * resent with the update. Nothing starts when context is null.
         */
        fun start(context: Context?, introduce: String, id: String, address: String, name: String) {
            val intent = Intent(context, EditCommunityInfoUi::class.java)
            intent.putExtra("String", introduce)
            intent.putExtra("Address", address)
            intent.putExtra("Name", name)
            intent.putExtra("ID", id)
            context?.startActivity(intent)
        }
    }

    private val myPresenter: CreateCommunityPresenter by lazy { CreateCommunityPresenter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Attached first so the presenter can call craeteCommunitySuccess back on this view.
        myPresenter.attachView(this)
        setContentView(R.layout.ui_edit_community_info)
        initStatusBarHeight(findViewById<FrameLayout>(R.id.titleLayout))
        setNightStatus()
        findViewById<EditText>(R.id.etName).setText(intent.getStringExtra("String"))
        val id = intent.getStringExtra("ID")
        findViewById<TextView>(R.id.btnSave).setOnClickListener {
            // An empty field shows a toast and skips the save.
            if (findViewById<EditText>(R.id.etName).text.isNullOrEmpty()) {
                showToast("请输入社区简介")
                return@setOnClickListener
            }
            // Only the introduction comes from the field; the other values are the extras,
            // positionally matched.
            myPresenter.craeteCommunity(
                intent.getStringExtra("Name"),
                null,
                null,
                intent.getStringExtra("Address"),
                findViewById<EditText>(R.id.etName).text.toString(),
                id
            )
        }
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
    }

    /**
     * Finishing returns to the screen that started this one.
     */
    override fun craeteCommunitySuccess(data: CraeteCommunity) {
        showToast("修改成功")
        finish()
    }

}
