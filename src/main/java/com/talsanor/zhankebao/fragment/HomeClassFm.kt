/*
 * Shows a two-pane category browser: a left list of top-level categories and a right list of the
 * selected item's sub-categories, where each sub-category row holds a three-column grid of its own
 * children. initViews attaches the presenter, builds both lists and requests top-level categories;
 * results arrive in bindCategories keyed by parent id. Whenever the first list's selection is set,
 * by reset or by tap, its callback starts loading that item's children. bindCategories drops child
 * results whose parent is no longer selected. Tapping a grid item switches the host activity's tab
 * based on the first list's selected position.
 */
package com.talsanor.zhankebao.fragment

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.GridDecoration
import com.base.library.fragment.BaseFm
import com.base.library.setMultipleClick
import com.base.library.view.TabButton
import com.bigkoo.convenientbanner.ConvenientBanner
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator
import com.bigkoo.convenientbanner.holder.Holder
import com.classic.common.MultipleStatusView
import com.glide.GlideApp
import com.glide.loadDefault
import com.shihang.pulltorefresh.PullRecyclerView
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.bean.Banner
import com.selnotro.zhankebao.bean.Category
import com.selnotro.zhankebao.callback.BannerCallback
import com.selnotro.zhankebao.config.bannerClick
import com.selnotro.zhankebao.mvp.contract.CategoryContract
import com.selnotro.zhankebao.mvp.presenter.CategoryPresenter
import com.selnotro.zhankebao.ui.activity.HomeUI
import com.selnotro.zhankebao.ui.activity.SearchUI
import com.selnotro.zhankebao.ui.adapter.YouMiBannerAdapter
import kotlinx.android.synthetic.main.fm_home_class.*
import kotlinx.android.synthetic.main.item_category1.view.*
import kotlinx.android.synthetic.main.item_category2.view.*
import kotlinx.android.synthetic.main.item_category3.view.*

class HomeClassFm : BaseFm(), CategoryContract.View {
    override val layout: Int = R.layout.fm_home_class

    private var bannerAdapter: YouMiBannerAdapter? = null
    // Created lazily on first use, which is the attachView call at the start of initViews.
    private val mPresenter by lazy {
        CategoryPresenter()
    }
    private var headerView: View? = null
    private var bannerView: ConvenientBanner<Banner>? = null
    // Both adapters are assigned in initViews; bindCategories or any click before that would throw
    // UninitializedPropertyAccessException.
    private lateinit var cateAdapter1: CategoryAdapter1
    private lateinit var cateAdapter2: CategoryAdapter2

    // Reapplies the night-mode status each time this tab is selected.
    override fun onSelect(index: Int, button: TabButton?) {
        setNightStatus()
    }

    override fun initViews() {
        mPresenter.attachView(this)
        initMarginStatusBarHeight(titleLayout)

        btnSearch.setMultipleClick {
            SearchUI.startUI(context!!, null, 4, false)
        }

        rvCategory1.setEmptyHint("还没有分类哟")
        rvCategory1.swipeRecyclerView.layoutManager = LinearLayoutManager(context)
        rvCategory1.setOnViewStatusChangeListener(object : MultipleStatusView.OnViewStatusChangeListener {
            override fun onChange(oldStatus: Int, newStatus: Int) {
                // the sub-category list is only shown while the first list shows its content
                if (newStatus == MultipleStatusView.STATUS_CONTENT) {
                    rvCategory2.visibility = View.VISIBLE
                } else {
                    rvCategory2.visibility = View.GONE
                }
            }
        })
        cateAdapter1 = CategoryAdapter1 {
            if (it != null) {
                // Loading is shown before the request so that bindCategories can tell, through
                // isLoading, that this list still waits for a result.
                rvCategory2.showLoading()
                mPresenter.loadCategories(it.id)
            } else {
                // A null selection means the first list came back empty, so the second list is
                // cleared instead of loaded.
                cateAdapter2.resetNotify(null)
            }
        }
        rvCategory1.setAdapter(cateAdapter1)

        rvCategory2.setEmptyHint("还没有分类哟")
        rvCategory2.swipeRecyclerView.layoutManager = LinearLayoutManager(context)
        cateAdapter2 = CategoryAdapter2()
        rvCategory2.setAdapter(cateAdapter2)
        // No parent id is passed, so this request asks for the top-level categories.
        rvCategory1.showLoading()
        mPresenter.loadCategories()
    }

