/*
 * Shows an invite screen made of a pull-to-refresh list of invited friends, a header with reward
 * amounts and rules, a rotating notice strip and an invite button that requests share info. Three
 * presenters are attached in onCreate before any load starts. Their results come back through the
 * contract callbacks. Paging goes from the pull listener into loadInviteFriends and returns
 * through bindInviteFriends, which either replaces or appends rows. The header view is inflated in
 * onCreate and later callbacks look up views inside it, so it must exist before any presenter
 * replies.
 */
package com.talsanor.zhankebao.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager

import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.LinearDecoration
import com.base.library.expansion.setSizeText
import com.base.library.ui.FullUI
import com.base.library.ui.WebUI
import com.base.library.utils.DisplayUtil
import com.glide.GlideApp
import com.glide.loadAvatar
import com.talsanor.zhankebao.bean.InviteFriends
import com.talsanor.zhankebao.bean.InviteSheZhang
import com.talsanor.zhankebao.contract.InviteShareLinkShareInfoContract
import com.talsanor.zhankebao.contract.InviteSheZhangContract
import com.talsanor.zhankebao.contract.RolliingContract
import com.talsanor.zhankebao.presenter.InviteShareLinkShareInfoPresenter
import com.talsanor.zhankebao.presenter.InviteSheZhangPresenter
import com.talsanor.zhankebao.presenter.RolliingPresenter
import com.shihang.pulltorefresh.PullRecyclerView
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.config.checkLoginClick
import com.selnotro.zhankebao.ui.view.YouMiViewSwitch

/**
 * Implements three view contracts, so each presenter sees this activity as its view and calls the
 * matching callback below.
 */
class InvitePresidentUi : FullUI(), InviteSheZhangContract.View, InviteShareLinkShareInfoContract.View, RolliingContract.View {

    /**
     * Lazy, so each presenter is created on first use, which is the attachView call in onCreate.
     */
    private val rolliingPresenter by lazy { RolliingPresenter() }
    private val presenter by lazy { InviteSheZhangPresenter() }
    private val sharePresenter by lazy { InviteShareLinkShareInfoPresenter() }

