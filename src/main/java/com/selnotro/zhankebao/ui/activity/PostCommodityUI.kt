/*
 * Lets a user post a new goods item or edit one, with either up to nine pictures or a single
 * video. Posting works in two steps. Pictures still held on the device go to UpLoadPresenter
 * first, and its onUpLoadSuccess callback passes the stored images to submit. submit joins them
 * with the gallery's existing http(s) addresses into one "photos" string and saves the item
 * through PostPresenter. With an "ID" extra, the item is fetched at the end of onCreate and
 * bindCommodity fills the form. postSuccess opens ReleaseSuccessUi only for a new item, then
 * closes.
 */
package com.selnotro.zhankebao.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import androidx.recyclerview.widget.GridLayoutManager
import com.base.library.config.divider.GridDecoration
import com.base.library.showToast
import com.base.library.utils.DisplayUtil
import com.google.gson.JsonObject
import com.imagepicker.showImagePicker
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.bean.CommodityDetailsData
import com.selnotro.zhankebao.bean.OssImage
import com.selnotro.zhankebao.mvp.base.WhiteActionBarUI
import com.selnotro.zhankebao.mvp.contract.PostContract
import com.selnotro.zhankebao.mvp.contract.UpLoadContract
import com.selnotro.zhankebao.mvp.presenter.PostPresenter
import com.selnotro.zhankebao.mvp.presenter.UpLoadPresenter
import com.selnotro.zhankebao.ui.adapter.PostGalleryAdapter
import com.talsanor.zhankebao.ui.ReleaseSuccessUi
import kotlinx.android.synthetic.main.ui_post_commodity.*

/**
 * Posts one's own goods (name, description, price, original price, stock, and up to 9 photos or
 * one video), or edits the item "ID" after loading it. A new item opens ReleaseSuccessUi.
 */
class PostCommodityUI : WhiteActionBarUI(), PostContract.View, UpLoadContract.View {

    companion object {
        /**
         * A null id starts a new item; isVideo limits the gallery to one entry and makes the
         * picker offer videos.
         */
        fun start(context: Context, id: String?, isVideo: Boolean = false) {
            context.startActivity(Intent(context, PostCommodityUI::class.java).putExtra("ID", id).putExtra("VIDEO", isVideo))
        }
    }

    private val mPresenter by lazy { PostPresenter() }
    private val upLoadPresenter by lazy { UpLoadPresenter() }
    private lateinit var galleryAdapter: PostGalleryAdapter
    // Request code shared by the picker launch and onActivityResult, so only the picker's result
    // replaces the gallery.
    private val PICKER_CODE = 111
    private var id: String? = null
    private var isVideo = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_post_commodity)
        mPresenter.attachView(this)
        upLoadPresenter.attachView(this)
        id = intent.getStringExtra("ID")
        isVideo = intent.getBooleanExtra("VIDEO", false)
        titleHelper.showTitle(true, if (id == null) "发布宝贝" else "编辑宝贝")
        titleHelper.showBack(true, 0)
        setNightStatus()

        imageRecycler.layoutManager = GridLayoutManager(this, 3)
        imageRecycler.isNestedScrollingEnabled = false
        imageRecycler.addItemDecoration(GridDecoration().setSize(DisplayUtil.dp2px(10f), DisplayUtil.dp2px(10f)))
        // The add cell passes the picker the adapter's limit, its current list and a MIME filter
        // matching the mode. The lambda can use galleryAdapter because it runs only on a tap,
        // after the assignment.
        galleryAdapter = PostGalleryAdapter(if (isVideo) 1 else 9) {
            showImagePicker(PICKER_CODE, galleryAdapter.maxSize, galleryAdapter.datas, if (isVideo) "video/*" else "image/*")
        }
        imageRecycler.adapter = galleryAdapter

        btnPost.setOnClickListener {
            // Name, price, market price and stock are required, checked in that order; the hint of
            // the first empty field becomes the toast, and the details field may stay empty.
            val empty = listOf<EditText>(etName, etPrice, etPriceMarket, etStock).firstOrNull { it.text.isEmpty() }
            if (empty != null) {
                showToast(this, empty.hint)
                return@setOnClickListener
            }
            val list = galleryAdapter.getLocalPath()
            // If every entry is already remote, or the gallery is empty, nothing is uploaded and
            // submit(null) runs at once. Otherwise the upload is tagged "Video" or "Goods", and
            // saving goes on in onUpLoadSuccess.
            if (!list.isNullOrEmpty()) upLoadPresenter.upLoad(this, list, if (isVideo) "Video" else "Goods") else submit(null)
        }
        // Loaded last, because bindCommodity writes into galleryAdapter, which must exist by then.
        id?.let { mPresenter.loadCommodity(it) }
    }

    override fun bindCommodity(details: CommodityDetailsData) {
        etName.setText(details.info?.name)
        etDetails.setText(details.info?.details)
        etPrice.setText(details.info?.price)
        etPriceMarket.setText(details.info?.priceMarket)
        etStock.setText(details.info?.stock)
        galleryAdapter.resetNotify(details.info?.photos?.mapNotNull { it.pathUrl })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PICKER_CODE && resultCode == Activity.RESULT_OK && data != null) {
            // The picker's "selectItems" list replaces the whole gallery rather than adding to it.
            galleryAdapter.resetNotify(data.getStringArrayListExtra("selectItems"))
        }
    }

    override fun onUpLoadProcess(code: Int, index: Int, max: Int, message: String) {
        // The safe call leaves progress unshown when there is no loading dialog.
        showLoadingDialog?.setMessage(message)
    }

    override fun onUpLoadSuccess(code: Int, images: MutableList<OssImage>) {
        submit(images)
    }

    private fun submit(images: List<OssImage>?) {
        // Example: remotePath ",a" plus uploaded images b and c gives ",a,b,c", which removePrefix
        // turns into "a,b,c". With nothing at all, the result is "".
        val photos = galleryAdapter.remotePath + images.orEmpty().joinToString("") { "," + it.ossPath }
        val json = JsonObject()
        // For a new item id is null, and Gson stores it as JSON null.
        json.addProperty("id", id)
        json.addProperty("name", etName.text.toString())
        json.addProperty("details", etDetails.text.toString())
        json.addProperty("price", etPrice.text.toString())
        json.addProperty("priceMarket", etPriceMarket.text.toString())
        json.addProperty("stock", etStock.text.toString())
        json.addProperty("photos", photos.removePrefix(","))
        // Sent as the text "true" or "false", not as a JSON boolean.
        json.addProperty("isVideo", isVideo.toString())
        mPresenter.saveCommodity(json)
    }

    override fun postSuccess(id: String?, msg: String) {
        showToast(this, msg)
        // this.id is the id being edited, while the parameter id is the one handed back by the
        // save.
        if (this.id == null) ReleaseSuccessUi.start(this, etName.text.toString(), etPrice.text.toString(), id)
        finish()
    }
}
