/*
 * Shows a face-to-face payment screen with the logged-in user's nickname and a rounded image whose
 * source string comes from FaceToFacePresenter. onCreate attaches the presenter, sets the layout
 * and then calls loadData, and the presenter answers through bindData.
 */
package com.talsanor.zhankebao.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.base.library.ui.FullUI
import com.glide.GlideApp
import com.glide.loadRound
import com.talsanor.zhankebao.contract.FaceToFaceContract
import com.talsanor.zhankebao.presenter.FaceToFacePresenter
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.YouMiApplication

import kotlinx.android.synthetic.main.ui_face_face.*

/**
 *  desc   : 当面付款 故名思意 当面向卖家付款
 */
class FaceToFaceUi : FullUI(), FaceToFaceContract.View {

    private val mPresenter by lazy { FaceToFacePresenter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPresenter.attachView(this)
        setContentView(R.layout.ui_face_face)
        setDayStatus()
        initStatusBarHeight(titleLayout)

        btnBack.setOnClickListener { finish() }

        // If nobody is logged in, loginData is null and the TextView is set to null, which shows
        // no text.
        tvName.text = YouMiApplication.loginData?.nickname

        // Runs after setContentView, so bindData can find ivCode when the result arrives.
        mPresenter.loadData()
    }

    companion object {

        /**
         * With a null context nothing is started.
         */
        fun start(context: Context?) {

            val intent = Intent(context ?: return, FaceToFaceUi::class.java)
            context?.startActivity(intent)
        }
    }

    // The string is treated as an image source and drawn into ivCode with rounded corners through
    // the app's Glide extension.
    override fun bindData(string: String) {
        GlideApp.with(this).loadRound(string, ivCode)
    }
}
