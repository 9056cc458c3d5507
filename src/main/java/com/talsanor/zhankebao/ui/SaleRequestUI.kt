/*
 * An Android screen for an after-sale request on one purchased item, which it gets as a SaleInfo
 * extra and sends as JSON. Two tabs, tv1 and tv, switch between two forms. Each form has its own
 * reason dialog, contact fields and submit button, and text watchers plus dialog callbacks keep
 * recomputing when each button is enabled. On submit, local images go first through
 * UpLoadPresenter, whose onUpLoadSuccess calls submit; with no local images, submit runs at once.
 * SalePostPresenter then posts, and postSuccess returns RESULT_OK to the caller. When the bean
 * carries a saleId, AfterDetailsPresenter loads the existing request and bindData prefills the
 * form.
 */
package com.talsanor.zhankebao.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import com.base.library.config.divider.GridDecoration
import com.base.library.expansion.lengthLinkage
import com.base.library.expansion.setSizeText
import com.base.library.ui.BaseUI
import com.base.library.utils.DisplayUtil
import com.base.library.utils.SoftKeyInputHidWidget
import com.base.library.isMobile
import com.base.library.showToast
import com.glide.GlideApp
import com.glide.loadRound
import com.google.gson.JsonObject
import com.talsanor.zhankebao.bean.AfterSaleDetails
import com.talsanor.zhankebao.bean.CancelType
import com.talsanor.zhankebao.bean.SaleInfo
import com.talsanor.zhankebao.contract.AfterDetailsContract
import com.talsanor.zhankebao.contract.SalePostContract
import com.talsanor.zhankebao.contract.SaleWhyContract
import com.talsanor.zhankebao.dialog.SaleWhyDialog
import com.talsanor.zhankebao.presenter.AfterDetailsPresenter
import com.talsanor.zhankebao.presenter.SalePostPresenter
import com.talsanor.zhankebao.presenter.SaleWhyPresenter
import com.imagepicker.showImagePicker
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.bean.OssImage
import com.selnotro.zhankebao.mvp.base.WhiteActionBarUI
import com.selnotro.zhankebao.mvp.contract.UpLoadContract
import com.selnotro.zhankebao.mvp.presenter.UpLoadPresenter
import com.selnotro.zhankebao.ui.adapter.PostGalleryAdapter
import kotlinx.android.synthetic.main.ui_sale_request.*

/**
 * @Description: 售后申请
 */
