/*
 * Shows the result screen after a commodity is published, taking its ID, name and price from
 * intent extras. Name and price appear at once, while a loading view covers the card until the
 * details presenter answers the ID request through bindDetails. That callback shows the card,
 * loads the rounded photo and wires two buttons: one asks the share presenter for share info
 * behind a login check, the other opens a video or commodity detail screen.
 */
package com.talsanor.zhankebao.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.base.library.expansion.setSizeText
import com.base.library.ui.FullUI
import com.glide.GlideApp
import com.glide.loadRound
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.bean.CommodityDetailsData
import com.selnotro.zhankebao.config.checkLoginClick
import com.selnotro.zhankebao.mvp.contract.CommodityDetailsContract
import com.selnotro.zhankebao.mvp.contract.ShareInfoContract
import com.selnotro.zhankebao.mvp.presenter.CommodityDetailsPresenter
import com.selnotro.zhankebao.mvp.presenter.ShareInfoPresenter
import com.selnotro.zhankebao.ui.activity.LittleVideoUI
import kotlinx.android.synthetic.main.ui_release_success.*

class ReleaseSuccessUi : FullUI(), CommodityDetailsContract.View, ShareInfoContract.View {

    companion object {
        /**
         * The extra keys must match the ones read back in onCreate and bindDetails, and a null
         * context means nothing is started.
         */
        fun start(context: Context?, name: String?, price: String?, id: String?) {
            val intent = Intent(context, ReleaseSuccessUi::class.java)
            intent.putExtra("ID", id)
            intent.putExtra("NAME", name)
            intent.putExtra("PRICE", price)
            context?.startActivity(intent)
        }
    }

    private val mPresenter: CommodityDetailsPresenter by lazy { CommodityDetailsPresenter() }
    private val sharePresenter: ShareInfoPresenter by lazy { ShareInfoPresenter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_release_success)
        // Both presenters are attached before loadDetails runs, so its callback has a view to
        // deliver to.
        mPresenter.attachView(this)
        sharePresenter.attachView(this)
        setDayStatus()
        initStatusBarHeight(titleLayout)
        loadView.visibility = View.VISIBLE
        cardView.visibility = View.GONE
        btnBack.setOnClickListener { finish() }
        tv1.text = intent.getStringExtra("NAME")
        tv2.setSizeText("￥" + intent.getStringExtra("PRICE"), "￥", com.base.library.R.dimen.sp12)

        mPresenter.loadDetails(intent.getStringExtra("ID"))

    }

    override fun bindDetails(details: CommodityDetailsData?) {
        loadView.visibility = View.GONE
        cardView.visibility = View.VISIBLE
        GlideApp.with(this).loadRound(details?.info?.photo, iv)
        btn2.checkLoginClick {
            // Details may be null here, so the id and name passed on can be null too.
            sharePresenter.getCommodityShareInfo(this,details?.info?.id,"",details?.info?.name)
        }
        btn1.setOnClickListener {

            // The click requires details and info to be non-null, and the target screen depends on
            // isVideo.
            if(details!!.info!!.isVideo){
                LittleVideoUI.startUI(this, intent.getStringExtra("ID"))
            }else{
                ReleaseCommodityDetailsUI.startUI(this, intent.getStringExtra("ID"))
            }

        }

    }

}
