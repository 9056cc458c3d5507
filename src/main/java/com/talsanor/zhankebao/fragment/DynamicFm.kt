/*
 * Shows the logged-in user's own posts in a two-column staggered grid, and lets each post be
 * opened, edited or deleted. initViews builds the list, its empty view and a LoadingHelper, then
 * starts the first load through onSelect. SelfLifePresenter requests pages by user id and answers
 * through bindData, which fills the adapter, and then pullResult, which settles the loading and
 * pull state. LoadingHelper's state decides when a load may start and where a failure is shown.
 * Deletes go through DelLifePresenter; its delSuccess callback reloads page 1.
 */
package com.talsanor.zhankebao.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.GridDecoration
import com.base.library.controller.LoadingHelper
import com.base.library.fragment.BaseFm
import com.base.library.showToast
import com.base.library.ui.BaseUI
import com.base.library.utils.DisplayUtil
import com.base.library.view.TabButton
import com.glide.GlideApp
import com.glide.loadAvatar
import com.glide.loadRound
import com.talsanor.zhankebao.bean.Dynamic
import com.talsanor.zhankebao.contract.DelLifeContract
import com.talsanor.zhankebao.contract.SelfLifeContract
import com.talsanor.zhankebao.presenter.DelLifePresenter
import com.talsanor.zhankebao.presenter.SelfLifePresenter
import com.talsanor.zhankebao.ui.DynamicDetailsUi
import com.shihang.pulltorefresh.PullRecyclerView
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.YouMiApplication
import com.selnotro.zhankebao.ui.activity.LittleVideoUI
import com.selnotro.zhankebao.ui.activity.PostLifeUI

/**
 * Serves as the view for two presenters: one loads pages of the user's posts and the other deletes
 * a post. Both are attached in initViews.
 */
class DynamicFm : BaseFm(), SelfLifeContract.View, DelLifeContract.View {
    override val layout = R.layout.talsanor_fm_pager_pull
    private val mPresenter by lazy { SelfLifePresenter() }
    internal val delLifePresenter by lazy { DelLifePresenter() }
    private lateinit var adapter: LifeAdapter
    private lateinit var loadingHelper: LoadingHelper
    private var categoryId: String? = null

    /**
     * Does nothing while a load is running. Once content has loaded, selecting the tab again does
     * not reload it. So only the first visit, or a visit after an error, shows the full-screen
     * loading view and asks for page 1. With no login data the user id sent is an empty string.
     */
    override fun onSelect(index: Int, button: TabButton?) {
        if (loadingHelper.isLoading) return
        if (!loadingHelper.isSuccess) {
            loadingHelper.showLoadingView()
            mPresenter.loadData(true, 1, categoryId ?: YouMiApplication.loginData?.id ?: "")
        }
    }

    override fun initViews() {
        mPresenter.attachView(this)
        delLifePresenter.attachView(this)

        // The retry action calls onSelect(0), so a retry passes the same guards as a tab
        // selection.
        loadingHelper = LoadingHelper(getView(R.id.loadingLayout), requireView().findViewById(R.id.pullView)) {
            onSelect(0)
        }
        // p is 10dp. It is the grid's left padding and also the second size given to
        // GridDecoration, while the right padding is only 2dp.
        val p = DisplayUtil.dp2px(10f)
        val pullRecyclerView = requireView().findViewById<PullRecyclerView>(R.id.pullView)
        pullRecyclerView.swipeRecyclerView.setPadding(p, 0, DisplayUtil.dp2px(2f), 0)
        pullRecyclerView.swipeRecyclerView.layoutManager =
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        pullRecyclerView.swipeRecyclerView.addItemDecoration(
            GridDecoration()
                .setSize(DisplayUtil.dp2px(8f), p)
        )

        // The empty view is inflated against the pull view so it gets layout params, but it is not
        // attached (false). The adapter takes it through setAdapter below.
        val empty = LayoutInflater.from(context!!).inflate(
            R.layout.layout_empty_personal,
            requireView().findViewById<PullRecyclerView>(R.id.pullView), false
        )
        val textView=empty.findViewById<TextView>(R.id.tvMessage)
        textView.text="没有动态，快去发布吧!"
        adapter = LifeAdapter()
        requireView().findViewById<PullRecyclerView>(R.id.pullView).setAdapter(adapter, empty)
        // From now on, each pull event passes its own isRefresh flag and page number straight to
        // the presenter, together with the user id.
        requireView().findViewById<PullRecyclerView>(R.id.pullView).setPullEnable(false, true)
        requireView().findViewById<PullRecyclerView>(R.id.pullView).setPullListener { isRefresh, page ->
            mPresenter.loadData(isRefresh, page, categoryId ?: YouMiApplication.loginData?.id ?: "")
        }

        // Initial load. loadingHelper is already set at this point, so onSelect can read its
        // state.
        onSelect(0)
    }