class SaleRequestUI : WhiteActionBarUI(), SaleWhyContract.View, UpLoadContract.View,
    SalePostContract.View, AfterDetailsContract.View {
    // Read from the "Bean" extra in onCreate; being lateinit, any access before that line throws.
    private lateinit var bean: SaleInfo
    private lateinit var galleryAdapter: PostGalleryAdapter
    // isLoad1 and isLoad2 record that the reason list for type "1" or "2" has reached its dialog;
    // until then a click asks the presenter for the list instead of just showing the dialog.
    var isLoad1 = false
    var isLoad2 = false
    // Text of the chosen reason, sent as reasonType by submit; set by the dialog callback or by
    // bindData.
    var reasonType1: String? = null
    var reasonType2: String? = null
    // Taken from the "Type" extra and sent unchanged as orderType.
    private var saleType: String? = null
    // Request code for the image picker, matched in onActivityResult.
    private val PICKER_CODE = 111
    // Each dialog is built on the first click of its reason button and reused afterwards.
    var saleWhyDialog: SaleWhyDialog? = null
    var saleWhyDialog2: SaleWhyDialog? = null
    // All four presenters are attached to this view in onCreate, before any of them is called.
    internal val mPresenter: SaleWhyPresenter by lazy { SaleWhyPresenter() }
    private val salePostPresenter: SalePostPresenter by lazy { SalePostPresenter() }
    private val upLoadPresenter: UpLoadPresenter by lazy { UpLoadPresenter() }
    private val afterDetailsPresenter: AfterDetailsPresenter by lazy { AfterDetailsPresenter() }
    companion object {
        /**
         * The context is cast to BaseUI, so a null context or any other kind throws; the caller
         * gets RESULT_OK under requestCode once postSuccess runs.
         */
        fun start(context: Context?, type: String?, saleInfo: SaleInfo, requestCode: Int = 111) {
            val intent = Intent(context, SaleRequestUI::class.java)
            intent.putExtra("Bean", saleInfo)
            intent.putExtra("Type", type)
            intent.putExtra("Type", type)
            (context as BaseUI).startActivityForResult(intent, requestCode)
        }


        /**
         * Same as the Context overload, but the result goes to the fragment's own
         * onActivityResult.
         */
        fun start(context: Fragment, type: String?, saleInfo: SaleInfo, requestCode: Int = 111) {
            val intent = Intent(context.context, SaleRequestUI::class.java)
            intent.putExtra("Bean", saleInfo)
            intent.putExtra("Type", type)
            intent.putExtra("Type", type)
            context.startActivityForResult(intent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_sale_request)
        // Attaching first routes each presenter callback, such as bindSaleWhy or postSuccess, to
        // this activity.
        mPresenter.attachView(this)
        salePostPresenter.attachView(this)
        upLoadPresenter.attachView(this)
        afterDetailsPresenter.attachView(this)
        SoftKeyInputHidWidget.assistActivity(this)
        saleType = intent.getStringExtra("Type")
        bean = intent.getSerializableExtra("Bean") as SaleInfo
        titleHelper.showRightImage(false, 0)
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "售后申请")
        // tv1 starts selected, so submit sends type "1" until click or bindData changes the tab.
        tv1.isSelected = true
        tv.isSelected = false
        tv.setOnClickListener(this::click)
        tv1.setOnClickListener (this::click)
        imageRecycler.layoutManager = GridLayoutManager(this, 3)
        imageRecycler.isNestedScrollingEnabled = false
        imageRecycler.addItemDecoration(GridDecoration().setSize(DisplayUtil.dp2px(10f), DisplayUtil.dp2px(10f)))
        // The gallery holds at most 9 images; its add cell opens the picker with the current
        // items, so earlier picks are kept, and the result comes back in onActivityResult.
        galleryAdapter = PostGalleryAdapter(9) {
            showImagePicker(PICKER_CODE, galleryAdapter.maxSize, galleryAdapter.datas, "image/*")
        }
        imageRecycler.adapter = galleryAdapter

        btnCheckWhy.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Choosing a reason writes its text into the button and marks the button selected.
                // Both submit checks treat that selected state as "reason chosen"; the callback
                // then stores reasonType1 and recomputes whether btnPost is enabled.
                if (saleWhyDialog == null) {
                    saleWhyDialog = SaleWhyDialog(this@SaleRequestUI) {
                        btnCheckWhy.text = it.text
                        btnCheckWhy.isSelected = true
                        reasonType1 = it.text
                        btnPost.isEnabled = etUserName.text.isNotEmpty() && etUserPhone.text.isNotEmpty() && etUserPhone.text.isMobile()
                    }
                }
                // The first click only starts a load; bindSaleWhy then shows the dialog with the
                // list and sets isLoad1, and later clicks just show it again.
                if (!isLoad1) {
                    mPresenter.loadSaleWhy("1")
                } else {
                    saleWhyDialog!!.show()
                }
            }
        })

        // Same pattern for the second form, loading reasons of type "2" and gating btnPost1.
        btnCheckWhy2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (saleWhyDialog2 == null) {
                    saleWhyDialog2 = SaleWhyDialog(this@SaleRequestUI) {
                        btnCheckWhy2.text = it.text
                        btnCheckWhy2.isSelected = true
                        reasonType2 = it.text
                        btnPost1.isEnabled = etUserName1.text.isNotEmpty() && etUserPhone1.text.isNotEmpty() && etUserPhone1.text.isMobile()
                    }
                }
                if (!isLoad2) {
                    mPresenter.loadSaleWhy("2")
                } else {
                    saleWhyDialog2!!.show()
                }
            }
        })
        tvName.text = bean.goodsName
        goodsSkuName.text = bean.goodsSkuName
        tvPrice.text = "￥${bean.goodsPrice}"
        tvNum.setSizeText("X${bean.goodsNum}", "X", com.base.library.R.dimen.sp9)
        GlideApp.with(this).loadRound(bean.goodsPhoto, iv)
        // Both forms start with the buyer's phone from the bean.
        etUserPhone.setText(bean.phone)
        etUserPhone1.setText(bean.phone)
        // Decrement starts disabled and is enabled only after an increment.
        btnDownNum.isEnabled = false
        btnAddNum.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Example: with goodsNum 3 and the counter at 3, a toast says the request amount
                // cannot exceed the purchased amount and nothing changes; at 2 it becomes 3. A
                // null goodsNum sets no upper limit.
                val num = tvSaleNum.text.toString().toInt()
                val goodsNum = bean.goodsNum
                if (goodsNum != null && num == goodsNum.toInt()) {
                    showToast(this@SaleRequestUI, "申请数量不能大于购买数量")
                    return
                } else {
                    tvSaleNum.text = (num + 1).toString()
                    btnDownNum.isEnabled = true

                }

            }
        })
        btnDownNum.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Decrement, then keep the button enabled only while the count is above 1; from 2
                // it drops to 1 and disables, so the count never goes below 1 this way.
                val num = tvSaleNum.text.toString().toInt()
                tvSaleNum.text = (num - 1).toString()
                btnDownNum.isEnabled = tvSaleNum.text.toString().toInt() > 1
            }
        })

        btnPost.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // While no reason is chosen, the button still shows its prompt text, and that text
                // becomes the toast.
                if (!btnCheckWhy.isSelected) {
                    showToast(this@SaleRequestUI, btnCheckWhy.text)
                    return
                }
                if (etUserName.text.isEmpty()) {
                    showToast(this@SaleRequestUI, "请输入用户名")
                    return
                }

                if (etUserPhone.text.isEmpty()) {
                    showToast(this@SaleRequestUI, "请输入手机号")
                    return
                }
                if (!etUserPhone.text.isMobile()) {
                    showToast(this@SaleRequestUI, "请输入正确的手机号")
                    return
                }
                // getLocalPath gives the picked files that still need uploading; with none, submit
                // runs at once with the adapter's remote paths only.
                val list = galleryAdapter.getLocalPath()
                if (list.isNullOrEmpty()) {
                    submit()
                } else {
                    upLoadPresenter.upLoad(this@SaleRequestUI, list, "Goods")
                }


            }
        })
        btnPost1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

                // The second form checks, in order: reason chosen, reason text entered, name
                // entered, phone entered.
                if (!btnCheckWhy2.isSelected) {
                    showToast(this@SaleRequestUI, btnCheckWhy2.text)
                    return
                }

                if (etRefuse.text.isEmpty()) {
                    // The field's own hint serves as the toast message.
                    showToast(this@SaleRequestUI, etRefuse.hint.toString())
                    return
                }

                if (etUserName1.text.isEmpty()) {
                    showToast(this@SaleRequestUI, "请输入用户名")
                    return
                }

                if (etUserPhone1.text.isEmpty()) {
                    showToast(this@SaleRequestUI, "请输入手机号")
                    return
                }

                val list = galleryAdapter.getLocalPath()
                if (list.isNullOrEmpty()) {
                    submit()
                } else {
                    upLoadPresenter.upLoad(this@SaleRequestUI, list, "Goods")
                }

            }
        })


        // btnPost stays disabled until a reason is chosen, the name is not empty and the phone
        // passes isMobile. Each watcher reads its own field from s and the other field from its
        // view, because onTextChanged already sees the new text.
        btnPost.isEnabled = false
        etUserName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                btnPost.isEnabled = btnCheckWhy.isSelected && s.isNotEmpty() && etUserPhone.text.isMobile()
            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        etUserPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                btnPost.isEnabled = btnCheckWhy.isSelected && etUserName.text.isNotEmpty() && s.toString().isMobile()
            }

            override fun afterTextChanged(s: Editable) {
            }
        })



        // Same gating for the second form's button, using btnCheckWhy2, etUserName1 and
        // etUserPhone1.
        btnPost1.isEnabled = false
        etUserName1.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                btnPost1.isEnabled = btnCheckWhy2.isSelected && s.isNotEmpty() && etUserPhone1.text.isMobile()
            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        etUserPhone1.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                btnPost1.isEnabled = btnCheckWhy2.isSelected && etUserName1.text.isNotEmpty() && s.toString().isMobile()
            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        // A saleId means an existing request is being edited; its details arrive later in
        // bindData.
        if (!bean.saleId.isNullOrEmpty()) {
            afterDetailsPresenter.loadData( bean.saleId)
        }
        etRefuse.lengthLinkage(tvLength, "%s/100")
    }

    // Registered only on tv and tv1, so the TextView cast holds. The method clears both tabs, then
    // marks and icons the clicked one; receiveLayout shows for tv and UnReceiveLayout for tv1.
    private fun click(it: View) {
        tv.isSelected = false
        tv1.isSelected = false
        tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        tv1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        it.isSelected = true
        (it as TextView).setCompoundDrawablesWithIntrinsicBounds(R.mipmap.sale_check_icon, 0, 0, 0)
        receiveLayout.visibility = if (tv.isSelected) View.VISIBLE else View.GONE
        UnReceiveLayout.visibility = if (tv1.isSelected) View.VISIBLE else View.GONE
    }

    // type picks which dialog receives the list; null or any other value is ignored. Both dialogs
    // exist by now, because the click handlers create them before loading.
    override fun bindSaleWhy(canceTypeList: List<CancelType>, type: String?) {
        type?.let {
            when (it) {
                "1" -> {
                    saleWhyDialog?.setTitle("申请原因")?.show(canceTypeList)
                    isLoad1 = true
                }

                "2" -> {
                    saleWhyDialog2?.setTitle("申请原因")?.show(canceTypeList)
                    isLoad2 = true
                }
            }
        }

    }

    // The loading message changes only when max is above 2; the dialog from the base class may be
    // null, and then nothing happens.
    override fun onUpLoadProcess(code: Int, index: Int, max: Int, message: String) {
        if (max > 2) {
            showLoadingDialog?.setMessage(message)
        }
    }

    // Upload finished: submission continues with the uploaded images added after the remote paths.
    override fun onUpLoadSuccess(code: Int, images: MutableList<OssImage>) {
        submit(images)
    }

    // The picker returns its full selection under "selectItems", which replaces the gallery
    // contents; a cancelled result or null data leaves the gallery as it is.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            val selectItems: ArrayList<String>? = data.getStringArrayListExtra("selectItems")
            when (requestCode) {
                PICKER_CODE ->
                    galleryAdapter.resetNotify(selectItems)
            }
        }
    }

    // images comes only from the upload callback. Example: remotePath "" and uploads a, b give
    // ",a,b", which becomes "a,b"; with no images at all, photos is sent as null.
    private fun submit(images: List<OssImage>? = null) {
        var imagePath = galleryAdapter.remotePath
        if (images != null) {
            for (path in images) {
                imagePath += ",${path.ossPath}"
            }
        }

        // drop the leading separator
        val photos = if (imagePath.isEmpty()) null else imagePath.substring(1)
        val jsonObject = JsonObject()
        // An id is added only when editing an existing request.
        if (!bean.saleId.isNullOrEmpty()){
            jsonObject.addProperty("id", bean.saleId)
        }
        jsonObject.addProperty("orderId", bean.orderId)
        jsonObject.addProperty("goodsId", bean.goodsId)
        jsonObject.addProperty("goodsSkuId", bean.goodsSkuId)
        // The tv1 form sends the whole purchased quantity; the tv form sends the counter value.
        if (tv1.isSelected)
            jsonObject.addProperty("amount", bean.goodsNum)
        else
            jsonObject.addProperty("amount", tvSaleNum.text.toString())
        jsonObject.addProperty("orderType", saleType)
        // "1" and "2" are the same codes bindData reads back from AfterSaleDetails.type.
        jsonObject.addProperty("type", if (tv1.isSelected) "1" else "2")
        // Free-text reason goes only with the tv form, where etRefuse is validated.
        if (tv.isSelected) {
            jsonObject.addProperty("reason", etRefuse.text.toString())
        }
        // The reason, name and phone all come from the form whose tab is selected.
        jsonObject.addProperty("reasonType", if (tv1.isSelected) reasonType1 else reasonType2)

        if (tv1.isSelected) {
            jsonObject.addProperty("contacts", etUserName.text.toString())
            jsonObject.addProperty("contactNumber", etUserPhone.text.toString())
        } else {
            jsonObject.addProperty("contacts", etUserName1.text.toString())
            jsonObject.addProperty("contactNumber", etUserPhone1.text.toString())
        }

        jsonObject.addProperty("photos", photos)

        salePostPresenter.post(jsonObject)
    }

    // Signals success to whoever started this screen through start, then closes it.
    override fun postSuccess(msg: String) {
        showToast(this, msg)
        setResult(Activity.RESULT_OK)
        finish()
    }

    // Prefills from a saved request: type "1" selects tv1 and its reason, and any other value
    // takes the else branch, which fills the tv form, reason text and photos.
    override fun bindData(data: AfterSaleDetails) {
        tv1.isSelected =  data.type == "1"
        tv.isSelected =  data.type == "2"
        receiveLayout.visibility = if (tv.isSelected) View.VISIBLE else View.GONE
        UnReceiveLayout.visibility = if (tv1.isSelected) View.VISIBLE else View.GONE
        if(data.type == "1"){
            btnCheckWhy.isSelected = true
            reasonType1 = data.reasonType
            btnCheckWhy.text = data.reasonType
            tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            tv1.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.sale_check_icon, 0, 0, 0)
        }else{
            btnCheckWhy2.isSelected = true
            reasonType2 = data.reasonType
            btnCheckWhy2.text = data.reasonType
            etRefuse.setText(data.reason)
            tv1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            tv.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.sale_check_icon, 0, 0, 0)
            // Each saved photo's pathUrl, or "" when null, replaces the gallery contents the same
            // way a picker result does.
            var list = mutableListOf<String>()
            data.photoList?.onEach {
                list.add(it.pathUrl?: "")
            }

            galleryAdapter.resetNotify(list)

        }

    }
}