    // A null parentId means top-level categories; any other id means children of a first-list
    // item, shown only while that item is still the selection. The first list finishes on its own
    // result, the second on its own (the first result starts it loading).
    override fun bindCategories(parentId: String?, categories: List<Category>?) {
        if (parentId == null) {
            cateAdapter1.resetNotify(categories, null)
        } else if (parentId == cateAdapter1.selectBean?.id) {
            cateAdapter2.resetNotify(categories)
        }
        // A top-level result ends the first list's loading; resetNotify has already started the
        // child request for the new selection.
        if (rvCategory1.isLoading) {
            rvCategory1.loadFinish(true, false)
        }
        // Example: the user taps A and then B; when A's children arrive, A is no longer selected,
        // so the second list stays loading and unchanged until B's result.
        if (parentId != null && parentId == cateAdapter1.selectBean?.id && rvCategory2.isLoading) {
            rvCategory2.loadFinish(true, false)
        }
    }

    inner class CategoryAdapter1(val onCategoryChange: (Category?) -> Unit) : BaseRecyclerAdapter<Category>() {
        /**
         * Set only by taps; resetNotify leaves it unchanged, so after a reset it can point at a
         * different item than selectBean.
         */
        var selectPosition: Int = 0
        var selectBean: Category? = null

        /**
         * With [A, B] and a null selectId, A is selected. If selectId matches no item, the
         * previous selectBean is kept. The callback runs every time, so each reset reloads the
         * children.
         */
        fun resetNotify(resetBeans: List<Category>?, selectId: String?) {
            if (resetBeans.isNullOrEmpty()) {
                selectBean = null
            } else if (selectId.isNullOrEmpty()) {
                selectBean = resetBeans[0]
            } else {
                for (category in resetBeans) {
                    if (category.id == selectId) {
                        selectBean = category
                        break
                    }
                }
            }
            super.resetNotify(resetBeans)
            onCategoryChange(selectBean)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_category1, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            val category = getItem(position)!!
            holder.itemView.tvCategory1.text = category.name
            // The highlight depends on Category equality as defined by that class.
            if (selectBean == category) {
                holder.itemView.setBackgroundColor(Color.WHITE)
                holder.itemView.ivIndicator.visibility = View.VISIBLE
            } else {
                holder.itemView.setBackgroundColor(Color.TRANSPARENT)
                holder.itemView.ivIndicator.visibility = View.GONE
            }
            // Tapping the item that is already selected does nothing; any other tap redraws the
            // whole list to move the highlight, then loads the new children.
            holder.itemView.setMultipleClick {
                if (selectBean != category) {
                    // The position captured when this row was bound.
                    selectPosition = position
                    selectBean = category
                    notifyDataSetChanged()
                    onCategoryChange(selectBean)
                }
            }
        }
    }


    private inner class CategoryAdapter2 : BaseRecyclerAdapter<Category>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val inflate = LayoutInflater.from(parent.context).inflate(R.layout.item_category2, parent, false)
            // Each row gets its own three-column grid and CategoryAdapter3, built once per view
            // holder and reused across rebinds.
            inflate.rvCategory3.layoutManager = GridLayoutManager(parent.context, 3)
            // With nested scrolling off, the inner grid scrolls together with the outer list.
            inflate.rvCategory3.isNestedScrollingEnabled = false
            inflate.rvCategory3.addItemDecoration(GridDecoration().setSizeDp(0f, 18f))
            inflate.rvCategory3.adapter = CategoryAdapter3()
            return RecyclerHolder(inflate)
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: Category) {
            // Rebinding a recycled row replaces the nested grid's items with this bean's children.
            holder.itemView.tvCategory2.text = bean.name
            (holder.itemView.rvCategory3.adapter as CategoryAdapter3).resetNotify(bean.children)
        }
    }

    inner class CategoryAdapter3 : BaseRecyclerAdapter<Category>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_category3, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerHolder, bean: Category) {
            // Loads the logo into the row's image through Glide's default request setup.
            GlideApp.with(holder.itemView).loadDefault(bean.logo, holder.itemView.ivCategory)
            holder.itemView.tvCategory3.text = bean.name
            // Requires the fragment to be hosted by HomeUI. The index is the first list's
            // selectPosition plus one, so a selection at position 1 gives tab index 2.
            holder.itemView.setOnClickListener {
                (context as HomeUI).setTabLayoutIndex1(cateAdapter1.selectPosition + 1)
            }
        }
    }
}
