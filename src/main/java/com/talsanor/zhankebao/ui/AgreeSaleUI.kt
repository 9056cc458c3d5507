/*
 * Lets the user accept an after-sale request by entering a reason, confirming a delivery address
 * and attaching up to nine images, then posts the result. onCreate attaches the three presenters
 * and keeps the content hidden until the address load calls bindAddress. Tapping submit checks the
 * address and reason, then either uploads the local images first or calls submit directly. submit
 * turns the address, reason and image paths into a JSON body, and postSuccess closes the screen.
 * onActivityResult brings back both the address chosen in AddressUI and the picked images.
 */
package com.talsanor.zhankebao.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.base.library.config.divider.GridDecoration
import com.base.library.expansion.lengthLinkage
import com.base.library.expansion.setColorText
import com.base.library.setMultipleClick
import com.base.library.showToast
import com.base.library.utils.DisplayUtil
import com.google.gson.JsonObject
import com.talsanor.zhankebao.bean.Address
import com.talsanor.zhankebao.contract.AfterSaleApplyContract
import com.talsanor.zhankebao.presenter.AfterSaleApplyPresenter
import com.imagepicker.showImagePicker
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.bean.OssImage
import com.selnotro.zhankebao.bean.StsUpLoadInfo
import com.selnotro.zhankebao.mvp.base.WhiteActionBarUI
import com.selnotro.zhankebao.mvp.contract.AddressContract
import com.selnotro.zhankebao.mvp.contract.UpLoadContract
import com.selnotro.zhankebao.mvp.presenter.AddressPresenter
import com.selnotro.zhankebao.mvp.presenter.UpLoadPresenter
import com.selnotro.zhankebao.ui.adapter.PostGalleryAdapter
import kotlinx.android.synthetic.main.ui_agree_sale.*

class AgreeSaleUI : WhiteActionBarUI(), UpLoadContract.View, AddressContract.View, AfterSaleApplyContract.View {

