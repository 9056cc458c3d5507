/*
 * Pages a list of users for one relation type. setType must be called before initViews, since the
 * type picks the empty hint and is sent with every page request. Rows come back through bindFans
 * and the outcome of each load through pullResult; tapping a row opens that user.
 */
package com.talsanor.zhankebao.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.fragment.BaseFm
import com.glide.GlideApp
import com.glide.loadAvatar
import com.selnotro.zhankebao.R
import com.shihang.pulltorefresh.PullRecyclerView
import com.talsanor.zhankebao.bean.Fans
import com.talsanor.zhankebao.contract.CmtyMembersContract
import com.talsanor.zhankebao.presenter.CmtyMembersPresenter
import com.talsanor.zhankebao.ui.UserDetailsUi
import kotlinx.android.synthetic.main.item_concerned.view.*

/** The users whom the signed-in user follows (type "1") or who follow them (type "2"). */
class FansFm : BaseFm(), CmtyMembersContract.View {
    override val layout = R.layout.talsanor_fm_pager_pull
    private val mPresenter by lazy { CmtyMembersPresenter() }
    private val adapter = Adapter()
    // Defaults to "1" when setType is never called; any value other than "1" gets the no-fans
    // hint.
    private var type = "1"

    // Returns this, so it chains when the fragment is created.
    fun setType(type: String): FansFm {
        this.type = type
        return this
    }

    override fun initViews() {
        mPresenter.attachView(this)
        val pullView = getView<PullRecyclerView>(R.id.pullView)
        pullView.setEmptyHint(if (type == "1") "还没有关注的人" else "还没有粉丝")
        pullView.swipeRecyclerView.layoutManager = LinearLayoutManager(context)
        pullView.setAdapter(adapter)
        pullView.setPullEnable(true, true)
        // Reads type on each pull, so a later setType changes later requests but not the hint
        // already shown.
        pullView.setPullListener { isRefresh, page -> mPresenter.loadFollows(isRefresh, page, type) }
        pullView.showLoading()
    }

    override fun bindFans(isRefresh: Boolean, fans: List<Fans>?) {
        // A refresh replaces the rows and a later page appends them.
        if (isRefresh) adapter.resetNotify(fans) else adapter.addNotify(fans)
    }

    // message is not shown; failure only reports whether a refresh or a later page failed.
    override fun pullResult(success: Boolean, isRefresh: Boolean, moreEnable: Boolean, message: String?) {
        val pullView = getView<PullRecyclerView>(R.id.pullView)
        if (success) pullView.loadFinish(isRefresh, moreEnable) else pullView.loadError(isRefresh)
    }

    inner class Adapter : BaseRecyclerAdapter<Fans>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder =
            RecyclerHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_concerned, parent, false))

        override fun onBindViewHolder(holder: RecyclerHolder, bean: Fans) {
            // The row layout's more button is hidden here.
            holder.itemView.btnMore.visibility = View.GONE
            holder.itemView.tvName.text = bean.name
            GlideApp.with(this@FansFm).loadAvatar(bean.headImg, holder.itemView.ivHeader)
            holder.itemView.tvTag1.text = "好物${bean.goodsNum}"
            holder.itemView.tvTag2.text = "动态${bean.dynamicNum}"
            holder.itemView.tvTag3.text = "求助${bean.forHelpNum}"
            // Opens the user by userId from the fragment's context.
            holder.itemView.setOnClickListener { UserDetailsUi.start(context, bean.userId) }
        }
    }
}
