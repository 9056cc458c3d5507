/*
 * Shows the flash-sale goods for one sale session, whose code arrives as the "Code" intent extra.
 * The session tab adapter holds the selected code, and the goods list, load-more and reminder
 * calls all read it from there. A tab click clears the presenter's tasks and loads page 1 of that
 * session. Pull-to-refresh reloads the session list instead; bindDate then settles the selected
 * code and returns it. Reminder toggles go through the presenter and come back through
 * onRemindChange, which redraws only the changed row.
 */
package com.talsanor.zhankebao.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.GridDecoration
import com.base.library.config.divider.LinearDecoration
import com.base.library.expansion.setColorText
import com.base.library.expansion.setMoneyStr
import com.base.library.expansion.strikeLine
import com.base.library.setMultipleClick
import com.base.library.ui.FullUI
import com.base.library.utils.DisplayUtil
import com.glide.GlideApp
import com.glide.loadRound
import com.google.android.flexbox.FlexboxLayoutManager
import com.shihang.pulltorefresh.PullRecyclerView
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.bean.Commodity
import com.selnotro.zhankebao.bean.SaleTime
import com.selnotro.zhankebao.config.formatPlatform
import com.selnotro.zhankebao.config.isCps
import com.selnotro.zhankebao.config.setPlatformStyle
import com.selnotro.zhankebao.enum_.PlatformSource
import com.selnotro.zhankebao.mvp.contract.CompeteContract
import com.selnotro.zhankebao.mvp.presenter.CompetePresenter
import com.selnotro.zhankebao.ui.activity.CommodityDetailsCpsUI
import com.selnotro.zhankebao.ui.activity.CommodityDetailsUI
import com.selnotro.zhankebao.ui.adapter.LabelAdapter
import kotlinx.android.synthetic.main.fm_selling.*
import kotlinx.android.synthetic.main.item_compete_date.view.*
import kotlinx.android.synthetic.main.item_selling_list.view.*
import kotlin.math.min

//抢购
class SellingUi : FullUI(), CompeteContract.View {

    companion object {
        /**
         * The code is stored under "Code", the key onCreate reads back; with a null context no
         * activity is started.
         */
        fun start(context: Context?, code: String) {
            val intent = Intent(context, SellingUi::class.java)
            intent.putExtra("Code", code)
            context?.startActivity(intent)
        }
    }

