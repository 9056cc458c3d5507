/*
 * Shows the members of the logged-in user's community in a pull-to-refresh list, fetched page by
 * page through CmtyMembersPresenter. initViews attaches the presenter, sets up LoadingHelper, the
 * adapter and the pull listener, then starts the first load unless the login data has no cmtyId.
 * The presenter reports back through pullResult, which sets the loading and pull state, and
 * bindFans, which fills the adapter. Removing a member opens a confirmation dialog, calls the
 * presenter and, on success, reloads page 1.
 */
package com.talsanor.zhankebao.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.controller.LoadingHelper
import com.base.library.fragment.BaseFm
import com.base.library.showToast
import com.base.library.ui.BaseUI
import com.base.library.utils.DisplayUtil
import com.base.library.view.TabButton
import com.glide.GlideApp
import com.glide.loadAvatar
import com.talsanor.zhankebao.bean.Fans
import com.talsanor.zhankebao.contract.CmtyMembersContract
import com.talsanor.zhankebao.dialog.RemovedCommunityFriendDialog
import com.talsanor.zhankebao.presenter.CmtyMembersPresenter
import com.talsanor.zhankebao.ui.MyPersonal
import com.talsanor.zhankebao.ui.UserDetailsUi
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.YouMiApplication
import kotlinx.android.synthetic.main.talsanor_fm_pager_pull.*
import kotlinx.android.synthetic.main.item_concerned.view.*

class ConcernedManageFm : BaseFm(), CmtyMembersContract.View {
    override val layout = R.layout.talsanor_fm_pager_pull
    private val mPresenter by lazy { CmtyMembersPresenter() }
    private lateinit var loadingHelper: LoadingHelper
    private var createUid: String? = null
    override fun onSelect(index: Int, button: TabButton?) {
        // Loads only when no load is running and none has succeeded, so selecting the tab again
        // after a good load does not fetch again; LoadingHelper's retry callback also comes
        // through here.
        if (!loadingHelper.isLoading && !loadingHelper.isSuccess) {
            loadingHelper.showLoadingView()
            mPresenter.loadFans(true, 1, YouMiApplication.loginData!!.cmtyId ?: "")
        }
    }

    override fun initViews() {
        mPresenter.attachView(this)
        // The lambda is LoadingHelper's retry action, which repeats the first-page load through
        // onSelect.
        loadingHelper = LoadingHelper(getView(com.base.library.R.id.loadingLayout), pullView) {
            onSelect(0, null)
        }
        pullView.setEmptyHint("暂未加入社区")
        val padding = DisplayUtil.dp2px(10f)
        pullView.swipeRecyclerView.setPadding(
            padding,
            0,
            DisplayUtil.dp2px(2f),
            0
        )
        pullView.swipeRecyclerView.layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        isManager = createUid == YouMiApplication.loginData?.id
        adapter = GoodsAdapter()
        pullView.setAdapter(adapter)
        pullView.setPullEnable(true, true)
        pullView.setPullListener { isRefresh, page ->
            mPresenter.loadFans(isRefresh, page, YouMiApplication.loginData!!.cmtyId ?: "")
        }
        // With no community there is nothing to fetch, so the content view (with the empty hint)
        // is shown and both pull directions are turned off.
        if (YouMiApplication.loginData?.cmtyId == null) {
            loadingHelper.showContentView()
            pullView.setPullEnable(false, false)
        } else {
            onSelect(0, null)
        }
    }

    private lateinit var adapter: GoodsAdapter
    private var isManager = false
    // Stores the id in createUid and returns the fragment so the call can be chained; it must run
    // before initViews for the comparison there to use it.
    fun setCategoryId(categoryId: String?): ConcernedManageFm {
        this.createUid = categoryId
        return this
    }

    fun refresh() {
        // Skips while the full-screen first load is still running; otherwise clears the
        // presenter's tasks and reloads page 1.
        if (loadingHelper.isLoading)
            return
        mPresenter.taskClear()
        mPresenter.loadFans(true, 1, YouMiApplication.loginData!!.cmtyId ?: "")
    }

    fun toTop() {
        if (loadingHelper.isLoading)
            return
        pullView.swipeRecyclerView.scrollToPosition(0)
    }

    // On success the content view is shown and the pull state ends, with load-more allowed only if
    // moreEnable is true. On failure the full-screen error view is used only while the first load
    // is still showing; later failures just end the refresh or load-more in error.
    override fun pullResult(success: Boolean, isRefresh: Boolean, moreEnable: Boolean, message: String?) {
        if (success) {
            loadingHelper.showContentView()
            pullView.loadFinish(
                isRefresh,
                moreEnable
            )
        } else {
            if (loadingHelper.isLoading) {
                loadingHelper.showErrorView(message)
            } else {
                pullView.loadError(isRefresh)
            }
        }
    }

    // A refresh replaces the whole list; any other page is appended to it.
    override fun bindFans(isRefresh: Boolean, fans: List<Fans>?) {
        if (isRefresh) {
            adapter.resetNotify(fans)
        } else {
            adapter.addNotify(fans)
        }
    }

    inner class GoodsAdapter : BaseRecyclerAdapter<Fans>() {
        /**
         * Set each time row 0 is bound and read by every other row. For example, if the first
         * member's userId matches the logged-in id, every row shows btnMore; otherwise none do.
         */
        private var isManage: Boolean = false

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_concerned, parent, false)
            )
        }

        override fun onBindViewHolder(holder: RecyclerHolder, position: Int) {
            val bean = getItem(position)
            // The remove buttons show only when the first member is the logged-in user
            if (position == 0) {
                holder.itemView.btnMore.visibility =
                    if (bean?.userId == YouMiApplication.loginData?.id) View.VISIBLE else View.GONE
                isManage = (bean?.userId == YouMiApplication.loginData?.id)
            } else {
                holder.itemView.btnMore.visibility = if (isManage) View.VISIBLE else View.GONE
            }
            holder.itemView.tvName.text = bean?.name
            GlideApp.with(this@ConcernedManageFm).loadAvatar(
                bean?.headImg, holder.itemView.ivHeader
            )
            holder.itemView.tvTag1.text = "好物${bean?.goodsNum}"
            holder.itemView.tvTag2.text = "动态${bean?.dynamicNum}"
            holder.itemView.tvTag3.text = "求助${bean?.forHelpNum}"
            holder.itemView.btnMore.setOnClickListener {
                showRemoveMemberDialog(bean?.userId!!)
            }
            holder.itemView.setOnClickListener {
                // Tapping row 0 when it is the current user opens the user's own page; any other
                // row opens that member's details.
                if (position == 0 && bean?.userId == YouMiApplication.loginData?.id) {
                    MyPersonal.start(context)
                } else {
                    UserDetailsUi.start(context, bean?.userId)
                }
            }
        }
    }

    private fun showRemoveMemberDialog(removeId: String) {
        // The dialog needs a BaseUI host, so the fragment must sit in one; the lambda runs the
        // removal once the user confirms.
        RemovedCommunityFriendDialog(context as BaseUI) {
            mPresenter.removeCmtyMember(removeId)
        }.show()
    }

    // After the toast, page 1 is loaded again so the removed member leaves the list.
    override fun removeCmtyMemberSuccess(msg: String) {
        showToast(context, msg)
        mPresenter.loadFans(true, 1, YouMiApplication.loginData!!.cmtyId ?: "")
    }
}