    private lateinit var galleryAdapter: PostGalleryAdapter
    // Holds the delivery address used in the request; it stays null until bindAddress or
    // onActivityResult sets it, and submission is blocked while it is null.
    private var myAddress: Address? = null
    private val upLoadPresenter by lazy { UpLoadPresenter() }
    private val mPresenter by lazy { AfterSaleApplyPresenter() }
    // Request code that onActivityResult uses to tell image-picker results apart from address
    // results.
    private val PICKER_CODE = 111
    private val addressPresenter by lazy { AddressPresenter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_agree_sale)
        addressPresenter.attachView(this)
        upLoadPresenter.attachView(this)
        mPresenter.attachView(this)
        titleHelper.showRightImage(false, 0)
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "同意申请")
        imageRecycler.layoutManager = GridLayoutManager(this, 3)
        imageRecycler.isNestedScrollingEnabled = false
        imageRecycler.addItemDecoration(GridDecoration().setSize(DisplayUtil.dp2px(10f), DisplayUtil.dp2px(10f)))
        // The adapter holds at most nine images; its callback opens the picker with the current
        // selection so the picker starts from what is already chosen.
        galleryAdapter = PostGalleryAdapter(9) {
            showImagePicker(PICKER_CODE, galleryAdapter.maxSize, galleryAdapter.datas, "image/*")
        }
        imageRecycler.adapter = galleryAdapter
        tvAddressInfo.setOnClickListener {
            AddressUI.start(this, true)
        }
        // Kept hidden until bindAddress runs after loadAddress, so the form never shows before the
        // address state is known.
        contentView.visibility = View.GONE
        addressPresenter.loadAddress()
        btnPost.setMultipleClick {
            if (myAddress == null) {
                showToast("请选择收货地址")
                return@setMultipleClick
            }
            if (etRefuse.text.isEmpty()) {
                showToast(etRefuse.hint)
                return@setMultipleClick
            }
            // Only local files need uploading; when there are any, submission continues in
            // onUpLoadSuccess after the upload finishes.
            val list = galleryAdapter.getLocalPath()
            if (!list.isNullOrEmpty()) {
                upLoadPresenter.upLoad(this, list, "Article")
            } else {
                submit()
            }
        }
        // Starts disabled and the text watcher enables it once the reason is non-empty; the empty
        // check in the click handler still covers any other path.
        btnPost.isEnabled = false
        etRefuse.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                btnPost.isEnabled = !(p0.isNullOrEmpty())
            }

            override fun afterTextChanged(p0: Editable?) {

            }

        })
        etRefuse.lengthLinkage(tvLength, "%s/100")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Read before the result check, but used only when the request code is PICKER_CODE.
        val mData = data?.getStringArrayListExtra("selectItems")
        if (resultCode == Activity.RESULT_OK && data != null) {
            // Checked on every OK result, so a picker result with no "Event" extra leaves the
            // address unchanged because of the null-safe run.
            val address = data.getParcelableExtra<Address>("Event")
            address?.run {
                myAddress = this
                addressEmptyLayout.visibility = View.GONE
                addressLayout.visibility = View.VISIBLE
                tvAddressInfo.text = "${this.address}"
                tvName.text = "$userName" + "  " + "$phone"
                val name = if (isDefault) " 默认 " else " 　　 "
                tvAddress.setColorText(name, name, 0)
                        .append(province + "-" + city + "-" + district)
            }
            if (requestCode == PICKER_CODE) galleryAdapter.resetNotify(mData)
        }

    }

    override fun onUpLoadProcess(code: Int, index: Int, max: Int, message: String) {
        // Progress text appears only for uploads of more than two items; smaller batches leave the
        // loading dialog text as it is.
        if (max > 2) {
            showLoadingDialog?.setMessage("${message}")
        }
    }

    // Receives the batch result started by btnPost and passes the uploaded images on to submit.
    override fun onUpLoadSuccess(code: Int, images: MutableList<OssImage>) {
        submit(images)
    }

    override fun onUpLoadSuccess(code: Int, image: OssImage) {
        super<UpLoadContract.View>.onUpLoadSuccess(code, image)
    }

    override fun onVideoUpLoadSuccess(code: Int, path: StsUpLoadInfo) {
        super<UpLoadContract.View>.onVideoUpLoadSuccess(code, path)
    }

    // Joins the adapter's remote paths with the new uploads, comma-separated. Example: remote ""
    // plus images a and b gives ",a,b", which becomes "a,b"; with no paths at all, photos is sent
    // as null.
    private fun submit(images: List<OssImage>? = null) {
        var oss = galleryAdapter.remotePath
        images?.run {
            for (img in this)
                oss += "," + img.ossPath
        }
        val json = JsonObject().apply {
            addProperty("afterSaleId", intent.getStringExtra("ID"))
            // Always "1" on this screen.
            addProperty("flag", "1")
            addProperty("reason", "${etRefuse.text}")
            addProperty("recName", "${myAddress?.userName}")
            addProperty("recPhone", "${myAddress?.phone}")
            // The address parts are joined with no separator, unlike the hyphenated text shown on
            // screen.
            addProperty("recAddress", "${myAddress?.province}${myAddress?.city}${myAddress?.district}${myAddress?.address}")
            // drop the leading comma of the joined path list
            addProperty("photos", oss.takeIf { it.isNotEmpty() }?.substring(1))
        }
        mPresenter.post(json)
    }

    // Called after loadAddress; reveals the content and uses the single address that getOneAddress
    // picks from the list.
    override fun bindAddress(addressList: MutableList<Address>?) {
        contentView.visibility = View.VISIBLE
        val def = addressPresenter.getOneAddress(addressList)
        myAddress = addressPresenter.getOneAddress(addressList)
        showAddress(def)
    }

    // A null address shows the empty-address layout instead of the details. The label text depends
    // on isDefault, with a blank-width placeholder for addresses that are not the default.
    private fun showAddress(def: Address?) {
        if (def == null) {
            addressEmptyLayout.visibility = View.VISIBLE
            addressLayout.visibility = View.GONE
        } else {
            addressEmptyLayout.visibility = View.GONE
            addressLayout.visibility = View.VISIBLE
            tvAddressInfo.text = "${def.province}-${def.city}-${def.district}"
            if (def.isDefault) {
                val name = " 默认 "
                tvAddress.setColorText(name, name, 0)
                        .append(def.province + "-" + def.city + "-" + def.district)
            } else {
                val name = " 　　 "
                tvAddress.setColorText(name, name, 0)
                        .append(def.province + "-" + def.city + "-" + def.district)
            }
            tvAddressInfo.text = def.address
            tvName.text = def.userName + "  " + def.phone
        }
    }

    // Shows the server message and closes the screen once the post succeeds.
    override fun postSuccess(message: String?) {
        showToast(message)
        finish()
    }

    companion object {

        /**
         * Passes the after-sale id as the "ID" extra that submit sends as afterSaleId; no screen
         * opens when context is null.
         */
        fun start(context: Context?, afterSaleId: String?) {
            val intent = Intent(context, AgreeSaleUI::class.java).apply {
                putExtra("ID", afterSaleId)
            }
            context?.startActivity(intent)
        }

    }
}
