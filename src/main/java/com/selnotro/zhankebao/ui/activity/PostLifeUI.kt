/*
 * Lets a user write a post or edit one, with a title, text and up to nine pictures. Pictures still
 * held on the device are uploaded through UpLoadPresenter; its onUpLoadSuccess callback then calls
 * submit, which merges them with the already-remote addresses and saves through PostPresenter. An
 * "ID" extra loads the post at the end of onCreate, and bindArticle fills the form. Subclasses
 * change the saved kind and the title word by overriding kind and postName.
 */
package com.selnotro.zhankebao.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import com.base.library.config.divider.GridDecoration
import com.base.library.showToast
import com.base.library.utils.DisplayUtil
import com.google.gson.JsonObject
import com.imagepicker.showImagePicker
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.bean.OssImage
import com.selnotro.zhankebao.mvp.base.WhiteActionBarUI
import com.selnotro.zhankebao.mvp.contract.PostContract
import com.selnotro.zhankebao.mvp.contract.UpLoadContract
import com.selnotro.zhankebao.mvp.presenter.PostPresenter
import com.selnotro.zhankebao.mvp.presenter.UpLoadPresenter
import com.selnotro.zhankebao.ui.adapter.PostGalleryAdapter
import com.talsanor.zhankebao.bean.DynamicInfo
import kotlinx.android.synthetic.main.ui_post_life.*

/**
 * Writes a life post (title, text, up to 9 photos), or edits the post "ID" after loading it. Local
 * photos are uploaded first; then the post is saved.
 */
open class PostLifeUI : WhiteActionBarUI(), PostContract.View, UpLoadContract.View {

    companion object {
        /**
         * Leaving id out starts a new post; a given id makes the screen load and edit that post.
         */
        fun start(context: Context, id: String? = null) {
            context.startActivity(Intent(context, PostLifeUI::class.java).putExtra("ID", id))
        }
    }

    /** The kind of post saved: "life" here, "help" for AskHelpUI. */
    open val kind = "life"
    // Appended to the title prefix, so this class shows "发布动态" for a new post and "编辑动态" for an
    // edit; subclasses override it.
    open val postName = "动态"

    private val mPresenter by lazy { PostPresenter() }
    private val upLoadPresenter by lazy { UpLoadPresenter() }
    private lateinit var galleryAdapter: PostGalleryAdapter
    // Request code matched in onActivityResult so only the picker's result replaces the gallery.
    private val PICKER_CODE = 111
    private var id: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_post_life)
        mPresenter.attachView(this)
        upLoadPresenter.attachView(this)
        id = intent.getStringExtra("ID")
        titleHelper.showTitle(true, (if (id == null) "发布" else "编辑") + postName)
        titleHelper.showBack(true, 0)
        setNightStatus()

        imageRecycler.layoutManager = GridLayoutManager(this, 3)
        imageRecycler.isNestedScrollingEnabled = false
        imageRecycler.addItemDecoration(GridDecoration().setSize(DisplayUtil.dp2px(10f), DisplayUtil.dp2px(10f)))
        // Up to nine pictures; the add cell hides once nine are chosen.
        galleryAdapter = PostGalleryAdapter(9) {
            showImagePicker(PICKER_CODE, galleryAdapter.maxSize, galleryAdapter.datas, "image/*")
        }
        imageRecycler.adapter = galleryAdapter

        btnPost.setOnClickListener {
            // Only the text is required; the title may stay empty.
            if (etContent.text.isEmpty()) {
                showToast(this, etContent.hint)
                return@setOnClickListener
            }
            val list = galleryAdapter.getLocalPath()
            // Local pictures are uploaded under the "Article" tag; with none, the post is saved at
            // once.
            if (!list.isNullOrEmpty()) upLoadPresenter.upLoad(this, list, "Article") else submit(null)
        }
        // Loaded after the adapter exists, since bindArticle fills it.
        id?.let { mPresenter.loadArticle(it) }
    }

    override fun bindArticle(info: DynamicInfo) {
        etTitle.setText(info.title)
        etContent.setText(info.content)
        // Null addresses are dropped; http(s) ones stay remote and are not uploaded again on save.
        galleryAdapter.resetNotify(info.photoList?.mapNotNull { it.pathUrl })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PICKER_CODE && resultCode == Activity.RESULT_OK && data != null) {
            galleryAdapter.resetNotify(data.getStringArrayListExtra("selectItems"))
        }
    }

    override fun onUpLoadProcess(code: Int, index: Int, max: Int, message: String) {
        showLoadingDialog?.setMessage(message)
    }

    override fun onUpLoadSuccess(code: Int, images: MutableList<OssImage>) {
        submit(images)
    }

    private fun submit(images: List<OssImage>?) {
        // Example: remotePath ",x" plus uploaded y gives ",x,y", sent as "x,y".
        val photos = galleryAdapter.remotePath + images.orEmpty().joinToString("") { "," + it.ossPath }
        val json = JsonObject()
        json.addProperty("id", id)
        // Taken from the overridable property, so a subclass saves under its own kind with the
        // same code.
        json.addProperty("kind", kind)
        json.addProperty("title", etTitle.text.toString())
        json.addProperty("content", etContent.text.toString())
        json.addProperty("photos", photos.removePrefix(","))
        mPresenter.saveArticle(json)
    }

    override fun postSuccess(id: String?, msg: String) {
        showToast(this, msg)
        // Unlike PostCommodityUI, no success screen opens; the screen just closes.
        finish()
    }
}
