/*
 * Shows the logged-in user's help and ask posts in a two-column staggered list, loaded page by
 * page through AskPresenter, with an edit/delete popup on image posts. initViews attaches both
 * presenters, builds the LoadingHelper and the pull list, and then calls onSelect to start the
 * first load. The presenter answers through bindData with rows and through pullResult with the
 * load state. After DelHelpPresenter deletes a post, delSuccess reloads page 1. The loadingHelper
 * and adapter are lateinit, so refresh, toTop and the contract callbacks need initViews to have
 * run first; every load sends the login id, or an empty string when nobody is logged in.
 */
package com.talsanor.zhankebao.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.GridDecoration
import com.base.library.controller.LoadingHelper
import com.base.library.fragment.BaseFm
import com.base.library.ui.BaseUI
import com.base.library.utils.DisplayUtil
import com.base.library.view.TabButton
import com.base.library.setMultipleClick
import com.base.library.showToast
import com.glide.GlideApp
import com.glide.loadAvatar
import com.glide.loadRound
import com.talsanor.zhankebao.bean.Dynamic
import com.talsanor.zhankebao.contract.AskContract
import com.talsanor.zhankebao.contract.DelHelpContract
import com.talsanor.zhankebao.presenter.AskPresenter
import com.talsanor.zhankebao.presenter.DelHelpPresenter
import com.talsanor.zhankebao.ui.AskHelpUI
import com.talsanor.zhankebao.ui.HelpDetailsUi
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.YouMiApplication
import com.selnotro.zhankebao.ui.activity.LittleVideoUI
import kotlinx.android.synthetic.main.talsanor_fm_pager_pull.*

class AskFm : BaseFm(), AskContract.View, DelHelpContract.View {


    // Reloading page 1 returns through bindData with isRefresh true, so the adapter's rows are
    // replaced and the deleted post drops out of the list.
    override fun delSuccess(msg: String) {
        showToast(context, msg)
        mPresenter.loadData(true, 1, categoryId ?: YouMiApplication.loginData?.id ?: "")

    }

    override val layout: Int = R.layout.talsanor_fm_pager_pull
    private val mPresenter: AskPresenter by lazy { AskPresenter() }
    internal val delHelpPresenter: DelHelpPresenter by lazy { DelHelpPresenter() }
    private lateinit var loadingHelper: LoadingHelper
    private var categoryId: String? = null

    /** The user whose help posts are shown; none means the logged-in user. */
    fun setCategoryId(categoryId: String?): AskFm {
        this.categoryId = categoryId
        return this
    }
    // Repeated selection does nothing while a load is running or after content has shown once.
    // After an error isSuccess is false, so the LoadingHelper retry, which calls this method,
    // shows the loading view again and requests page 1.
    override fun onSelect(index: Int, button: TabButton?) {
        if (loadingHelper.isLoading || loadingHelper.isSuccess) return
        loadingHelper.showLoadingView()
        mPresenter.loadData(true, 1, categoryId ?: YouMiApplication.loginData?.id ?: "")
    }

    override fun initViews() {
        mPresenter.attachView(this)
        delHelpPresenter.attachView(this)
        // The retry lambda sends error-view retries back through onSelect, which passes its guard
        // because the failed load left neither isLoading nor isSuccess set.
        loadingHelper = LoadingHelper(getView(com.base.library.R.id.loadingLayout), pullView) { onSelect(0, null) }
        val padding = DisplayUtil.dp2px(10F)

        // The right padding is smaller than the left (2dp against 10dp), and the GridDecoration
        // below adds its own 8dp spacing on top of this padding.
        pullView.swipeRecyclerView.setPadding(padding, 0, DisplayUtil.dp2px(2F), 0)
        pullView.swipeRecyclerView.layoutManager =
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        pullView.swipeRecyclerView.addItemDecoration(GridDecoration().setSize(DisplayUtil.dp2px(8F), padding))
        val mEmptyView = LayoutInflater.from(context!!).inflate(R.layout.layout_empty_personal, pullView, false)
        val tvMessage = mEmptyView.findViewById<TextView>(R.id.tvMessage)
        tvMessage.text = "没有打听求助，快去发布吧!"
        adapter = LifeAdapter()
        pullView.setAdapter(adapter, mEmptyView)
        pullView.setPullEnable(false, true)
        // The pull view supplies isRefresh and the page number, so it tracks paging and the
        // presenter only receives them.
        pullView.setPullListener { isRefresh, pageCount ->
            mPresenter.loadData(isRefresh, pageCount, categoryId ?: YouMiApplication.loginData?.id ?: "")
        }
        onSelect(0, null)
    }

    private lateinit var adapter: LifeAdapter

    // Unlike onSelect, this still reloads after content has shown and keeps the content on screen
    // instead of the loading view; it is ignored only while the first full-screen load is running.
    fun refresh() {
        if (loadingHelper.isLoading) return
        mPresenter.taskClear()

        mPresenter.loadData(true, 1, categoryId ?: YouMiApplication.loginData?.id ?: "")
    }

    fun toTop() {
        if (loadingHelper.isLoading) return
        pullView.swipeRecyclerView.scrollToPosition(0)
    }