    /**
     * Stores the value and returns this, so the call can be chained where the fragment is created.
     */
    fun setCategoryId(categoryId: String?): DynamicFm {
        this.categoryId = categoryId
        return this
    }

    /**
     * Ignored while the first full-screen load is running. Otherwise it clears the presenter's
     * tasks before asking for page 1 again, so the refresh is sent without a pending load ahead of
     * it.
     */
    fun refresh() {
        if (loadingHelper.isLoading) return
        mPresenter.taskClear()
        mPresenter.loadData(true, 1, categoryId ?: YouMiApplication.loginData?.id ?: "")
    }

    /**
     * Jumps to the first item without animation. It is ignored while loading, because the list is
     * not shown then.
     */
    fun toTop() {
        if (loadingHelper.isLoading) return
        requireView().findViewById<PullRecyclerView>(R.id.pullView).swipeRecyclerView.scrollToPosition(0)
    }

    /**
     * A refresh replaces all items. Any other page is appended after the current ones.
     */
    override fun bindData(isRefresh: Boolean, dynamic: Dynamic) {
        if (isRefresh) {
            adapter.resetNotify(dynamic.articleDtos)
        } else {
            adapter.addNotify(dynamic.articleDtos)
        }
    }

    /**
     * Called after bindData. On success it switches to content and tells the pull view whether
     * more pages exist. On failure during the first load (loading view still showing) it shows the
     * full-screen error with the message. A failure during a later pull only marks that pull as
     * failed, so the items already shown stay.
     */
    override fun pullResult(success: Boolean, isRefresh: Boolean, moreEnable: Boolean, message: String?) {
        if (success) {
            loadingHelper.showContentView()
            requireView().findViewById<PullRecyclerView>(R.id.pullView).loadFinish(isRefresh, moreEnable)
        } else {
            if (loadingHelper.isLoading) {
                loadingHelper.showErrorView(message)
            } else {
                requireView().findViewById<PullRecyclerView>(R.id.pullView).loadError(isRefresh)
            }
        }
    }

