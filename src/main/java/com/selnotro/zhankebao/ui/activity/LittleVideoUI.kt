/*
 * Asks CommodityDetailsPresenter for the item named by the "ID" extra, and bindDetails sets the
 * title and the video source when the reply comes. The play button stays disabled until a source
 * is set. After that it toggles between start and pause and relabels itself.
 */
package com.selnotro.zhankebao.ui.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.base.library.ui.FullUI
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.bean.CommodityDetailsData
import com.selnotro.zhankebao.mvp.contract.CommodityDetailsContract
import com.selnotro.zhankebao.mvp.presenter.CommodityDetailsPresenter
import kotlinx.android.synthetic.main.ui_little_video.*

/** Plays the video of the goods item "ID" from its address, with its name and a play/pause button. */
class LittleVideoUI : FullUI(), CommodityDetailsContract.View {

    companion object {
        fun startUI(context: Context, id: String?) {
            context.startActivity(Intent(context, LittleVideoUI::class.java).putExtra("ID", id))
        }
    }

    private val mPresenter by lazy { CommodityDetailsPresenter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_little_video)
        mPresenter.attachView(this)
        initMarginStatusBarHeight(btnBack)
        btnBack.setOnClickListener { finish() }
        // Disabled until bindDetails has a source, so a tap cannot start an empty VideoView.
        btnPlay.isEnabled = false
        btnPlay.setOnClickListener {
            if (videoView.isPlaying) videoView.pause() else videoView.start()
            // The label is read after the toggle, so while playing it shows 暂停, the next action.
            btnPlay.text = if (videoView.isPlaying) "暂停" else "播放"
        }
        mPresenter.loadDetails(intent.getStringExtra("ID"))
    }

    override fun bindDetails(details: CommodityDetailsData?) {
        val info = details?.info ?: return
        tvVideoTitle.text = info.name
        // With no video file the first photo's address is used. With neither, the method returns
        // and the button stays disabled.
        val url = info.videoFile?.pathUrl ?: info.photos?.firstOrNull()?.pathUrl ?: return
        videoView.setVideoURI(Uri.parse(url))
        btnPlay.isEnabled = true
    }
}
