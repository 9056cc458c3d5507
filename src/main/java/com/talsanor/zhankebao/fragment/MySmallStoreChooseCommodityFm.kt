/*
 * Shows one tab of a goods-picking screen as a two-column staggered grid and lets the user tick
 * items for the hosting SmallStoreChooseGoodsUi. The flag set through setType decides which
 * presenter call fills the list: the recommended call with "jx", the full list, or a nearby list.
 * The nearby list needs a latitude and longitude, taken from the cached
 * YouMiApplication.aMapLocation or from LocationPresenter through onLocation. Presenter results
 * arrive in bindShopChooseCommodity, which replaces or appends adapter data. Ticks live in
 * selectBeanList, which the fragment and its inner adapter share, and each tick made in the grid
 * is also reported to the activity; the context must be a SmallStoreChooseGoodsUi, since every
 * load reads its keyWord through a cast.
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
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.GridDecoration
import com.base.library.expansion.appendColorText
import com.base.library.expansion.setSizeText
import com.base.library.fragment.BaseFm
import com.base.library.setMultipleClick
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
import com.talsanor.zhankebao.ui.SmallStoreChooseGoodsUi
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

class MySmallStoreChooseCommodityFm: BaseFm(), SmallShopChooseCommodityContract.View, LocationContract.View {

    // Inflated layout; the synthetic pullView used throughout comes from it.
    override val layout = R.layout.talsanor_fm_pager_pull

    // Created on first use; initViews attaches this fragment as its view, so results come back
    // through bindShopChooseCommodity.
    private val mPresenter: SmallShopChooseCommodityPresenter by lazy { SmallShopChooseCommodityPresenter() }
    // Only started for the nearby branch when no location is cached; its result arrives in
    // onLocation.
    private val locationPresenter: LocationPresenter by lazy { LocationPresenter() }
    // Read at each load: "1" and "0" pick the two fixed lists, and any other value, null included,
    // takes the nearby branch.
    private var flag: String? = null
    //                "0"-->全部的,"1"-->精选的
    private lateinit var adapter: BaseCommodityAdapter
    // Beans ticked in this tab; contains and remove rely on BaseCommodity equality, and the
    // adapter reads this list at every bind to set each check icon's selected state.
    private var selectBeanList = mutableListOf<BaseCommodity>()
    private var keyWord: String? = null
    // Returns this so it can be chained when the fragment is built; it must run before initViews,
    // which reads flag for the first load.
    fun setType(flag: String?): MySmallStoreChooseCommodityFm {
        this.flag = flag
        return this
    }

    // A tab switch while a load is running is ignored; otherwise the grid goes back to its first
    // item and pullView.showLoading handles the reload.
    override fun onSelect(index: Int, button: TabButton?) {
        if (pullView.isLoading) return
        pullView.swipeRecyclerView.scrollToPosition(0)
        pullView.showLoading()
    }

    override fun initViews() {
        // Both presenters are attached before any request below, so that their callbacks have a
        // view to reach.
        mPresenter.attachView(this)
        locationPresenter.attachView(this)
        pullView.setEmptyHint("该分类还没有商品呦~")
        // Ten dp on the left and two on the right, plus a six dp GridDecoration between cells, set
        // the spacing of the two columns.
        val padding = DisplayUtil.dp2px(10f)
        pullView.swipeRecyclerView.setPadding(padding, 0, DisplayUtil.dp2px(2f), 0)
        pullView.swipeRecyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        pullView.swipeRecyclerView.addItemDecoration((GridDecoration()).setSize(DisplayUtil.dp2px(6f),DisplayUtil.dp2px(6f)))
        adapter = BaseCommodityAdapter()
        pullView.setAdapter(adapter)
        pullView.setPullEnable(false,true)
        // For the nearby branch, a request made before any location is cached locates first.
        pullView.setPullListener { refresh, page ->
            when (flag) {
                    "1" ->mPresenter.loadShopChooseRecommend("jx", refresh, page, (context as SmallStoreChooseGoodsUi).keyWord)
                    "0" ->mPresenter.loadShopChooseCommodity(refresh, page, (context as SmallStoreChooseGoodsUi).keyWord)
                    else ->if (YouMiApplication.aMapLocation == null) locationPresenter.start(context as BaseUI)
                    else mPresenter.loadShopNearChooseCommodity(refresh, page, YouMiApplication.aMapLocation!!.latitude.toString(), YouMiApplication.aMapLocation!!.longitude.toString(),(context as SmallStoreChooseGoodsUi).keyWord)
                }
        }
        // First load: page 1 as a refresh, with the keyword the activity holds at this moment.
        when (flag) {
            "1" ->mPresenter.loadShopChooseRecommend("jx",true,1,(context as SmallStoreChooseGoodsUi).keyWord)
            "0" ->mPresenter.loadShopChooseCommodity(true,1,(context as SmallStoreChooseGoodsUi).keyWord)
            else ->{
                if (YouMiApplication.aMapLocation == null) {
                    locationPresenter.start(context as BaseUI)
                } else {
                    mPresenter.loadShopNearChooseCommodity(true,1,YouMiApplication.aMapLocation!!.latitude.toString(), YouMiApplication.aMapLocation!!.longitude.toString(),(context as SmallStoreChooseGoodsUi).keyWord)
                }
            }
        }
    }

    // Unticks every item in this tab and redraws so each check icon turns off; the activity is not
    // told.
    fun clearSelectGoods() {
        selectBeanList.clear()
        adapter.notifyDataSetChanged()
    }

    // The old list is emptied and then replaced by the caller's own list object, so later ticks in
    // this tab change that same list.
    fun setSelectGoods(datas: MutableList<BaseCommodity>) {
        selectBeanList.clear()
        selectBeanList = datas
        adapter.notifyDataSetChanged()
    }
    // Toggles one bean, adding it when absent and removing it when present, then redraws the grid;
    // unlike the adapter's click handlers, this does not call back to the activity.
    fun setSelectGoods(bean:BaseCommodity) {
        if(!selectBeanList.contains(bean)){
            selectBeanList.add(bean)
        }else{
            selectBeanList.remove(bean)
        }
        adapter.notifyDataSetChanged()
    }

    // Exposes the synthetic pullView through the contract.
    override fun getPullView(): PullRecyclerView? {
        return pullView
    }

    // Returns to the first item and reloads page 1 as a refresh in the branch chosen by flag; does
    // nothing while a load is in progress.
    fun toTop() {
        if (pullView.isLoading) return
        pullView.swipeRecyclerView.scrollToPosition(0)
        when (flag) {
            "1" ->mPresenter.loadShopChooseRecommend("jx",true,1,(context as SmallStoreChooseGoodsUi).keyWord)
            "0" ->mPresenter.loadShopChooseCommodity(true,1,(context as SmallStoreChooseGoodsUi).keyWord)
            else ->{
                if (YouMiApplication.aMapLocation == null) {
                    locationPresenter.start(context as BaseUI)
                } else {
                    mPresenter.loadShopNearChooseCommodity(true,1,YouMiApplication.aMapLocation!!.latitude.toString(), YouMiApplication.aMapLocation!!.longitude.toString(),(context as SmallStoreChooseGoodsUi).keyWord)
                }
            }
        }
    }

    // Same steps as toTop; the keyword is read from the activity at call time, so a term set there
    // before this call is the one sent.
    fun toSearch() {
        if (pullView.isLoading) return
        pullView.swipeRecyclerView.scrollToPosition(0)
        when (flag) {
            "1" ->mPresenter.loadShopChooseRecommend("jx",true,1,(context as SmallStoreChooseGoodsUi).keyWord)
            "0" ->mPresenter.loadShopChooseCommodity(true,1,(context as SmallStoreChooseGoodsUi).keyWord)
            else ->{
                if (YouMiApplication.aMapLocation == null) {
                    locationPresenter.start(context as BaseUI)
                } else {
                    mPresenter.loadShopNearChooseCommodity(true,1,YouMiApplication.aMapLocation!!.latitude.toString(), YouMiApplication.aMapLocation!!.longitude.toString(),(context as SmallStoreChooseGoodsUi).keyWord)
                }
            }
        }
    }
    // A refresh first asks the activity to clear its picks and then resets the adapter, whose
    // resetNotify also empties selectBeanList; a later page is appended and keeps the current
    // ticks. A null data list is passed on to the adapter as is.
    override fun bindShopChooseCommodity(isRefresh: Boolean, data: MutableList<BaseCommodity>?) {
        if(isRefresh){
            (context as SmallStoreChooseGoodsUi).clearSelectGoods()
            adapter.resetNotify(data)
        }else{
            adapter.addNotify(data)
        }
    }

    // A fix loads page 1 with the location passed in; a failure shows the list's error.
    override fun onLocation(isSuccess: Boolean, message: String?, location: AMapLocation) {
        // The result always loads page 1 as a refresh, so a load-more request for, say, page 3
        // made with no cached location ends up reloading the first page.
        if (isSuccess) mPresenter.loadShopNearChooseCommodity(true,1, location.latitude.toString(), location.longitude.toString(),(context as SmallStoreChooseGoodsUi).keyWord)
        else pullView.loadError(true)
    }

    // Binds beans to one of three cell layouts chosen by layoutType and keeps their check icons in
    // step with selectBeanList.
    inner class BaseCommodityAdapter : BaseRecyclerAdapter<BaseCommodity>() {

        override fun getItemViewType(position: Int): Int {
            // layoutType must be set on every bean, or the !! throws; a bean whose layoutType
            // converts to 2 gets the item_per_goods cell.
            return datas?.get(position)?.layoutType!!.toInt()
        }
        override fun resetNotify(resetBeans: List<BaseCommodity>?) {
            // Clearing ticks before new data comes in keeps beans from an earlier load from
            // showing as selected after a refresh.
            selectBeanList.clear()
            super.resetNotify(resetBeans)
        }

        /**
         * Type 1 uses the store commodity cell with ivShare as its check icon, type 2 the
         * per-goods cell, and type 3 and any other value the life video cell, each with ivShop;
         * the check_circle image is set once per holder and only its selected state changes on
         * bind.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val holder:RecyclerHolder
            when(viewType){
                1->{
                    holder = RecyclerHolder(
                        LayoutInflater.from(parent.context).inflate(
                            R.layout.item_small_store_commodity,parent,false)
                    )
                    holder.itemView.findViewById<ImageView>(R.id.ivShare).setImageResource(R.drawable.check_circle)
                }
                2-> {
                    holder = RecyclerHolder(
                        LayoutInflater.from(parent.context).inflate(
                            R.layout.item_per_goods,parent,false)
                    )
                    holder.itemView.findViewById<ImageView>(R.id.ivShop).setImageResource(R.drawable.check_circle)
                }
                3-> {
                    holder = RecyclerHolder(
                        LayoutInflater.from(parent.context).inflate(
                            R.layout.item_edit_life_video,parent,false)
                    )
                    holder.itemView.findViewById<ImageView>(R.id.ivShop).setImageResource(R.drawable.check_circle)
                }
                else->
                {
                    holder = RecyclerHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_edit_life_video,parent,false))
                    holder.itemView.findViewById<ImageView>(R.id.ivShop).setImageResource(R.drawable.check_circle)
                }
            }
            return holder
        }
        override fun onBindViewHolder(holder: RecyclerHolder, bean: BaseCommodity) {
            super.onBindViewHolder(holder, bean)
            // Types outside 1 to 3 get only the base binding, since no branch below matches them.
            when(holder.itemViewType) {
                1->{
                    holder.itemView.findViewById<ImageView>(R.id.ivShare).isSelected = selectBeanList.contains(bean)
                    // Cleared first because the text below is built by appending, and a recycled
                    // holder would otherwise keep the previous bean's text.
                    holder.itemView.findViewById<TextView>(R.id.tvChoiceName).text = ""
                    // For a price of 9.9 the text is "¥9.9", with the "¥" part and a 12sp
                    // dimension passed to setSizeText.
                    holder.itemView.findViewById<TextView>(R.id.tvPrice).setSizeText("¥${bean.price}","¥",R.dimen.sp12)
                    GlideApp.with(holder.itemView).loadDefault(bean.photo, holder.itemView.findViewById(R.id.ivCommodity))
                    val platform = bean.source.formatPlatform(bean.self)
                    // The label shows only for YouMi goods whose self is true; INVISIBLE keeps its
                    // space so cells line up.
                    if (bean.source == PlatformSource.YouMi.code) {
                        holder.itemView.findViewById<TextView>(R.id.tvCommodityLabel).visibility = if (bean.self) View.VISIBLE else View.INVISIBLE
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.tvCommodityLabel).visibility = View.INVISIBLE
                    }
                    holder.itemView.findViewById<TextView>(R.id.tvPlatform).setPlatformStyle(platform)
                    // With no platform text the name stands alone; otherwise the platform is
                    // padded with a space on each side and placed before the name.
                    if (platform.isNullOrEmpty()) {
                        holder.itemView.findViewById<TextView>(R.id.tvPlatform).text = ""
                        holder.itemView.findViewById<TextView>(R.id.tvChoiceName).text = bean.name
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.tvPlatform).text = " $platform "
                        holder.itemView.findViewById<TextView>(R.id.tvChoiceName).appendColorText(" $platform ", 0).append(bean.name)
                    }
                    // A tick toggles the bean here and then reports it to the activity with
                    // addSelectGoods in both directions, so the activity gets every change;
                    // notifyDataSetChanged then rebinds all cells.
                    holder.itemView.findViewById<ImageView>(R.id.ivShare).setMultipleClick {
                        if(selectBeanList.contains(bean)){
                            selectBeanList.remove(bean)
                        }else{
                            selectBeanList.add(bean)
                        }
                        (context as SmallStoreChooseGoodsUi).addSelectGoods(bean)
                        notifyDataSetChanged()
                    }
                    holder.itemView.setMultipleClick {
                        // YouMi goods open CommodityDetailsUI, YouShe goods
                        // ReleaseCommodityDetailsUI, and any other source CommodityDetailsCpsUI,
                        // each given the bean id.
                        when (bean.source) {
                            PlatformSource.YouMi.code -> CommodityDetailsUI.startUI(it.context, bean.id)
                            PlatformSource.YouShe.code -> ReleaseCommodityDetailsUI.startUI(it.context, bean.id)
                            else -> CommodityDetailsCpsUI.startUI(it.context, bean.id)
                        }
                    }
                }
                2->{
                    holder.itemView.findViewById<ImageView>(R.id.ivShop).isSelected = selectBeanList.contains(bean)
                    // Glide requests made with the fragment follow the fragment's lifecycle rather
                    // than the item view's.
                    GlideApp.with(this@MySmallStoreChooseCommodityFm)
                        .loadRound(bean.photo, holder.itemView.findViewById(R.id.ivImage), 5f)
                    GlideApp.with(this@MySmallStoreChooseCommodityFm)
                        .loadAvatar(bean.headimgUrl, holder.itemView.findViewById(R.id.ivAvatar))
                    holder.setText(R.id.tvTitle, bean.title)
                    holder.setText(R.id.tvName, bean.userName)
                    holder.itemView.findViewById<ImageView>(R.id.ivShop).visibility = View.VISIBLE
                    // This cell opens ReleaseCommodityDetailsUI whatever the bean's source,
                    // through a plain click listener.
                    holder.itemView.setOnClickListener {
                        ReleaseCommodityDetailsUI.startUI((context as BaseUI), bean.id)
                    }
                    holder.itemView.findViewById<ImageView>(R.id.ivShop).setMultipleClick {
                        if(selectBeanList.contains(bean)){
                            selectBeanList.remove(bean)
                        }else{
                            selectBeanList.add(bean)
                        }
                        (context as SmallStoreChooseGoodsUi).addSelectGoods(bean)
                        notifyDataSetChanged()
                    }
                }
                3-> {
                    holder.itemView.findViewById<ImageView>(R.id.ivShop).isSelected = selectBeanList.contains(bean)
                    holder.itemView.setOnClickListener {
                        LittleVideoUI.startUI(it.context,bean.id)
                    }
                    // A stock of exactly 0 shows both sold-out views; any other value removes them
                    // from the layout with GONE.
                    holder.itemView.findViewById<ImageView>(R.id.ivNotStock).visibility = if (bean.stock == 0) View.VISIBLE else View.GONE
                    holder.itemView.findViewById<ImageView>(R.id.ivNotStockBg).visibility = if (bean.stock == 0) View.VISIBLE else View.GONE
                    holder.setText(R.id.tvTitle,bean.title)
                    holder.setText(R.id.tvName,bean.userName)
                    GlideApp.with(this@MySmallStoreChooseCommodityFm).loadRound(bean.photo,holder.itemView.findViewById(R.id.ivVideo),5f)
                    GlideApp.with(this@MySmallStoreChooseCommodityFm).loadAvatar(bean.headimgUrl,holder.itemView.findViewById(R.id.ivAvatar))
                    holder.itemView.findViewById<ImageView>(R.id.ivShop).visibility = View.VISIBLE
                    holder.itemView.findViewById<ImageView>(R.id.ivShop).setMultipleClick{
                            if(selectBeanList.contains(bean)){
                                selectBeanList.remove(bean)
                            }else{
                                selectBeanList.add(bean)
                            }
                            (context as SmallStoreChooseGoodsUi).addSelectGoods(bean)
                            notifyDataSetChanged()
                    }
                }
            }
        }
    }

}
