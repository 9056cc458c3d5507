/*
 * Lets a user enter return-shipment details for the after-sale order whose id arrives in the "ID"
 * extra: pick a courier, type a tracking code, optionally attach images and submit. All three
 * presenters are attached in onCreate before any of them is used. The courier list is fetched on
 * the first courier-button click and is shown by bindData. Submitting uploads any local images
 * first, and submit runs only from the list-upload callback. The post button stays disabled until
 * a courier is chosen and the code field is not empty.
 */
package com.talsanor.zhankebao.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher

import androidx.recyclerview.widget.GridLayoutManager

import com.base.library.config.divider.GridDecoration
import com.base.library.setMultipleClick
import com.base.library.showToast
import com.base.library.utils.DisplayUtil
import com.google.gson.JsonObject
import com.talsanor.zhankebao.bean.ExpressCompany
import com.talsanor.zhankebao.bean.ExpressInfoBean
import com.talsanor.zhankebao.contract.LogisticsContract
import com.talsanor.zhankebao.contract.UserSendGoodsContract
import com.talsanor.zhankebao.dialog.LogisticsCheckDialog
import com.talsanor.zhankebao.presenter.LogisticsCheckPresenter
import com.talsanor.zhankebao.presenter.UserSendGoodsPresenter
import com.imagepicker.showImagePicker
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.bean.OssImage
import com.selnotro.zhankebao.bean.StsUpLoadInfo
import com.selnotro.zhankebao.mvp.base.WhiteActionBarUI
import com.selnotro.zhankebao.mvp.contract.UpLoadContract
import com.selnotro.zhankebao.mvp.presenter.UpLoadPresenter
import com.selnotro.zhankebao.ui.adapter.PostGalleryAdapter

import kotlinx.android.synthetic.main.ui_user_send_goods.*

class UserSendGoodsUI : WhiteActionBarUI(), LogisticsContract.View, UserSendGoodsContract.View, UpLoadContract.View {


    // Single-image and video callbacks fall back to the interface defaults; only the list callback
    // below continues to submit.
    override fun onUpLoadSuccess(code: Int, image: OssImage) = super.onUpLoadSuccess(code, image)

    override fun onVideoUpLoadSuccess(code: Int, video: StsUpLoadInfo) = super.onVideoUpLoadSuccess(code, video)

