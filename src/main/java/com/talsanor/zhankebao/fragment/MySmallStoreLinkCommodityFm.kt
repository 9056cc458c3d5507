/*
 * Shows a two-column staggered grid of goods from which the user picks one to link to a small
 * store. The source of the list depends on `flag`: "1" loads the recommended list, "0" loads the
 * shop's goods, and any other value, including null, loads nearby goods by coordinates. The search
 * keyword is always read from the host `SmallStoreLinkGoodsUi`, so this fragment only works inside
 * that activity. Presenter results come back through `bindShopChooseCommodity` into
 * `BaseCommodityAdapter`. The adapter keeps one `selectBean`, shows it as a checked icon, and
 * opens a detail screen when a row is tapped.
 */
package com.talsanor.zhankebao.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.amap.LocationContract
import com.amap.LocationPresenter
import com.amap.api.location.AMapLocation
import com.base.library.setMultipleClick
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.GridDecoration
import com.base.library.expansion.appendColorText
import com.base.library.expansion.setSizeText
import com.base.library.fragment.BaseFm
import com.base.library.ui.BaseUI
import com.base.library.utils.DisplayUtil
import com.base.library.view.TabButton
import com.glide.GlideApp
import com.glide.loadAvatar
import com.glide.loadDefault
import com.glide.loadRound
import com.talsanor.zhankebao.contract.SmallShopChooseCommodityContract
import com.talsanor.zhankebao.presenter.SmallShopChooseCommodityPresenter
import com.talsanor.zhankebao.ui.ReleaseCommodityDetailsUI
import com.talsanor.zhankebao.ui.SmallStoreLinkGoodsUi
import com.shihang.pulltorefresh.PullRecyclerView
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.YouMiApplication
import com.selnotro.zhankebao.bean.BaseCommodity
import com.selnotro.zhankebao.config.formatPlatform
import com.selnotro.zhankebao.config.setPlatformStyle
import com.selnotro.zhankebao.enum_.PlatformSource
import com.selnotro.zhankebao.ui.activity.CommodityDetailsCpsUI
import com.selnotro.zhankebao.ui.activity.CommodityDetailsUI
import com.selnotro.zhankebao.ui.activity.LittleVideoUI
import kotlinx.android.synthetic.main.talsanor_fm_pager_pull.*

class MySmallStoreLinkCommodityFm : BaseFm(), SmallShopChooseCommodityContract.View, LocationContract.View {

    // Inflated layout that supplies `pullView` through the synthetic import; every view call below
    // goes through it.
    override val layout = R.layout.talsanor_fm_pager_pull

    // Created on first use, which is the `attachView` call in `initViews`, so that call must run
    // before any load.
    private val mPresenter: SmallShopChooseCommodityPresenter by lazy { SmallShopChooseCommodityPresenter() }
    private var keyWord: String? = null
    // Chooses the data source in the initial load, the paging listener, `toTop` and `toSearch`;
    // null falls to the nearby branch.
    private var flag: String? = null

    // Must be called before `initViews` runs, because `initViews` reads `flag` for the first load.
    // Returns this so it can be chained onto the constructor.
    fun setType(flag: String?): MySmallStoreLinkCommodityFm {
        this.flag = flag
        return this
    }


    // Ignores the tab change while a load is in progress. Otherwise it scrolls back to the first
    // item and shows the pull view's loading state; no presenter call is made here.
    override fun onSelect(index: Int, button: TabButton?) {
        if (pullView.isLoading) return
        pullView.swipeRecyclerView.scrollToPosition(0)
        pullView.showLoading()
    }

