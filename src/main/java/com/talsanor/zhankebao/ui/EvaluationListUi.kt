/*
 * Shows a paged list of the goods in one order and sends each row to either writing or viewing an
 * evaluation. onCreate attaches the presenter, sets up the pull view and the adapter, and then
 * requests page 1. The presenter answers through bindData, which fills the rows, and through
 * pullSuccess or pullError, which end the pull view's loading state. Each row's button reads the
 * item's evaluation status to pick which screen to open.
 */
package com.talsanor.zhankebao.ui

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.LinearDecoration
import com.base.library.setMultipleClick
import com.base.library.utils.DisplayUtil
import com.glide.GlideApp
import com.glide.loadRound
import com.talsanor.zhankebao.bean.Evaluates
import com.talsanor.zhankebao.contract.EvaluatesContract
import com.talsanor.zhankebao.presenter.EvaluatesPresenter
import com.shihang.pulltorefresh.PullRecyclerView
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.mvp.base.WhiteActionBarUI
import kotlinx.android.synthetic.main.ui_evaluation_list.*

class EvaluationListUi:WhiteActionBarUI(),EvaluatesContract.View{
    private val mPresenter: EvaluatesPresenter by lazy { EvaluatesPresenter() }
    companion object{
        /**
         * Puts the order id under "ID" and the type under "TYPE", the keys this screen reads back;
         * if context is null, no screen starts.
         */
        fun start(context: Context?,orderId:String,type:String){
            var intent = Intent(context,EvaluationListUi::class.java)
            intent.putExtra("ID",orderId)
            intent.putExtra("TYPE",type)
            context?.startActivity(intent)
        }
    }

    // A refresh replaces every row with the new list, while a later page is appended after the
    // existing rows.
    override fun bindData(isRefresh: Boolean, goods: MutableList<Evaluates>?) {
        if (isRefresh) {
            evaluationAdapter.resetNotify(goods)
        }else {
            evaluationAdapter.addNotify(goods)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_evaluation_list)
        mPresenter.attachView(this)
        // The id can be null if the extra was never set, and it is passed unchanged to every
        // loadData call.
        val id = intent.getStringExtra("ID")
        titleHelper.showTitle(true,"评价晒单")
        titleHelper.showBack(true,0)
        setNightStatus()
        pullView.swipeRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        pullView.setPullEnable(true, false)
        pullView.swipeRecyclerView.addItemDecoration(
                LinearDecoration().setSize(DisplayUtil.dp2px(10f)).setBorder(0, DisplayUtil.dp2px(13f), 0, 0))
        // The adapter has to be assigned before the listener or bindData can use it, because
        // reading the lateinit property any earlier throws.
        evaluationAdapter = EvaluationAdapter()
        // Later pages come from the pull view, which supplies both the refresh flag and the page
        // number.
        pullView.setPullListener { isRefresh, page ->
            mPresenter.loadData(id,isRefresh,page)
        }
        pullView.setAdapter(evaluationAdapter)
        // The first load is requested directly as a refresh of page 1.
        mPresenter.loadData(id,true,1)
    }
    override fun pullSuccess(isRefresh: Boolean, moreEnable: Boolean) {
        pullView.loadFinish(isRefresh, moreEnable)
    }
    // The message and code are not used here; the only effect is the pull view's error state.
    override fun pullError(isRefresh: Boolean, message: String?, code: Int) {
        pullView.loadError(isRefresh)
    }

    private lateinit var evaluationAdapter: EvaluationAdapter
    private inner class EvaluationAdapter : BaseRecyclerAdapter<Evaluates>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_evaluation, parent, false)
            return RecyclerHolder(view)
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: Evaluates) {
            super.onBindViewHolder(holder, bean)
            (holder.itemView.findViewById<TextView>(R.id.tvName)).setText(bean.goodsName)
            // When skuName is null, the quantity is shown instead; for example, an amount of 3
            // gives "数量:3".
            holder.itemView.findViewById<TextView>(R.id.tvNum).text = bean.skuName?:("数量:"+bean.amount)
            GlideApp.with(this@EvaluationListUi).loadRound(bean.goodsPhoto,holder.itemView.findViewById(R.id.iv))
            // Only the exact string "0" means not yet evaluated, so any other value, including
            // null, takes the else branch.
            if (bean.goodEvaluateStatus == "0" ){//未评价
                holder.itemView.findViewById<TextView>(R.id.btnRead).text ="评价"
                holder.itemView.findViewById<TextView>(R.id.btnRead).setTextColor(Color.parseColor("#f44236"))
                holder.itemView.findViewById<TextView>(R.id.btnRead).background = ContextCompat.getDrawable(this@EvaluationListUi,R.drawable.shape_border_radius25_f44236)
            }else{//已评价
                holder.itemView.findViewById<TextView>(R.id.btnRead).text ="查看评价"
                holder.itemView.findViewById<TextView>(R.id.btnRead).setTextColor(Color.parseColor("#333333"))
                holder.itemView.findViewById<TextView>(R.id.btnRead).background = ContextCompat.getDrawable(this@EvaluationListUi,R.drawable.shape_border_cccccc_ffffff_radius25)
            }
            holder.itemView.findViewById<TextView>(R.id.btnRead).setMultipleClick {
                if (bean.goodEvaluateStatus == "0") {
                    // Passes the whole bean and this screen's "TYPE" extra, or an empty string
                    // when that extra is absent.
                    UserEvaluateUi.start(this@EvaluationListUi,bean,intent.getStringExtra("TYPE") ?: "")
                }else{
                    // An evaluated item opens its detail screen by order id and goods id, along
                    // with its photo.
                    EvaluateDetailsUi.start(this@EvaluationListUi,bean.orderId,bean.goodsId,bean.goodsPhoto)
                }
            }
        }
    }

}