    /**
     * Created on first use, which is the attachView call in onCreate.
     */
    private val mPresenter: CompetePresenter by lazy { CompetePresenter() }
    private lateinit var competeAdapter: CompeteAdapter
    /**
     * Holds the selected session code that tab clicks, load-more and reminder requests all read.
     */
    lateinit var dateAdapter: SaleTimeAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fm_selling)

        setDayStatus()
        initStatusBarHeight(titleLayout)

        mPresenter.attachView(this)
        back.setMultipleClick { finish() }
        rvTab.layoutManager = GridLayoutManager(this, 5)
        // Passing isRefresh true for page 1 makes bindCommodity replace the list instead of
        // appending to the previous session's goods.
        dateAdapter = SaleTimeAdapter {
            pullView.showLoading()
            mPresenter.taskClear()
            mPresenter.loadCommodity(it.code, true, 1)
        }
        rvTab.adapter = dateAdapter

        pullView.setEmptyHint("暂无抢购商品")
        pullView.setPullEnable(true, true)//设置支持的上下拉
        // A refresh reloads the sessions, not the goods; load-more asks for the next page of the
        // current code with isRefresh false, so results are appended.
        pullView.setPullListener { isRefresh, page ->
            if (isRefresh) {
                mPresenter.loadDate()
            } else {
                //加载商品列表
                mPresenter.loadCommodity(dateAdapter.code, isRefresh, page)
            }
        }
        pullView.swipeRecyclerView.layoutManager = LinearLayoutManager(this)
        // The 9dp value fills the second and fourth border arguments with zero for the others, and
        // rows are spaced 12dp apart.
        val verticalBorder = DisplayUtil.dp2px(9f)
        pullView.swipeRecyclerView.addItemDecoration(
            LinearDecoration().setBorder(
                0,
                verticalBorder,
                0,
                verticalBorder
            ).setSizeDp(12f)
        )
        competeAdapter = CompeteAdapter()
        pullView.setAdapter(competeAdapter)

        // The tab strip stays hidden until bindDate delivers sessions.
        rvTab.setVisibility(View.GONE)

        // This is only the first choice; resetNotify keeps it if a delivered session has the same
        // code, otherwise it switches to the first session.
        dateAdapter.code = intent.getStringExtra("Code")

        Log.e("测试", "${dateAdapter.code}")
        dateAdapter.notifyDataSetChanged()

        //加载列表
        pullView.showLoading()
    }

    override fun getPullView(): PullRecyclerView? {
        return pullView
    }

    /**
     * The returned code is the one resetNotify resolved, which may differ from the code held
     * before.
     */
    override fun bindDate(date: List<SaleTime>?): String? {
        rvTab.setVisibility(View.VISIBLE)
        dateAdapter.resetNotify(date)
        return dateAdapter.code
    }

    //更新数据
    override fun bindCommodity(isRefresh: Boolean, list: List<Commodity>?) {
        // Refresh replaces the rows; otherwise the new page is appended.
        if (isRefresh) {
            competeAdapter.resetNotify(list)
        } else {
            competeAdapter.addNotify(list)
        }
    }

    //更改提醒状态
    override fun onRemindChange(goodsId: String?, enable: Boolean) {
        // Only the first commodity with a matching id is updated; the return leaves onRemindChange
        // itself, since forEachIndexed is inline. A null goodsId matches rows whose id is null.
        competeAdapter.datas?.forEachIndexed { index, commodity ->
            if (commodity.id == goodsId) {
                commodity.rushBuyRemind = enable
                competeAdapter.notifyItemChanged(index)
                return
            }
        }
    }

    inner class CompeteAdapter : BaseRecyclerAdapter<Commodity>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val rootView =
                LayoutInflater.from(parent.context).inflate(R.layout.item_selling_list, parent, false)
            // Each row gets its own label list with a flexbox layout, and nested scrolling is off
            // so it does not scroll inside the outer list.
            rootView.rvLabel.layoutManager = FlexboxLayoutManager(parent.context)
            rootView.rvLabel.addItemDecoration(GridDecoration().setSizeDp(5f, 0f))
            rootView.rvLabel.isNestedScrollingEnabled = false
            rootView.rvLabel.adapter = LabelAdapter()
            return RecyclerHolder(rootView)
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: Commodity) {
            holder.itemView.setMultipleClick {
                //进入详情
                if (bean.rushBuyStatus == "0") return@setMultipleClick

                // CPS sources are checked before YouShe; anything else opens the generic details
                // screen.
                if (bean.source.isCps()) {
                    CommodityDetailsCpsUI.startUI(it.context, bean.id)
                } else if (bean.source == PlatformSource.YouShe.code) {
                    ReleaseCommodityDetailsUI.startUI(it.context, bean.id)
                } else {
                    CommodityDetailsUI.startUI(it.context, bean.id)
                }
            }
            holder.itemView.btnRemind.setMultipleClick {
                //设置提醒
                mPresenter.remindChange(bean.id, dateAdapter.code, !bean.rushBuyRemind)
            }
            GlideApp.with(holder.itemView).loadRound(bean.photo, holder.itemView.ivIcon)
            //设置标签
            (holder.itemView.rvLabel.adapter as LabelAdapter).resetNotify(bean.labels)
            // Rows are reused, so the name is cleared before the coloured platform prefix and the
            // name are appended to it.
            holder.itemView.tvName.text = ""
            val platform = bean.source.formatPlatform()
            holder.itemView.tvPlatform.setPlatformStyle(platform)
            if (platform.isNullOrEmpty()) {
                holder.itemView.tvPlatform.visibility = View.GONE
            } else {
                holder.itemView.tvPlatform.visibility = View.VISIBLE
                holder.itemView.tvPlatform.text = " $platform "
                holder.itemView.tvName.setColorText(" $platform ", platform, 0)
            }
            holder.itemView.tvName.append(bean.name ?: "")
            if (bean.couponMoney.isNullOrEmpty() || bean.couponMoney!!.toDouble() == 0.0) {//优惠卷丢失
                holder.itemView.tvCoupon.visibility = View.GONE
            } else {
                holder.itemView.tvCoupon.visibility = View.VISIBLE
                holder.itemView.tvCoupon.text = "券¥${bean.couponMoney}"
            }

            // Any non-empty text is shown, including "0".
            if (bean.gainMoney.isNullOrEmpty()) {//好券补贴
                holder.itemView.tvSubsidy.visibility = View.GONE
            } else {
                holder.itemView.tvSubsidy.visibility = View.VISIBLE
                holder.itemView.tvSubsidy.text = "专属补贴¥${bean.gainMoney}"
            }

            holder.itemView.tvPrice.setMoneyStr("¥${bean.price}", com.base.library.R.dimen.sp11, true)
            holder.itemView.tvMarketPrice.text = "¥${bean.priceMarket}"
            holder.itemView.tvMarketPrice.strikeLine()//删除线

            // Both buttons are hidden first so a reused row loses them; a status other than "0" or
            // "1" shows neither.
            holder.itemView.btnCompete.visibility = View.GONE
            holder.itemView.btnRemind.visibility = View.GONE
            when (bean.rushBuyStatus) {
                "0" -> {//显示提醒
                    holder.itemView.btnRemind.visibility = View.VISIBLE
                    holder.itemView.btnRemind.isSelected = bean.rushBuyRemind
                    holder.itemView.btnRemind.text = if (bean.rushBuyRemind) "取消" else "提醒"
                }
                "1" -> {//显示抢购
                    // "100%" gives 100, which marks the button sold out; "45%" gives 45, which
                    // keeps 抢; a null ratio counts as 0.
                    val parseInt = bean.rushBuyRatio?.replace("%","")?.toInt() ?: 0
                    holder.itemView.btnCompete.visibility = View.VISIBLE
                    holder.itemView.btnCompete.isSelected = parseInt == 100
                    if (holder.itemView.btnCompete.isSelected) {
                        holder.itemView.btnCompete.text = "已抢完"
                    } else {
                        holder.itemView.btnCompete.text = "抢"
                    }
                }
            }
        }
    }

    inner class SaleTimeAdapter(val click: (SaleTime) -> Unit) :
        BaseRecyclerAdapter<SaleTime>() {
        /**
         * The selected session code; null when the last reset delivered no sessions.
         */
        var code: String? = null

        /**
         * Example: with code "B", sessions [A, B] keep B, while [A, C] switch to A; with no code
         * the first session is chosen, and an empty list clears it.
         */
        override fun resetNotify(resetBeans: List<SaleTime>?) {
            if (resetBeans.isNullOrEmpty()) {
                code = null
            } else {
                if (code == null) {
                    code = resetBeans[0].code
                } else {
                    val list = resetBeans.filter {
                        code == it.code
                    }
                    code = list.ifEmpty { resetBeans }[0].code
                }
            }
            super.resetNotify(resetBeans)
        }

        //设置5个item
        override fun getItemCount(): Int {
            // At most five sessions are shown, one per column of the five-span grid.
            return min(5, super.getItemCount())
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val rootView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_compete_date, parent, false)
            return RecyclerHolder(rootView)
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: SaleTime) {
            holder.itemView.tvDate.text = bean.time
            // Any unknown status shows the ended label, the same as "2".
            holder.itemView.tvState.text = when (bean.status) {
                "0" -> "即将开始"
                "1" -> "已开抢"
                "2" -> "已结束"
                else -> "已结束"
            }
            // A tab counts as selected when its code matches the adapter's current code.
            holder.itemView.setSelected(bean.code == code)
            holder.itemView.setMultipleClick {
                // Clicking the tab that is already selected does nothing, so the same session is
                // not reloaded.
                if (holder.itemView.isSelected) return@setMultipleClick

                code = bean.code
                // Every tab is redrawn so the old selection is cleared, then the callback loads
                // the new session.
                notifyDataSetChanged()
                click.invoke(bean)
            }
        }

    }
}
