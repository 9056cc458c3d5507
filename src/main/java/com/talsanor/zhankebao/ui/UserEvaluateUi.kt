/*
 * Lets a user rate one purchased goods item with a five-step rating, a text review and up to nine
 * images, then submits the evaluation. start passes an Evaluates bean and a type string, and
 * onCreate reads them back. The submit button first checks the text. If there are local images, it
 * uploads them through UpLoadPresenter, and onUpLoadSuccess then calls submit with the returned
 * OSS paths; otherwise it calls submit directly. submit builds a JsonObject for
 * OrderEvaluatePresenter, and its success callback posts an OrderChangeEvent and opens
 * EvaluationSuccessUI.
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
import com.glide.GlideApp
import com.glide.loadRound
import com.google.gson.JsonObject
import com.talsanor.zhankebao.bean.Evaluates
import com.talsanor.zhankebao.contract.OrderEvaluateContract
import com.talsanor.zhankebao.enum_.OrderRoleEnum
import com.talsanor.zhankebao.event.OrderChangeEvent
import com.talsanor.zhankebao.presenter.OrderEvaluatePresenter
import com.talsanor.zhankebao.view.RatingView
import com.imagepicker.showImagePicker
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.bean.OssImage
import com.selnotro.zhankebao.mvp.base.WhiteActionBarUI
import com.selnotro.zhankebao.mvp.contract.UpLoadContract
import com.selnotro.zhankebao.mvp.presenter.UpLoadPresenter
import com.selnotro.zhankebao.ui.adapter.PostGalleryAdapter
import kotlinx.android.synthetic.main.ui_user_evaluate.*
import org.greenrobot.eventbus.EventBus

/**
 * 用户评价
 */
class UserEvaluateUi : WhiteActionBarUI(), OrderEvaluateContract.View, UpLoadContract.View {

    /**
     * The extra keys "Bean" and "TYPE" must match the ones read in onCreate and
     * saveMallGoodsEvaluateSuccess.
     */
    companion object {
        //跳转
        fun start(context: Context,bean:Evaluates,type:String) {

            val intent = Intent(context, UserEvaluateUi::class.java)
            intent.putExtra("Bean",bean)
            intent.putExtra("TYPE",type)
            context.startActivity(intent)
        }
    }
    /**
     * The picker result comes back through onActivityResult, which routes it to galleryAdapter
     * only when this request code matches.
     */
    private val PICKER_CODE: Int = 111           //图片选择器

    private val mPresenter by lazy { OrderEvaluatePresenter() }
    private val upLoadPresenter by lazy { UpLoadPresenter() }
    private lateinit var galleryAdapter: PostGalleryAdapter     //图片适配器

    private var bean:Evaluates?=null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_user_evaluate)
        mPresenter.attachView(this)
        upLoadPresenter.attachView(this)
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true,"评价")
        titleHelper.setActionBarLine(true)


        // The rating starts full at 5 and is made clickable so the user can change it; its
        // checkProgress is later sent as starNum.
        setRatingProgress(workRating,5)
        workRating.clickble = true
        // submit applies !! to orderId and goodsSkuId, so it throws unless this extra carries
        // both.
        bean= intent.getSerializableExtra("Bean") as Evaluates?

        imageRecycler.layoutManager = GridLayoutManager(this, 3)
        imageRecycler.isNestedScrollingEnabled = false
        imageRecycler.addItemDecoration(GridDecoration().setSize(DisplayUtil.dp2px(10f), DisplayUtil.dp2px(10f)))

        //图片适配器
        galleryAdapter = PostGalleryAdapter(9) {

            // This runs when the adapter's add item is tapped; it passes the adapter's limit and
            // current items to the picker.
            showImagePicker(PICKER_CODE, galleryAdapter.maxSize, galleryAdapter.datas, "image/*")
        }
        imageRecycler.adapter = galleryAdapter

        btnSubmit.setOnClickListener {

            if (etUserEvaluate.text.isEmpty()) {
                showToast(etUserEvaluate.hint)
                return@setOnClickListener
            }

            // Only local paths are uploaded here; images already in remotePath are added to the
            // request in submit without uploading.
            val images = galleryAdapter.getLocalPath()
            if(!images.isNullOrEmpty()){
                // submit is deferred until onUpLoadSuccess delivers the uploaded paths.
                upLoadPresenter.upLoad(this,images,"Goods")
            }else {
                submit()
            }
        }

        GlideApp.with(this).loadRound(bean?.goodsPhoto,user_evaluate_iv)
    }

    /**
     * 进度条
     */
    private fun setRatingProgress(rating: RatingView,progress:Int){
        // There are five selector drawables, one per rating step, applied in order.
        rating.setRatingGap(DisplayUtil.dp2px(5f),DisplayUtil.dp2px(20f))
        val normalList = mutableListOf<Int>().apply {
            add(R.drawable.selector_rating1)
            add(R.drawable.selector_rating2)
            add(R.drawable.selector_rating3)
            add(R.drawable.selector_rating4)
            add(R.drawable.selector_rating5)
        }
        rating.setRatingResource(normalList)
        rating.checkProgress=progress
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled pick or a missing Intent leaves the gallery unchanged.
        if (resultCode == Activity.RESULT_OK && null != data) {
            val selectItems = data.getStringArrayListExtra("selectItems")

            //图片选择
            if (requestCode == PICKER_CODE) galleryAdapter.resetNotify(selectItems)
        }

    }

    override fun saveMallGoodsEvaluateSuccess(msg: String,id:String) {

        // Only "Jx" selects the Jx role; any other value, or a missing extra, posts YouSe.
        if(intent.getStringExtra("TYPE")=="Jx"){
            EventBus.getDefault().post(OrderChangeEvent(OrderRoleEnum.Jx))
        }else{
            EventBus.getDefault().post(OrderChangeEvent(OrderRoleEnum.YouSe))
        }
        EvaluationSuccessUI.startUI(this@UserEvaluateUi,id,bean?.orderId,bean?.goodsId,bean?.goodsPhoto)
        finish()
    }

    /**
     * The progress message is shown only when more than two images are uploaded.
     */
    override fun onUpLoadProcess(code: Int, index: Int, max: Int, message: String) {
        //多图
        if (max > 2) showLoadingDialog?.setMessage(message)
    }

    override fun onUpLoadSuccess(code: Int, images: MutableList<OssImage>) = submit(images)


    private fun submit(images: List<OssImage>?=null) {

        // Each uploaded path is appended as ",path". With an empty remotePath and uploads a and b,
        // this gives ",a,b", and substring(1) turns it into "a,b". If nothing is collected at all,
        // photos is sent as null.
        var photos= galleryAdapter.remotePath
        images?.forEach{ photos += ",${it.ossPath}"}
        val obj=JsonObject()
        obj.addProperty("orderId",bean?.orderId!!)
        obj.addProperty("goodsId",bean?.goodsId)
        obj.addProperty("goodsSkuId",bean?.goodsSkuId!!)
        obj.addProperty("starNum",workRating.checkProgress)
        obj.addProperty("content",etUserEvaluate.text.toString())
        obj.addProperty("photos",if(photos.isNotEmpty()) photos.substring(1)
        else {
            null
        })
        mPresenter.saveMallGoodsEvaluate(obj)
    }

}
