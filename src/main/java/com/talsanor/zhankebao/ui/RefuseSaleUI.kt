/*
 * Screen for rejecting an after-sale request: the user types a reason, may attach pictures, and
 * posts the rejection. The post button stays disabled while the reason is empty. On click, any
 * locally picked files are uploaded first, and the upload success callback hands the uploaded
 * paths to submit; with nothing local, submit runs straight away. submit builds a comma-joined
 * photo string and posts it with the "ID" extra; postSuccess shows the message and closes the
 * screen.
 */
package com.talsanor.zhankebao.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher

import androidx.recyclerview.widget.GridLayoutManager

import com.base.library.config.divider.GridDecoration
import com.base.library.expansion.lengthLinkage
import com.base.library.showToast
import com.base.library.setMultipleClick
import com.base.library.utils.DisplayUtil
import com.google.gson.JsonObject
import com.talsanor.zhankebao.contract.AfterSaleApplyContract
import com.talsanor.zhankebao.presenter.AfterSaleApplyPresenter
import com.imagepicker.showImagePicker
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.bean.OssImage
import com.selnotro.zhankebao.bean.StsUpLoadInfo
import com.selnotro.zhankebao.mvp.base.WhiteActionBarUI
import com.selnotro.zhankebao.mvp.contract.UpLoadContract
import com.selnotro.zhankebao.mvp.presenter.UpLoadPresenter
import com.selnotro.zhankebao.ui.adapter.PostGalleryAdapter
import kotlinx.android.synthetic.main.ui_refuse_sale.*

//拒绝售后
class RefuseSaleUI : WhiteActionBarUI(), UpLoadContract.View, AfterSaleApplyContract.View {

    companion object {
        /**
         * Puts the after-sale id in the "ID" extra, which submit reads back. A null context starts
         * nothing.
         */
        fun start(context: Context?, afterSaleId: String?) {
            context?.startActivity(Intent(context, RefuseSaleUI::class.java).apply {
                putExtra("ID", afterSaleId)
            })
        }
    }

    private val upLoadPresenter by lazy { UpLoadPresenter() }

    private val mPresenter by lazy { AfterSaleApplyPresenter() }

    // Request code that matches the picker result in onActivityResult to the gallery.
    private val PICKER_CODE = 111
    private lateinit var galleryAdapter: PostGalleryAdapter

    // The single-image and video callbacks fall back to the interface defaults; only the list
    // overload below leads to a post.
    override fun onUpLoadSuccess(code: Int, image: OssImage) {
        super<UpLoadContract.View>.onUpLoadSuccess(code, image)
    }

    override fun onVideoUpLoadSuccess(code: Int, path: StsUpLoadInfo) {
        super<UpLoadContract.View>.onVideoUpLoadSuccess(code, path)
    }


    override fun postSuccess(message: String?) {
        showToast(message)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_refuse_sale)
        titleHelper.showRightImage(false, 0)
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "拒绝申请")
        upLoadPresenter.attachView(this)
        mPresenter.attachView(this)

        imageRecycler.layoutManager = GridLayoutManager(this, 3)
        imageRecycler.isNestedScrollingEnabled = false
        imageRecycler.addItemDecoration(
            GridDecoration().setSize(DisplayUtil.dp2px(10F), DisplayUtil.dp2px(10F))
        )
        // The add action passes the adapter's maxSize and current datas to the picker, which
        // offers images only.
        galleryAdapter = PostGalleryAdapter(5) {
            showImagePicker(
                PICKER_CODE, galleryAdapter.maxSize, galleryAdapter.datas,
                "image/*"
            )
        }
        imageRecycler.adapter = galleryAdapter



        btnPost.setMultipleClick {
            // An empty reason shows the field hint as the prompt and posts nothing.
            if (etRefuse.text.isEmpty()) {
                showToast(etRefuse.hint)
                return@setMultipleClick
            }
            val localPath = galleryAdapter.getLocalPath()
            // With no local files the post goes out at once; otherwise the upload runs under
            // "Article" and the post waits for onUpLoadSuccess.
            if (localPath.isNullOrEmpty()) {
                submit()
            } else {
                upLoadPresenter.upLoad(this, localPath, "Article")
            }
        }

        etRefuse.lengthLinkage(tvLength, "%s/100")
        etRefuse.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                btnPost.isEnabled = s.isNotEmpty()
            }
        })
        // Starts disabled because the field starts empty; the watcher enables the button once text
        // is typed.
        btnPost.isEnabled = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or missing data leaves the gallery unchanged; otherwise the
        // "selectItems" list replaces the adapter contents.
        if (resultCode == RESULT_OK && data != null) {
            val content = data.getStringArrayListExtra("selectItems")
            when (requestCode) {
                PICKER_CODE -> {
                    galleryAdapter.resetNotify(content)
                }
            }
        }
    }


    override fun onUpLoadProcess(code: Int, index: Int, max: Int, message: String) {
        // The loading message is only updated when max is greater than 2.
        if (max > 2) {
            showLoadingDialog?.setMessage(message)
        }
    }

    override fun onUpLoadSuccess(code: Int, images: MutableList<OssImage>) {
        submit(images)
    }


    private fun submit(images: MutableList<OssImage>? = null) {
        // Each uploaded path is added with a leading comma. For example, an empty remotePath plus
        // uploads b and c gives ",b,c".
        var photos = galleryAdapter.remotePath
        images?.apply {
            forEach {
                photos += ",${it.ossPath}"
            }
        }


        mPresenter.post(JsonObject().apply {
            addProperty("afterSaleId", intent.getStringExtra("ID"))
            addProperty("flag", "2")
            addProperty("reason", etRefuse.text.toString())
            // An empty string is sent as JSON null. Otherwise the first character is cut, so
            // ",b,c" becomes "b,c".
            addProperty("photos", if (photos.isEmpty()) null else photos.substring(1))
        })

    }

}