    /**
     * Set in onCreate. The load callbacks read views from it and would throw if they ran before it
     * was assigned.
     */
    private lateinit var headerView: View
    private lateinit var adapter: Adapter
    private lateinit var inviteNoticeAdapter: InviteNoticeAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_invite_president)
        setDayStatus()
        val layout = findViewById<FrameLayout>(R.id.titleLayout)
        initStatusBarHeight(layout)

        presenter.attachView(this)
        rolliingPresenter.attachView(this)
        sharePresenter.attachView(this)

        findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // Inflated with the recycler as parent but not attached, so its layout params fit the
        // list. The header has its own titleLayout, which also gets status-bar padding.
        headerView = LayoutInflater.from(this).inflate(R.layout.invite_fresident_head, findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView, false)
        initStatusBarHeight(headerView.findViewById(R.id.titleLayout))
        findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView.addHeaderView(headerView)

        // Adds a 90dp bottom border to the list through LinearDecoration.
        findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView.addItemDecoration(LinearDecoration().setBorder(0, 0, 0, DisplayUtil.dp2px(90f)))
        //上拉加载
        findViewById<PullRecyclerView>(R.id.pullView).setPullEnable(true, true)
        // Page numbers come from PullRecyclerView. The first call in onCreate asks for page 1 with
        // isRefresh true to match this flow.
        findViewById<PullRecyclerView>(R.id.pullView).setPullListener { isRefresh, page ->
            presenter.loadInviteFriends(isRefresh, page, 0)
        }
        adapter = Adapter()
        findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView.adapter = adapter
        findViewById<ImageView>(R.id.btnBack).setOnClickListener { finish() }

        inviteNoticeAdapter = InviteNoticeAdapter()
        findViewById<YouMiViewSwitch>(R.id.inviteViewSwitch).setAdapter(inviteNoticeAdapter)

        // Passes the number substring to setSizeText so that part of the text can be shown at the
        // sp45 size.
        headerView.findViewById<TextView>(R.id.tvNum).setSizeText("成功奖100元现金", "100", R.dimen.sp45)
        findViewById<TextView>(R.id.btnInvite).checkLoginClick { sharePresenter.getSheZhangShareInfo(this, "", "") }
        headerView.findViewById<TextView>(R.id.btnGuiZe).setOnClickListener { WebUI.start(this, "活动规则", "https://app.example/website/html/001002013.html") }
        // Starts the first friend page and the notice data only after every presenter is attached
        // and both adapters are set, so the replies have targets.
        presenter.loadInviteFriends(true, 1, 0)
        presenter.loadData()
        rolliingPresenter.loadData()
    }

    /**
     * A null data yields null amounts in the two fields, and the sentence built from them shows
     * the text "null".
     */
    override fun loadDataSuccess(data: InviteSheZhang?) {
        headerView.findViewById<TextView>(R.id.tvFriendGetMoney).text = data?.friendGetMoney
        headerView.findViewById<TextView>(R.id.tvMyGetMoney).text = data?.myGetMoney
        headerView.findViewById<TextView>(R.id.tvMsg).text = "好友使用您分享的链接成为VIP会员，您可以获得${data?.myGetMoney}元现金，好友也可获得${data?.friendGetMoney}元。"
    }

    /**
     * A refresh replaces the rows and a later page appends them. The empty-state layout is only
     * re-evaluated on refresh.
     */
    override fun bindInviteFriends(isRefresh: Boolean, data: InviteFriends) {
        if (isRefresh) {
            adapter.resetNotify(data.friends)
        } else {
            adapter.addNotify(data.friends)
        }
        if (isRefresh) {
            // With a null friends list the comparison is false, so the empty-state layout is
            // hidden. Only a non-null empty list shows it.
            headerView.findViewById<ConstraintLayout>(R.id.notDataLayout).visibility = if (data.friends?.size == 0) View.VISIBLE else View.GONE
        }
    }

    override fun bindData(data: List<String>) {
        inviteNoticeAdapter.resetNotify(data)
    }

    /**
     * Ends the pull animation. moreEnable decides whether load-more stays active.
     */
    override fun pullSuccess(isRefresh: Boolean, moreEnable: Boolean) {
        findViewById<PullRecyclerView>(R.id.pullView).loadFinish(isRefresh, moreEnable)
    }

    /**
     * Only isRefresh is passed on, and message and code are dropped here.
     */
    override fun pullError(isRefresh: Boolean, message: String?, code: Int) {
        findViewById<PullRecyclerView>(R.id.pullView).loadError(isRefresh)
    }

    /**
     * Inner class, so it can use the activity as the Glide context.
     */
    private inner class Adapter : BaseRecyclerAdapter<InviteFriends.Friends>() {
        override fun onBindViewHolder(holder: RecyclerHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            // Reads the row from the base adapter's data, and item may be null, so every field
            // below is read through safe calls.
            val item = getItem(position)
            // last item gets rounded bottom corners
            if(position+1==datas?.size){
                holder.itemView.setBackgroundResource(R.drawable.ed655e_bottom_radius5)
            } else {
                // Other rows keep the layout's plain background.
                holder.itemView.setBackgroundColor(0xFFED655E.toInt())
            }
            holder.itemView.findViewById<TextView>(R.id.tvName).text = item?.name
            GlideApp.with(this@InvitePresidentUi).loadAvatar(item?.headimg, holder.itemView.findViewById(R.id.ivHeader))
            holder.itemView.findViewById<TextView>(R.id.tvTag1).text = "好物 ${item?.goodsNum}"
            holder.itemView.findViewById<TextView>(R.id.tvTag2).text = "动态 ${item?.dongtNum}"
            holder.itemView.findViewById<TextView>(R.id.tvTag3).text = "求助 ${item?.qiuzNum}"
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_invite_fresident, parent, false)
            return RecyclerHolder(view)
        }

    }

    /**
     * Supplies single-line notice rows to YouMiViewSwitch. Its data is replaced as a whole by
     * bindData.
     */
    private inner class InviteNoticeAdapter : BaseRecyclerAdapter<String>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_invite_notice, parent, false)
            return RecyclerHolder(view)
        }

        /**
         * Uses the base adapter's overload that receives the item itself rather than the position.
         */
        override fun onBindViewHolder(holder: RecyclerHolder, bean: String) {
            holder.itemView.findViewById<TextView>(R.id.tvNotice).text = bean
        }
    }
}