    /**
     * An inner class so it can reach the fragment's delLifePresenter and context. popView and
     * popupWindow are shared by all rows and hold the menu opened most recently.
     */
    inner class LifeAdapter : BaseRecyclerAdapter<Dynamic.ArticleDtos>() {
        lateinit var popView: View
        lateinit var popupWindow: PopupWindow
        override fun getItemViewType(position: Int): Int {
            // Parses the item's layoutType string into the view type. For example "2" becomes 2,
            // which selects the video layout below.
            return datas?.get(position)?.layoutType!!.toInt()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            // 1: image item, 2: video item, anything else: text item
            val layout: Int = when (viewType) {
                1 -> R.layout.item_per_goods
                2 -> R.layout.item_edit_life_video
                else -> R.layout.item_edit_life_text
            }
            return RecyclerHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: Dynamic.ArticleDtos) {
            when (holder.itemViewType) {
                1 -> {
                    // Builds a new 93×108dp menu on each tap and drops it 64dp right of the item
                    // and 140dp above the item's bottom edge. Edit opens PostLifeUI with the post
                    // id. Delete sends the id, or an empty string, to delLifePresenter. Both close
                    // the menu.
                    holder.itemView.findViewById<ImageView>(R.id.ivShop).setOnClickListener {
                        popView = View.inflate(context, R.layout.ui_popop_window_personal, null)
                        popupWindow = PopupWindow(
                            popView,
                            DisplayUtil.dp2px(93f),
                            DisplayUtil.dp2px(108f)
                        )
                        popupWindow.isOutsideTouchable = true
                        popupWindow.showAsDropDown(holder.itemView, DisplayUtil.dp2px(64f), DisplayUtil.dp2px(-140f))
                        popView.findViewById<TextView>(R.id.tv_bj)?.setOnClickListener {
                            PostLifeUI.start(context as BaseUI, bean.id)
                            popupWindow.dismiss()
                        }
                        popView.findViewById<TextView>(R.id.tv_del)?.setOnClickListener {
                            delLifePresenter.del(bean.id ?: "")
                            popupWindow.dismiss()
                        }

                    }
                    // Loads the cover with 5-unit rounded corners and the author's avatar into the
                    // image layout.
                    GlideApp.with(this@DynamicFm).loadRound(bean.photo, holder.itemView.findViewById<ImageView>(R.id.ivImage), 5f)
                    GlideApp.with(this@DynamicFm).loadAvatar(bean.headimgUrl, holder.itemView.findViewById<ImageView>(R.id.ivAvatar))
                    holder.setText(R.id.tvTitle, bean.title)
                    holder.setText(R.id.tvName, bean.userName)
                }
                2 -> {
                    // Same edit and delete menu as the image case, attached to the video row's
                    // more button.
                    holder.itemView.findViewById<ImageView>(R.id.ivShop).setOnClickListener {
                        popView = View.inflate(context, R.layout.ui_popop_window_personal, null)
                        popupWindow = PopupWindow(
                            popView,
                            DisplayUtil.dp2px(93f),
                            DisplayUtil.dp2px(108f)
                        )
                        popupWindow.isOutsideTouchable = true
                        popupWindow.showAsDropDown(holder.itemView, DisplayUtil.dp2px(64f), DisplayUtil.dp2px(-140f))
                        popView.findViewById<TextView>(R.id.tv_bj)?.setOnClickListener {
                            PostLifeUI.start(context as BaseUI, bean.id)
                            popupWindow.dismiss()
                        }
                        popView.findViewById<TextView>(R.id.tv_del)?.setOnClickListener {
                            delLifePresenter.del(bean.id ?: "")
                            popupWindow.dismiss()
                        }

                    }
                    // The video row shows the cover in ivVideo. It sets no title or name text.
                    GlideApp.with(this@DynamicFm).loadRound(bean.photo, holder.itemView.findViewById<ImageView>(R.id.ivVideo), 5f)
                    GlideApp.with(this@DynamicFm).loadAvatar(bean.headimgUrl, holder.itemView.findViewById<ImageView>(R.id.ivAvatar))
                }
                // The text layout has no image. Only the menu, the title and the author name are
                // bound.
                3->{
                    holder.itemView.findViewById<ImageView>(R.id.ivShop).setOnClickListener {
                        popView = View.inflate(context, R.layout.ui_popop_window_personal, null)
                        popupWindow = PopupWindow(
                            popView,
                            DisplayUtil.dp2px(93f),
                            DisplayUtil.dp2px(108f)
                        )
                        popupWindow.isOutsideTouchable = true
                        popupWindow.showAsDropDown(holder.itemView, DisplayUtil.dp2px(64f), DisplayUtil.dp2px(-140f))
                        popView.findViewById<TextView>(R.id.tv_bj)?.setOnClickListener {
                            PostLifeUI.start(context as BaseUI, bean.id)
                            popupWindow.dismiss()
                        }
                        popView.findViewById<TextView>(R.id.tv_del)?.setOnClickListener {
                            delLifePresenter.del(bean.id ?: "")
                            popupWindow.dismiss()
                        }
                    }
                    holder.setText(R.id.tvTitle, bean.title)
                    holder.setText(R.id.tvName, bean.userName)

                }
            }
            // Only the owner gets the edit and delete menu.
            holder.itemView.findViewById<ImageView>(R.id.ivShop)?.visibility = if (bean.userId == YouMiApplication.loginData?.id) View.VISIBLE else View.GONE
            // Chooses where to open from bean.type, not from layoutType. Type "2" opens
            // LittleVideoUI; every other value opens DynamicDetailsUi. This runs for every view
            // type, including types that get no other binding above.
            holder.itemView.setOnClickListener {
                if ("2" == bean.type){
                    LittleVideoUI.startUI(holder.itemView.context,bean.id)
                }else{
                    DynamicDetailsUi.startUI(context as BaseUI, bean.id)
                }
            }
        }
    }

    /**
     * After a delete succeeds it shows the server message and reloads page 1. The list is then
     * replaced through bindData with isRefresh true.
     */
    override fun delSuccess(msg: String) {
        showToast(context, msg)
        mPresenter.loadData(true, 1, categoryId ?: YouMiApplication.loginData?.id ?: "")
    }
}
