/*
 * Pages team members into a pull-to-refresh list split across two tabs. The pull listener reads
 * the selected tab each time and sends its index to the presenter. Because of that, a tab change
 * only has to call showLoading. Pages arrive through bindMembers, and pullSuccess or pullError end
 * the pull state. The starting tab comes from the "Index" extra.
 */
package com.talsanor.zhankebao.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.glide.GlideApp
import com.glide.loadAvatar
import com.google.android.material.tabs.TabLayout
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.mvp.base.WhiteActionBarUI
import com.talsanor.zhankebao.bean.TeamMember
import com.talsanor.zhankebao.contract.SubordinateContract
import com.talsanor.zhankebao.presenter.SubordinatePresenter
import kotlinx.android.synthetic.main.ui_subordinate.*

/** My team, by tab: the members the user invited, and the ones those invited. */
class SubordinateUi : WhiteActionBarUI(), SubordinateContract.View {

    private val presenter by lazy { SubordinatePresenter() }
    private val adapter = Adapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_subordinate)
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "我的团队")
        setNightStatus()
        presenter.attachView(this)

        pullView.swipeRecyclerView.layoutManager = LinearLayoutManager(this)
        pullView.setAdapter(adapter)
        pullView.setEmptyHint("还没有成员")
        pullView.setPullEnable(true, true)
        // Tab position 0 asks for direct members and 1 for indirect members, and the position is
        // passed as an Int.
        pullView.setPullListener { isRefresh, page -> presenter.loadMembers(isRefresh, page, tabLayout.selectedTabPosition) }
        listOf("直属成员", "间接成员").forEach { tabLayout.addTab(tabLayout.newTab().setText(it)) }
        // The start tab is selected before the listener is attached, so it does not cause an extra
        // showLoading. An index outside 0..1 makes getTabAt return null, which leaves the first
        // tab selected.
        tabLayout.getTabAt(intent.getIntExtra("Index", 0))?.select()
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = pullView.showLoading()
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        // Runs the initial load for whichever tab is now selected.
        pullView.showLoading()
    }

    override fun bindMembers(isRefresh: Boolean, members: MutableList<TeamMember>?) {
        // A refresh replaces the rows, and any other page is appended.
        if (isRefresh) adapter.resetNotify(members) else adapter.addNotify(members)
    }

    override fun pullSuccess(isRefresh: Boolean, moreEnable: Boolean) {
        pullView.loadFinish(isRefresh, moreEnable)
    }

    override fun pullError(isRefresh: Boolean, message: String?, code: Int) {
        pullView.loadError(isRefresh)
    }

    private inner class Adapter : BaseRecyclerAdapter<TeamMember>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            RecyclerHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_subordinate, parent, false))

        override fun onBindViewHolder(holder: RecyclerHolder, bean: TeamMember) {
            GlideApp.with(this@SubordinateUi).loadAvatar(bean.headimgUrl, holder.itemView.findViewById<ImageView>(R.id.ivAvatar))
            holder.itemView.findViewById<TextView>(R.id.tvName).text = bean.nickname
            holder.itemView.findViewById<TextView>(R.id.tvPhone).text = bean.phone
            // Identity "1" shows VIP会员. Any other value, null included, shows 普通会员.
            holder.itemView.findViewById<TextView>(R.id.tvIdentity).text = if (bean.identity == "1") "VIP会员" else "普通会员"
        }
    }

    companion object {
        /** [index]: the tab to open on. */
        fun start(context: Context?, index: Int) {
            context?.startActivity(Intent(context, SubordinateUi::class.java).putExtra("Index", index))
        }
    }
}
