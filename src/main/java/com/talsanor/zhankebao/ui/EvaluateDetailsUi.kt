/*
 * Shows the detail of one goods evaluation inside an order, acting as the view half of an
 * OrderEvaluateDetailsContract pair. onCreate reads the OrderId, GoodsId and Photo extras that
 * start packs into the Intent. It asks the presenter for the evaluation and shows the Photo as a
 * round avatar. When the presenter answers through bindMallGoodsEvaluate, the hidden content is
 * revealed and filled with the text, the star rating and a three-column image grid. Tapping an
 * image opens PreviewUI on all the evaluation's image URLs.
 */
package com.talsanor.zhankebao.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.GridDecoration
import com.base.library.utils.DisplayUtil
import com.glide.GlideApp
import com.glide.loadRound
import com.talsanor.zhankebao.bean.Evaluate
import com.talsanor.zhankebao.contract.OrderEvaluateDetailsContract
import com.talsanor.zhankebao.presenter.OrderEvaluateDetailsPresenter
import com.talsanor.zhankebao.view.RatingView
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.bean.Picture
import com.selnotro.zhankebao.mvp.base.WhiteActionBarUI
import kotlinx.android.synthetic.main.item_evaluate_image.view.*
import kotlinx.android.synthetic.main.ui_evaluate_details.*

class EvaluateDetailsUi : WhiteActionBarUI(), OrderEvaluateDetailsContract.View{

    // Created lazily on first access, which is the attachView call in onCreate.
    private val mPresenter by lazy { OrderEvaluateDetailsPresenter() }

    private lateinit var imageAdapter:ImageAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_evaluate_details)
        // Attaching happens before getMallGoodsEvaluate below, so the presenter has a view to
        // deliver bindMallGoodsEvaluate to.
        mPresenter.attachView(this)

        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true,"评价详情")
        titleHelper.setActionBarLine(true)

        // Kept hidden until bindMallGoodsEvaluate makes it visible, so a half-empty layout is not
        // shown while loading.
        contentView.visibility = View.GONE
        // Starts at 5 until the real star count arrives; turning clickble off makes the rating
        // display-only.
        setRatingProgress(workRating,5)
        workRating.clickble = false

        imageRecycler.layoutManager = GridLayoutManager(this,3)
        imageRecycler.isNestedScrollingEnabled = false
        imageRecycler.addItemDecoration(GridDecoration().setSize(DisplayUtil.dp2px(10f),DisplayUtil.dp2px(10f)))

        // Must be assigned before any bindMallGoodsEvaluate call, because that call uses this
        // lateinit adapter.
        imageAdapter = ImageAdapter()
        imageRecycler.adapter = imageAdapter

        mPresenter.getMallGoodsEvaluate(intent.getStringExtra("OrderId"),intent.getStringExtra("GoodsId"))
        GlideApp.with(this).loadRound(intent.getStringExtra("Photo"),user_evaluate_iv)
    }

    // Five selector drawables, one per rating position, with the two dp gaps converted to pixels
    // first.
    private fun setRatingProgress(rating: RatingView, progress: Int){
        rating.setRatingGap(DisplayUtil.dp2px(5f),DisplayUtil.dp2px(20f))
        rating.setRatingResource(
                mutableListOf(R.drawable.selector_rating1,R.drawable.selector_rating2,R.drawable.selector_rating3,R.drawable.selector_rating4,R.drawable.selector_rating5)
        )
        rating.checkProgress = progress
    }

    override fun bindMallGoodsEvaluate(evaluate: Evaluate) {
        contentView.visibility = View.VISIBLE
        tvUserEvaluate.text = evaluate.content
        // The star count may arrive as a decimal string, so it is truncated after parsing
        workRating.checkProgress = evaluate.starNum!!.toDouble().toInt()
        imageAdapter.resetNotify(evaluate.photoList)
    }

    private inner class ImageAdapter : BaseRecyclerAdapter<Picture>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_evaluate_image, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: Picture) {
            GlideApp.with(holder.itemView).loadRound(bean.pathUrl,holder.itemView.ivImage,5f)
            holder.itemView.setOnClickListener {
                // Null paths become empty strings rather than being dropped, so list indices stay
                // aligned with adapter positions and the preview opens on the tapped image.
                val urls = arrayListOf<String>()
                datas?.forEach {
                    urls.add(it.pathUrl ?: "")
                }
                PreviewUI.start(this@EvaluateDetailsUi,urls,holder.adapterPosition)
            }
        }
    }

    companion object {
        /**
         * The extra keys must match the ones onCreate reads; null values are stored as they are.
         */
        fun start(context:Context,orderId:String?,goodsId:String?,photo:String?){
            val intent = Intent(context,EvaluateDetailsUi::class.java)
            intent.putExtra("OrderId",orderId)
            intent.putExtra("GoodsId",goodsId)
            intent.putExtra("Photo",photo)
            context.startActivity(intent)
        }
    }
}