    // Sends its result to `onLocation`; `start` is given the context cast to `BaseUI`, so the host
    // must also be a `BaseUI`.
    private val locationPresenter by lazy { LocationPresenter() }
    override fun initViews() {
        // Both presenters are attached before the first load below, so their callbacks have a view
        // to reach.
        mPresenter.attachView(this)
        locationPresenter.attachView(this)
        pullView.setEmptyHint("该分类还没有商品呦~")
        // Sets 10dp of left padding and 2dp of right padding; together with the 6dp grid gaps this
        // spaces the two columns.
        val mPadding = DisplayUtil.dp2px(10f)
        pullView.swipeRecyclerView.setPadding(mPadding, 0, DisplayUtil.dp2px(2f), 0)
        pullView.swipeRecyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        pullView.swipeRecyclerView.addItemDecoration(
            GridDecoration().setSize(
                DisplayUtil.dp2px(6f),
                DisplayUtil.dp2px(6f)
            )
        )
        // The adapter is assigned before any load starts, because `bindShopChooseCommodity`
        // touches `adapter` and would throw on the uninitialised lateinit property.
        adapter = BaseCommodityAdapter()
        pullView.setAdapter(adapter)
        // As in the other pick lists: more pages load at the end, and there is no pull-down refresh.
        pullView.setPullEnable(false, true)
        // Called with the page to fetch. Each branch passes the keyword as it currently stands in
        // the host, so a changed search term applies to later pages too.
        pullView.setPullListener { isRefresh, page ->
            when (flag) {
                "1" -> {
                    // "jx" is passed through unchanged as the first argument of the recommend
                    // request.
                    mPresenter.loadShopChooseRecommend("jx", isRefresh, page, (context as SmallStoreLinkGoodsUi).keyWord)
                }
                "0" -> {
                    mPresenter.loadShopChooseCommodity(isRefresh, page, (context as SmallStoreLinkGoodsUi).keyWord)
                }
                else -> {
                    // Paging the nearby list reads the location stored on YouMiApplication, not
                    // the one passed to onLocation; without one, it locates first.
                    if (YouMiApplication.aMapLocation == null) locationPresenter.start(context as BaseUI)
                    else mPresenter.loadShopNearChooseCommodity(isRefresh, page, YouMiApplication.aMapLocation!!.latitude.toString(), YouMiApplication.aMapLocation!!.longitude.toString(), (context as SmallStoreLinkGoodsUi).keyWord)
                }
            }
        }
        // First load, always page 1 as a refresh, so the adapter's contents are replaced rather
        // than appended to.
        when (flag) {
            "1" -> {
                mPresenter.loadShopChooseRecommend("jx", true, 1, (context as SmallStoreLinkGoodsUi).keyWord)
            }
            "0" -> {
                mPresenter.loadShopChooseCommodity(true, 1, (context as SmallStoreLinkGoodsUi).keyWord)
            }
            else -> {
                // Nearby goods need a location; without one, locate first and load in onLocation
                if (YouMiApplication.aMapLocation == null) locationPresenter.start(context as BaseUI)
                else mPresenter.loadShopNearChooseCommodity(true, 1, YouMiApplication.aMapLocation!!.latitude.toString(), YouMiApplication.aMapLocation!!.longitude.toString(), (context as SmallStoreLinkGoodsUi).keyWord)
            }
        }
    }

    // Hands the base fragment the pull view it drives.
    override fun getPullView(): PullRecyclerView? = pullView

    // Reloads page 1 of the current source with the host's keyword after scrolling to the top. It
    // does nothing while a load is running, so requests do not overlap.
    fun toTop() {
        if (pullView.isLoading) return
        pullView.swipeRecyclerView.scrollToPosition(0)
        when (flag) {
            "1" -> {
                mPresenter.loadShopChooseRecommend("jx", true, 1, (context as SmallStoreLinkGoodsUi).keyWord)
            }
            "0" -> {
                mPresenter.loadShopChooseCommodity(true, 1, (context as SmallStoreLinkGoodsUi).keyWord)
            }
            else -> {
                if (YouMiApplication.aMapLocation == null) locationPresenter.start(context as BaseUI)
                else mPresenter.loadShopNearChooseCommodity(true, 1, YouMiApplication.aMapLocation!!.latitude.toString(), YouMiApplication.aMapLocation!!.longitude.toString(), (context as SmallStoreLinkGoodsUi).keyWord)
            }
        }
    }

    // Does the same steps as `toTop`; it is the entry point used when the search keyword changes.
    fun toSearch() {
        if (pullView.isLoading) return
        pullView.swipeRecyclerView.scrollToPosition(0)
        when (flag) {
            "1" -> {
                mPresenter.loadShopChooseRecommend("jx", true, 1, (context as SmallStoreLinkGoodsUi).keyWord)
            }
            "0" -> {
                mPresenter.loadShopChooseCommodity(true, 1, (context as SmallStoreLinkGoodsUi).keyWord)
            }
            else -> {
                if (YouMiApplication.aMapLocation == null) locationPresenter.start(context as BaseUI)
                else mPresenter.loadShopNearChooseCommodity(true, 1, YouMiApplication.aMapLocation!!.latitude.toString(), YouMiApplication.aMapLocation!!.longitude.toString(), (context as SmallStoreLinkGoodsUi).keyWord)
            }
        }
    }

