/*
 * Collects a feedback entry made of free text, a type picked from a dialog and optional images,
 * then sends it through FeekBackPresenter. The type list is loaded only on the first tap, and the
 * later dialog show happens in loadTypeSuccess. On submit, the text and type are checked first.
 * Local images go through UpLoadPresenter, whose onUpLoadSuccess calls submit with the uploaded
 * paths. With no local images, submit runs at once. tv2.isSelected is the shared flag saying a
 * type has been chosen.
 */
package com.talsanor.zhankebao.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import com.base.library.config.divider.GridDecoration
import com.base.library.showToast
import com.base.library.utils.DisplayUtil
import com.google.gson.JsonObject
import com.talsanor.zhankebao.bean.CancelType
import com.talsanor.zhankebao.contract.FeekBackContract
import com.talsanor.zhankebao.dialog.MoneyPackDialog
import com.talsanor.zhankebao.presenter.FeekBackPresenter
import com.imagepicker.showImagePicker
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.bean.OssImage
import com.selnotro.zhankebao.mvp.base.WhiteActionBarUI
import com.selnotro.zhankebao.mvp.contract.UpLoadContract
import com.selnotro.zhankebao.mvp.presenter.UpLoadPresenter
import com.selnotro.zhankebao.ui.adapter.PostGalleryAdapter
import kotlinx.android.synthetic.main.ui_feedback.*

class FeedBackUi : WhiteActionBarUI(), FeekBackContract.View, UpLoadContract.View {

    companion object {
        /**
         * A null context starts nothing.
         */
        fun start(context: Context?) {
            val starter = Intent(context ?: return, FeedBackUi::class.java)
            context?.startActivity(starter)
        }
    }

    private val mPresenter by lazy { FeekBackPresenter() }
    private val upLoadPresenter by lazy { UpLoadPresenter() }
    private lateinit var galleryAdapter: PostGalleryAdapter
    // Built on the first tap of tv2 and reused for every later tap.
    private var moneyPackDialog: MoneyPackDialog? = null
    // Becomes true once the type list has arrived; after that, taps reopen the dialog without
    // reloading the list.
    private var isLoad = false
    private val PICKER_CODE = 111

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_feedback)

        mPresenter.attachView(this)
        upLoadPresenter.attachView(this)

        titleHelper.showTitle(true, "意见反馈")
        titleHelper.showBack(true, 0)
        setNightStatus()

        // Starts unselected so the submit check blocks sending until the dialog callback sets a
        // type.
        tv2.isSelected = false

        imageRecycler.layoutManager = GridLayoutManager(this, 3)
        imageRecycler.isNestedScrollingEnabled = false
        imageRecycler.addItemDecoration(
            GridDecoration().setSize(
                DisplayUtil.dp2px(10f),
                DisplayUtil.dp2px(10f)
            )
        )
        // The lambda opens the image picker under PICKER_CODE with the adapter's max size and
        // current items; the picked list comes back through onActivityResult.
        galleryAdapter = PostGalleryAdapter(3) {
            showImagePicker(
                PICKER_CODE,
                galleryAdapter.maxSize,
                galleryAdapter.datas,
                "image/*"
            )
        }
        imageRecycler.adapter = galleryAdapter

        tv2.setOnClickListener {
            showMoneyPackType()
        }

        btnSubmit.setOnClickListener {
            val count = etUserEvaluate.text.length
            if (count == 0) {
                showToast(this, etUserEvaluate.hint)
                return@setOnClickListener
            }

            if (!tv2.isSelected) {
                showToast(this, "请选择反馈类型")
                return@setOnClickListener
            }

            // Only local paths are uploaded; paths the adapter already holds as remote are joined
            // later in submit.
            val list = galleryAdapter.getLocalPath()
            if (!list.isNullOrEmpty()) {
                upLoadPresenter.upLoad(this, list, "Goods")
            } else {
                submit()
            }
        }

    }

    private fun showMoneyPackType() {
        if (moneyPackDialog == null) {
            moneyPackDialog = MoneyPackDialog(this) {
                tv2.text = it.text
                tv2.isSelected = true
            }
        }

        // On the first tap the dialog is not shown here; it opens from loadTypeSuccess once the
        // types are loaded.
        if (!isLoad) {
            mPresenter.loadType()
        } else {
            moneyPackDialog!!.show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or null data leaves the gallery unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                PICKER_CODE -> {
                    galleryAdapter.resetNotify(data.getStringArrayListExtra("selectItems"))
                }

            }
        }
    }

    override fun loadTypeSuccess(type: MutableList<CancelType>?) {
        this.isLoad = true
        if (moneyPackDialog != null) {
            moneyPackDialog!!.show(type!!)
        }
    }

    override fun onUpLoadProcess(code: Int, index: Int, max: Int, message: String) {
        // Progress text is shown only when max is above 2, and only if a loading dialog exists.
        if (max > 2) {
            showLoadingDialog?.setMessage(message)
        }
    }

    override fun onUpLoadSuccess(code: Int, images: MutableList<OssImage>) {
        submit(images)
    }

    // With images null, only the adapter's remote paths are sent, as on the no-upload path.
    private fun submit(images: MutableList<OssImage>? = null) {
        var remotePath: String = galleryAdapter.remotePath
        if (images != null) {
            images.forEach {
                // For example, an empty remote path plus uploads a and b gives ",a,b", which
                // becomes "a,b" after the leading character is dropped.
                remotePath += ("," + it.ossPath)
            }
        }

        val json = JsonObject()
        // The type is sent as the label text copied from the chosen dialog item.
        json.addProperty("type", tv2.text.toString())
        json.addProperty("content", etUserEvaluate.text.toString())
        // Drop the leading comma of the joined paths
        json.addProperty("photos", if (remotePath.isEmpty()) null else remotePath.substring(1))
        mPresenter.saveFeekBack(json)
    }

    override fun saveFeekBackSuccess(msg: String) {
        showToast(this@FeedBackUi, msg)
        // Closes the screen only after the server confirms the save.
        finish()
    }

}