    // Request code that onActivityResult uses to route picker results to the gallery adapter.
    private val PICKER_CODE = 111
    private val mPresenter: LogisticsCheckPresenter by lazy { LogisticsCheckPresenter() }
    private val userSendGoodsPresenter: UserSendGoodsPresenter by lazy { UserSendGoodsPresenter() }
    private val upLoadPresenter: UpLoadPresenter by lazy { UpLoadPresenter() }
    // Becomes true in bindData(list); until then each courier click calls loadData again instead
    // of showing the dialog.
    private var isLoadSuccess: Boolean = false
    private lateinit var galleryAdapter: PostGalleryAdapter
    private var logisticsCheckDialog: LogisticsCheckDialog? = null
    // Value of the chosen courier, sent as expressType, or an empty string if nothing was chosen.
    private var type: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_user_send_goods)
        mPresenter.attachView(this)
        userSendGoodsPresenter.attachView(this)
        upLoadPresenter.attachView(this)

        titleHelper.showRightImage(false, 0)
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "寄件填写")

        btnCheck.setMultipleClick {
            // The dialog is built once and reused; its callback marks btnCheck selected, which
            // both enable checks read.
            if (null == logisticsCheckDialog) {
                logisticsCheckDialog = LogisticsCheckDialog(this) {
                    btnCheck.text = it.text
                    btnCheck.isSelected = true
                    type = it.value

                    checkPostButtonEnable()
                }
            }
            // On the first click nothing is shown here; bindData opens the dialog once the list
            // arrives.
            if (!isLoadSuccess) mPresenter.loadData()
            else logisticsCheckDialog?.show()
        }

        btnPost.setMultipleClick {
            // These are the same conditions as checkPostButtonEnable, with the button text or
            // field hint toasted as the prompt.
            if (!btnCheck.isSelected) {
                showToast(btnCheck.text)
                return@setMultipleClick
            }

            if (etCode.text.isEmpty()) {
                showToast(etCode.hint)
                return@setMultipleClick
            }

            // Local images are uploaded first; submit follows in onUpLoadSuccess
            val list = galleryAdapter.getLocalPath()
            if (!list.isNullOrEmpty()) upLoadPresenter.upLoad(this, list, "Goods")
            else submit()
        }
        imageRecycler.layoutManager = GridLayoutManager(this, 3)
        imageRecycler.isNestedScrollingEnabled = false
        imageRecycler.addItemDecoration(GridDecoration().setSize(DisplayUtil.dp2px(10f), DisplayUtil.dp2px(10f)))

        // Holds at most 9 items; the add callback opens the picker with the cap and the current
        // items so earlier picks carry over.
        galleryAdapter = PostGalleryAdapter(9) {
            showImagePicker(PICKER_CODE, galleryAdapter.maxSize, galleryAdapter.datas, "image/*")
        }
        imageRecycler.adapter = galleryAdapter

        // The same id later becomes afterSaleId in submit.
        userSendGoodsPresenter.loadExpressInfo(intent.getStringExtra("ID"))

        // Both start off, so posting needs a courier pick and a code entry first.
        btnCheck.isSelected = false
        btnPost.isEnabled = false
        etCode.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                checkPostButtonEnable()
            }

        })
    }

    private fun checkPostButtonEnable() {
        var isEnable = btnCheck.isSelected
        isEnable = isEnable && etCode.text.isNotEmpty()

        btnPost.isEnabled = isEnable
    }

    // Each uploaded path is appended with a leading comma and substring(1) drops the first
    // character. For example, with remotePath empty and images a and b, paths is ",a,b" and photos
    // becomes "a,b". With no paths at all, photos is null.
    private fun submit(images: MutableList<OssImage> = mutableListOf()) {
        var paths = galleryAdapter.remotePath
        for (image in images) {
            paths += ",${image.ossPath}"
        }

        val json = JsonObject()
        json.addProperty("afterSaleId", intent.getStringExtra("ID"))
        json.addProperty("expressCode", etCode.text.toString())
        json.addProperty("expressType", type ?: "")
        json.addProperty("reason", etRefuse.text.toString())
        json.addProperty("photos", if (paths.isEmpty()) null else paths.substring(1))
        userSendGoodsPresenter.userSendGoods(json)
    }

    // Completion of the batch upload started by btnPost.
    override fun onUpLoadSuccess(code: Int, images: MutableList<OssImage>) = submit(images)

    override fun onUpLoadProcess(code: Int, index: Int, max: Int, message: String) {
        // The progress text changes only when max is above 2; otherwise the dialog keeps its
        // current message.
        if (max > 2) showLoadingDialog?.setMessage(message)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK && null != data) {
            val selects = data.getStringArrayListExtra("selectItems")
            // The picker returns the full selection, so the adapter's items are replaced rather
            // than appended to.
            if (requestCode == PICKER_CODE) galleryAdapter.resetNotify(selects)
        }
    }

    override fun bindData(logisticsList: MutableList<ExpressCompany>) {
        // The dialog already exists because loadData is only called from the click handler after
        // the dialog is created.
        logisticsCheckDialog?.setTitle("请选择物流公司")?.show(logisticsList)
        isLoadSuccess = true
    }

    override fun userSendGoodsSuccess(msg: String) {
        showToast(msg)
        finish()
    }

    override fun bindTimer(date: String?, nextLong: Long) {
        // A remaining time of zero shows the fixed ended text in place of the countdown date.
        if (nextLong == 0.toLong())
            tvDate.text = "售后已结束"
        else
            tvDate.text = date
    }

    @SuppressLint("SetTextI18n")
    override fun bindData(data: ExpressInfoBean) {
        tvName.text = "收件人：${data.recName}"
        tvPhone.text = "收货电话：${data.recPhone}"
        tvAddress.text = "退货地址：${data.recAddress}"
        tvReason.text = "退货说明：${data.reason}"

        // A missing time becomes 0, so the timer starts in its ended state.
        userSendGoodsPresenter.timer(data.time?.toLong() ?: 0.toLong())
    }

    companion object {
        /**
         * Puts the id under "ID", which onCreate and submit both read.
         */
        fun start(context: Context, id: String?) {
            val intent = Intent(context, UserSendGoodsUI::class.java)
            intent.putExtra("ID", id)
            context.startActivity(intent)
        }
    }
}