    // A refresh replaces the adapter's list (for example page 1 from `toSearch`), and any later
    // page is appended to it. The presenter's `isRefresh` flag decides which.
    override fun bindShopChooseCommodity(isRefresh: Boolean, data: MutableList<BaseCommodity>?) {
        if (isRefresh) {
            adapter.resetNotify(data)
        } else {
            adapter.addNotify(data)
        }
    }

    // A fix loads the nearby list with the coordinates handed back here; a failure shows the
    // list's error, whose retry locates again.
    override fun onLocation(isSuccess: Boolean, message: String?, location: AMapLocation) {
        // Always loads page 1 as a refresh, so a location that arrives late replaces whatever the
        // list showed before.
        if (isSuccess) mPresenter.loadShopNearChooseCommodity(true, 1, location.latitude.toString(), location.longitude.toString(), (context as SmallStoreLinkGoodsUi).keyWord)
        else pullView.loadError(true)
    }


    // Set only from `initViews`; reading it earlier throws `UninitializedPropertyAccessException`.
    lateinit var adapter: BaseCommodityAdapter
        private set

    // Inner class so the bind code can reach the fragment for Glide and for `context`.
    inner class BaseCommodityAdapter : BaseRecyclerAdapter<BaseCommodity>() {

        /**
         * The single chosen item, compared with `==` in every bind. Setting a new one unchecks the
         * previous row on the next full rebind.
         */
        var selectBean: BaseCommodity? = null

        override fun getItemViewType(position: Int): Int {
            // Uses the item's `layoutType` as the view type, so "1", "2" and "3" pick the three
            // layouts below. A null list or a null `layoutType` makes the `!!` throw.
            return datas?.get(position)?.layoutType!!.toInt()
        }

        override fun resetNotify(resetBeans: List<BaseCommodity>?) {
            super.resetNotify(resetBeans)
        }

        /**
         * The check icon's drawable is set once when the holder is created. Its checked look comes
         * from `isSelected` in `onBindViewHolder`.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val holder: RecyclerHolder
            when (viewType) {
                1 -> {
                    holder = RecyclerHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_choice_commodity, parent, false))
                    holder.itemView.findViewById<ImageView>(R.id.ivShare).setImageResource(R.drawable.check_circle)
                }
                2 -> {
                    holder = RecyclerHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_per_goods, parent, false))
                    holder.itemView.findViewById<ImageView>(R.id.ivShop).setImageResource(R.drawable.check_circle)
                }
                3 -> {
                    holder = RecyclerHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_edit_life_video, parent, false))
                    holder.itemView.findViewById<ImageView>(R.id.ivShop).setImageResource(R.drawable.check_circle)
                }
                else -> {
                    // Any unknown type reuses the video layout. `onBindViewHolder` has no branch
                    // for it, so only the base binding runs.
                    holder = RecyclerHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_edit_life_video, parent, false))
                    holder.itemView.findViewById<ImageView>(R.id.ivShop).setImageResource(R.drawable.check_circle)
                }
            }
            return holder
        }

        /**
         * Each branch sets every view it uses on every bind, because holders are recycled between
         * items.
         */
        override fun onBindViewHolder(holder: RecyclerHolder, bean: BaseCommodity) {
            super.onBindViewHolder(holder, bean)
            when (holder.itemViewType) {
                1 -> {
                    holder.itemView.findViewById<ImageView>(R.id.ivShare).isSelected = selectBean == bean
                    // The name is cleared first so the platform branch below builds its text from
                    // an empty view, not from a recycled row's text.
                    holder.itemView.findViewById<TextView>(R.id.tvChoiceName).text = ""
                    holder.itemView.findViewById<TextView>(R.id.tvPrice)
                        .setSizeText("¥" + bean.price, "¥", R.dimen.sp12)
                    GlideApp.with(holder.itemView).loadDefault(bean.photo, holder.itemView.findViewById(R.id.ivCommodity))
                    val platform = bean.source.formatPlatform(bean.self)
                    // The label shows only for goods from the YouMi source with `self` set.
                    // INVISIBLE, not GONE, keeps its space so rows line up.
                    if (bean.source == PlatformSource.YouMi.code) {
                        holder.itemView.findViewById<TextView>(R.id.tvCommodityLabel).visibility = if (bean.self) View.VISIBLE else View.INVISIBLE
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.tvCommodityLabel).visibility = View.INVISIBLE
                    }
                    holder.itemView.findViewById<TextView>(R.id.tvPlatform).setPlatformStyle(platform)
                    // With a platform of, say, "X", `tvPlatform` shows " X " and the name becomes
                    // " X " in colour followed by the name. With no platform, the plain name is
                    // shown.
                    if (platform.isNullOrEmpty()) {
                        holder.itemView.findViewById<TextView>(R.id.tvPlatform).text = ""
                        holder.itemView.findViewById<TextView>(R.id.tvChoiceName).text = bean.name
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.tvPlatform).text = " $platform "
                        holder.itemView.findViewById<TextView>(R.id.tvChoiceName)
                            .appendColorText(" $platform ", 0)
                            .append(bean.name)
                    }

                    // Picking an item rebinds the whole list, so exactly one row shows as checked.
                    holder.itemView.findViewById<ImageView>(R.id.ivShare).setMultipleClick {
                        selectBean = bean
                        notifyDataSetChanged()
                    }
                    holder.itemView.setMultipleClick {
                        // Routes by source: YouMi goods open `CommodityDetailsUI`, YouShe goods
                        // open `ReleaseCommodityDetailsUI`, and every other source opens the CPS
                        // detail screen.
                        when (bean.source) {
                            PlatformSource.YouMi.code -> {
                                CommodityDetailsUI.startUI(it.context, bean.id)
                            }
                            PlatformSource.YouShe.code -> {
                                ReleaseCommodityDetailsUI.startUI(it.context, bean.id)
                            }
                            else -> {
                                CommodityDetailsCpsUI.startUI(it.context, bean.id)
                            }
                        }
                    }
                }
                2 -> {
                    holder.itemView.findViewById<ImageView>(R.id.ivShop).isSelected = selectBean == bean
                    // Glide is bound to the fragment's lifecycle, and the cover image gets 5f
                    // rounded corners.
                    GlideApp.with(this@MySmallStoreLinkCommodityFm)
                        .loadRound(bean.photo, holder.itemView.findViewById(R.id.ivImage), 5f)
                    GlideApp.with(this@MySmallStoreLinkCommodityFm)
                        .loadAvatar(bean.headimgUrl, holder.itemView.findViewById(R.id.ivAvatar))
                    holder.setText(R.id.tvTitle, bean.title)
                    holder.setText(R.id.tvCommodityName, bean.userName)
                    // Set on every bind because it is a recycled view, as is the selected state
                    // above.
                    holder.itemView.findViewById<ImageView>(R.id.ivShop).visibility = View.VISIBLE
                    holder.itemView.setOnClickListener {
                        // Casts the fragment's context to `BaseUI` here, while the other branches
                        // use the clicked view's context.
                        ReleaseCommodityDetailsUI.startUI(context as BaseUI, bean.id)
                    }
                    holder.itemView.findViewById<ImageView>(R.id.ivShop).setMultipleClick {
                        selectBean = bean
                        notifyDataSetChanged()
                    }
                }
                3 -> {
                    holder.itemView.findViewById<ImageView>(R.id.ivShop).isSelected = selectBean == bean
                    holder.itemView.setOnClickListener {
                        LittleVideoUI.startUI(it.context, bean.id)
                    }
                    // A stock of 0 shows the out-of-stock image and its background; any other
                    // value, including a negative one, hides both.
                    holder.itemView.findViewById<ImageView>(R.id.ivNotStock).visibility = if (bean.stock != 0) View.GONE else View.VISIBLE
                    holder.itemView.findViewById<ImageView>(R.id.ivNotStockBg).visibility = if (bean.stock != 0) View.GONE else View.VISIBLE
                    holder.setText(R.id.tvTitle, bean.title)
                    holder.setText(R.id.tvCommodityName, bean.userName)
                    GlideApp.with(this@MySmallStoreLinkCommodityFm)
                        .loadRound(bean.photo, holder.itemView.findViewById(R.id.ivVideo), 5f)
                    GlideApp.with(this@MySmallStoreLinkCommodityFm)
                        .loadAvatar(bean.headimgUrl, holder.itemView.findViewById(R.id.ivAvatar))
                    holder.itemView.findViewById<ImageView>(R.id.ivShop).visibility = View.VISIBLE
                    holder.itemView.findViewById<ImageView>(R.id.ivShop).setMultipleClick {
                        selectBean = bean
                        notifyDataSetChanged()
                    }
                }
            }
        }
    }
}