    // A refresh replaces every row with the new page, and any other load appends the page's
    // articleDtos after the rows already shown.
    override fun bindData(isRefresh: Boolean, dynamic: Dynamic) {
        if (isRefresh) {
            adapter.resetNotify(dynamic.articleDtos)
        } else {
            adapter.addNotify(dynamic.articleDtos)
        }
    }

    // There are three outcomes: success shows the content and ends the pull, with moreEnable
    // deciding whether more pages may load; a failure during the first full-screen load shows the
    // error view with its retry; any other failure only marks the pull as failed.
    override fun pullResult(success: Boolean, isRefresh: Boolean, moreEnable: Boolean, message: String?) {
        if (success) {
            loadingHelper.showContentView()
            pullView.loadFinish(isRefresh, moreEnable)
        } else if (loadingHelper.isLoading) {
            loadingHelper.showErrorView(message)
        } else {
            pullView.loadError(isRefresh)
        }
    }

    private inner class LifeAdapter : BaseRecyclerAdapter<Dynamic.ArticleDtos>() {
        lateinit var popView: View
        lateinit var popupWindow: PopupWindow
        override fun getItemViewType(position: Int): Int {
            // The row's layoutType string becomes the view type, so "2" gives type 2 and
            // onCreateViewHolder picks the video layout.
            return Integer.parseInt(datas?.get(position)?.layoutType!!)
        }


        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            // view type 1 = image, 2 = video, anything else = text only
            val resId = when (viewType) {
                1 -> R.layout.item_ask_image
                2 -> R.layout.item_ask_video
                else -> R.layout.item_ask_text
            }

            // Every layout is wrapped in a FrameLayout with the shadow background, so all three
            // kinds of row share the same card frame.
            val layout = FrameLayout(parent.context)
            layout.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            layout.setBackgroundResource(R.drawable.shadow_radius5)
            View.inflate(parent.context, resId, layout)
            return RecyclerHolder(layout)
        }

        /**
         * Only type 1 rows get the edit/delete popup; types 2 and 3 bind the title and name, and
         * type 2 also loads the cover and avatar.
         */
        override fun onBindViewHolder(holder: RecyclerHolder, bean: Dynamic.ArticleDtos) {
            when (holder.itemViewType) {
                1 -> {
                    holder.itemView.findViewById<ImageView>(R.id.ivTrigon).setOnClickListener {
                        // Each tap on the triangle inflates a new popup and stores it in the
                        // adapter fields, and the popup's edit and delete handlers use those
                        // fields to close it.
                        popView =
                            View.inflate(context, R.layout.ui_popop_window_personal, null)
                        popupWindow = PopupWindow(popView, DisplayUtil.dp2px(93F), DisplayUtil.dp2px(108F))
                        popupWindow.isOutsideTouchable = true
                        // The popup opens 64dp to the right of the row's bottom-left corner and
                        // 140dp above it.
                        popupWindow.showAsDropDown(holder.itemView, DisplayUtil.dp2px(64F), DisplayUtil.dp2px(-140F))
                        popView?.findViewById<TextView>(R.id.tv_bj)?.let {
                            it.setOnClickListener {
                                AskHelpUI.start(context as BaseUI, bean.id)
                                popupWindow.dismiss()
                            }
                        }
                        popView?.findViewById<TextView>(R.id.tv_del)?.let {
                            it.setOnClickListener {
                                // The delete runs through DelHelpPresenter, and on success
                                // delSuccess reloads page 1; a null id is sent as an empty string.
                                delHelpPresenter.del(bean.id ?: "")
                                popupWindow.dismiss()
                            }
                        }
                    }
                    GlideApp.with(this@AskFm)
                        .loadRound(bean.photo, holder.itemView.findViewById<ImageView>(R.id.ivImage), 5F)
                    GlideApp.with(this@AskFm)
                        .loadAvatar(bean.headimgUrl, holder.itemView.findViewById<ImageView>(R.id.ivAvatar))
                    holder.setText(R.id.tvTitle, bean.title)
                    holder.setText(R.id.tvName, bean.userName)

                }
                2 -> {
                    holder.setText(R.id.tvTitle, bean.title)
                    holder.setText(R.id.tvName, bean.userName)
                    GlideApp.with(this@AskFm)
                        .loadRound(bean.photo, holder.itemView.findViewById<ImageView>(R.id.ivVideo), 5F)
                    GlideApp.with(this@AskFm)
                        .loadAvatar(bean.headimgUrl, holder.itemView.findViewById<ImageView>(R.id.ivAvatar))
                }
                3 -> {
                    holder.setText(R.id.tvTitle, bean.title)
                    holder.setText(R.id.tvName, bean.userName)
                }
            }
            // Only the owner gets the edit and delete menu.
            holder.itemView.findViewById<ImageView>(R.id.ivTrigon)?.visibility = if (bean.userId == YouMiApplication.loginData?.id) View.VISIBLE else View.GONE
            holder.itemView.setMultipleClick {
                // The screen opened follows bean.type, not the layoutType: type "2" opens the
                // video screen, and every other type opens the help details screen.
                if ("2" == bean.type) {
                    LittleVideoUI.startUI(holder.itemView.context, bean.id)
                } else
                    HelpDetailsUi.startUI(context as BaseUI, bean.id)
            }
        }
    }
}
