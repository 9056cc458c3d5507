/*
 * Shows one category of a small shop's goods in a two-column staggered grid and lets the owner
 * delete an item or change its recommendation from an overlay on each card. Pages are requested
 * through SmallShopCommodityPresenter, either the recommended or the regular list depending on
 * isRecommend, using the search keyword held by the host MySmallStoreUi. Results come back through
 * bindShopCommodity, which replaces or extends the adapter's data. Delete and recommendation
 * changes go through MySmallShopCommodityPresenter, and their success callbacks reload page one
 * through toTop. setType must run before the first load because every request reads flag and
 * isRecommend.
 */
package com.talsanor.zhankebao.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.base.library.setMultipleClick
import com.base.library.showToast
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
import com.talsanor.zhankebao.bean.CmtyShopGoods
import com.talsanor.zhankebao.contract.MySmallShopCommodityContract
import com.talsanor.zhankebao.contract.SmallShopCommodityContract
import com.talsanor.zhankebao.presenter.MySmallShopCommodityPresenter
import com.talsanor.zhankebao.presenter.SmallShopCommodityPresenter
import com.talsanor.zhankebao.ui.MySmallStoreUi
import com.talsanor.zhankebao.ui.ReleaseCommodityDetailsUI
import com.shihang.pulltorefresh.PullRecyclerView
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.bean.BaseCommodity
import com.selnotro.zhankebao.config.formatPlatform
import com.selnotro.zhankebao.config.setPlatformStyle
import com.selnotro.zhankebao.enum_.PlatformSource
import com.selnotro.zhankebao.ui.activity.CommodityDetailsCpsUI
import com.selnotro.zhankebao.ui.activity.CommodityDetailsUI
import com.selnotro.zhankebao.ui.activity.LittleVideoUI

import kotlinx.android.synthetic.main.fm_pager_pull.*

class MySmallStoreCommodityFm : BaseFm(), SmallShopCommodityContract.View, MySmallShopCommodityContract.View {

    // Passed unchanged to every presenter load call; it stays null unless setType assigns it.
    private var flag: String? = null
    // Read on each bind to set the starting visibility of the card's edit overlay; nothing here
    // sets it to true, so the overlay starts hidden and opens only through the card's icon.
    private var isEdit = false
    // Chooses which list is loaded and which status is sent on a recommendation change: "0" from
    // the recommended list and "1" from the regular one.
    var isRecommend = false

    // After the recommendation change succeeds, the list is reloaded from page one so the changed
    // item shows its new state or leaves this list.
    override fun canceCmtyShopGoodsSuccess(msg: String) {
        context.showToast(msg)
        toTop()
    }

    // A successful delete uses the same toast and reload as a recommendation change.
    override fun delectCmtyShopGoodsSuccess(msg: String) {
        context.showToast(msg)
        toTop()
    }

    // Returns this so the fragment can be configured in the same expression that creates it;
    // isRecommend defaults to false.
    fun setType(flag: String?, isRecommend: Boolean = false): MySmallStoreCommodityFm {
        this.flag = flag
        this.isRecommend = isRecommend
        return this
    }

    // Shows the loading state only when nothing is loading and no load has succeeded yet, so going
    // back to an already loaded tab keeps its content.
    override fun onSelect(index: Int, button: TabButton?) {
        if (!pullView.isLoading && !pullView.isSuccess) pullView.showLoading()
    }

    // Assigned in initViews; bindShopCommodity throws UninitializedPropertyAccessException if it
    // runs before that.
    private lateinit var adapter: BaseCommodityAdapter


    override val layout = R.layout.fm_pager_pull

    // Both presenters are created lazily on first access and attached to this view in initViews.
    private val mPresenter: SmallShopCommodityPresenter by lazy { SmallShopCommodityPresenter() }
    val mDownPresenter: MySmallShopCommodityPresenter by lazy { MySmallShopCommodityPresenter() }

    override fun initViews() {
        // Both presenters are attached before the pull listener is set, so any load that listener
        // starts already has a view to report to.
        mPresenter.attachView(this@MySmallStoreCommodityFm)
        mDownPresenter.attachView(this@MySmallStoreCommodityFm)

        pullView.setEmptyHint("该分类还没有商品呦~")
        // 10dp left and 2dp right padding, together with the 6dp grid decoration, set the gaps
        // around the two columns.
        val dp2px = DisplayUtil.dp2px(10f)
        pullView.swipeRecyclerView.setPadding(dp2px, 0, DisplayUtil.dp2px(2f), 0)

        pullView.swipeRecyclerView.layoutManager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        pullView.swipeRecyclerView.addItemDecoration(GridDecoration().setSize(DisplayUtil.dp2px(6f), DisplayUtil.dp2px(6f)))
        adapter = BaseCommodityAdapter()
        pullView.setAdapter(adapter)
        pullView.setPullEnable(false, true)
        // The keyword is read from the host activity on every request, so a changed keyword
        // applies to the next page. The cast throws ClassCastException if the host is not
        // MySmallStoreUi.
        pullView.setPullListener { isRefresh, page ->
            if (isRecommend) {
                mPresenter.loadShopRecommend(
                        flag,
                        isRefresh,
                        page,
                        (context as MySmallStoreUi).keyWord
                )
            } else {
                mPresenter.loadShopCommodity(
                        flag,
                        isRefresh,
                        page,
                        (context as MySmallStoreUi).keyWord
                )
            }
        }
    }

    // Gives the base fragment access to this screen's pull view.
    override fun getPullView(): PullRecyclerView? = pullView


    // Returns early while a load is running so a second refresh does not overlap it. Otherwise it
    // scrolls to the first item and requests page 1 with isRefresh set, and bindShopCommodity then
    // replaces the whole list.
    fun toTop() {
        if (pullView.isLoading) {
            return
        }
        pullView.swipeRecyclerView.scrollToPosition(0)
        if (isRecommend) {
            mPresenter.loadShopRecommend(
                    flag,
                    true,
                    1,
                    (context as MySmallStoreUi).keyWord
            )
        } else {
            mPresenter.loadShopCommodity(
                    flag,
                    true,
                    1,
                    (context as MySmallStoreUi).keyWord
            )
        }
    }

    // Left empty; this screen receives its rows through bindShopCommodity.
    override fun bindCommodities(isRefresh: Boolean, commodities: List<CmtyShopGoods>?) {
    }

    // Binds BaseCommodity rows into one of three card layouts, selected by each item's view type.
    inner class BaseCommodityAdapter : BaseRecyclerAdapter<BaseCommodity>() {
        // The item's layout type string is the view type
        override fun getItemViewType(position: Int): Int = datas?.get(position)?.layoutTypeForIsVideo!!.toInt()

        /**
         * Type 1 is the shop card with the more icon on ivShare, 2 is the goods card, and 3 is the
         * video card with the edit icon. Any other value reuses the video layout with a
         * check-circle icon, and onBindViewHolder has no branch for it.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            val holder: RecyclerHolder
            when (viewType) {
                1 -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_small_store_commodity, parent, false)
                    holder = RecyclerHolder(view)
                    holder.itemView.findViewById<ImageView>(R.id.ivShare).setImageResource(R.mipmap.ic_per_more)
                }
                2 -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_per_goods, parent, false)
                    holder = RecyclerHolder(view)
                    holder.itemView.findViewById<ImageView>(R.id.ivShop).setImageResource(R.mipmap.ic_per_more)
                }
                3 -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_edit_life_video, parent, false)
                    holder = RecyclerHolder(view)
                    holder.itemView.findViewById<ImageView>(R.id.ivShop).setImageResource(R.mipmap.ic_edit_white)
                }
                else -> {
                    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_edit_life_video, parent, false)
                    holder = RecyclerHolder(view)
                    holder.itemView.findViewById<ImageView>(R.id.ivShop).setImageResource(R.drawable.check_circle)
                }
            }
            return holder
        }

        /**
         * The recommendation label is set before the switch for every type, so each inflated
         * layout has to contain ivCance and tvCance.
         */
        override fun onBindViewHolder(holder: RecyclerHolder, bean: BaseCommodity) {
            // shopRecommend "1" marks an item that is already recommended, so its button offers to
            // cancel; any other value, including null, offers to recommend.
            if (bean.shopRecommend == "1") {
                holder.itemView.findViewById<ImageView>(R.id.ivCance).setImageResource(R.mipmap.ic_small_store_cance)
                holder.itemView.findViewById<TextView>(R.id.tvCance).text = "取消推荐"
            } else {
                holder.itemView.findViewById<ImageView>(R.id.ivCance).setImageResource(R.mipmap.ic_small_store_up)
                holder.itemView.findViewById<TextView>(R.id.tvCance).text = "推荐宝贝"
            }
            when (holder.itemViewType) {
                1 -> {
                    // The empty listener consumes taps on the overlay so they do not reach the
                    // item's detail-opening click underneath.
                    holder.itemView.findViewById<ConstraintLayout>(R.id.layoutEdit).setOnClickListener { }
                    holder.itemView.findViewById<ConstraintLayout>(R.id.layoutEdit).visibility = if (isEdit) View.VISIBLE else View.GONE
                    // Cleared first because holders are recycled; the text is written again below
                    // in both platform branches.
                    holder.itemView.findViewById<TextView>(R.id.tvChoiceName).text = ""
                    holder.itemView.findViewById<TextView>(R.id.tvPrice).setSizeText("¥${bean.price}", "¥", R.dimen.sp12)
                    GlideApp.with(holder.itemView).loadDefault(bean.photo, holder.itemView.findViewById(R.id.ivCommodity))

                    // Gives the platform label for this item from its source code and self flag;
                    // it may be null or empty.
                    val platform = bean.source.formatPlatform(bean.self)

                    // The self label is shown only for YouMi items with self true. INVISIBLE
                    // rather than GONE keeps its space in the card.
                    if (bean.source == PlatformSource.YouMi.code) {
                        holder.itemView.findViewById<TextView>(R.id.tvCommodityLabel).visibility =
                                if (bean.self) View.VISIBLE else View.INVISIBLE
                    } else holder.itemView.findViewById<TextView>(com.selnotro.zhankebao.R.id.tvCommodityLabel).visibility = View.INVISIBLE

                    holder.itemView.findViewById<TextView>(R.id.tvPlatform).setPlatformStyle(platform)
                    // With no platform the title is the bare name. With platform P the title
                    // becomes " P " followed by the name, coloured through appendColorText.
                    if (platform.isNullOrEmpty()) {
                        holder.itemView.findViewById<TextView>(R.id.tvPlatform).text = ""
                        holder.itemView.findViewById<TextView>(R.id.tvChoiceName).text = bean.name
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.tvPlatform).text = " $platform "
                        holder.itemView.findViewById<TextView>(R.id.tvChoiceName).appendColorText(" $platform ", 0).append(bean.name)
                    }

                    // The more icon opens the edit overlay and btnCance1 closes it; the same pair
                    // is wired for types 2 and 3.
                    holder.itemView.findViewById<ImageView>(R.id.ivShare).setMultipleClick {
                        holder.itemView.findViewById<ConstraintLayout>(R.id.layoutEdit).visibility = View.VISIBLE
                    }
                    holder.itemView.findViewById<TextView>(R.id.btnCance1).setMultipleClick {
                        holder.itemView.findViewById<ConstraintLayout>(R.id.layoutEdit).visibility = View.GONE
                    }
                    // A null id is sent as an empty string; success arrives in
                    // delectCmtyShopGoodsSuccess.
                    holder.itemView.findViewById<ConstraintLayout>(R.id.btnDown).setMultipleClick {
                        mDownPresenter.delectCmtyShopGoods(bean.id ?: "")
                    }
                    // Sends "0" from the recommended list and "1" from the regular list. Success
                    // arrives in canceCmtyShopGoodsSuccess, which reloads the list.
                    holder.itemView.findViewById<ConstraintLayout>(R.id.btnCance).setMultipleClick {
                        mDownPresenter.canceCmtyShopGoods(bean.id ?: "", if (isRecommend) "0" else "1")
                    }

                    // The detail screen depends on the source: YouMi opens CommodityDetailsUI,
                    // YouShe opens ReleaseCommodityDetailsUI, and any other source opens
                    // CommodityDetailsCpsUI.
                    holder.itemView.setMultipleClick {
                        when (bean.source) {
                            PlatformSource.YouMi.code -> CommodityDetailsUI.startUI(it.context, bean.id)
                            PlatformSource.YouShe.code -> ReleaseCommodityDetailsUI.startUI(it.context, bean.id)
                            else -> CommodityDetailsCpsUI.startUI(it.context, bean.id)
                        }
                    }
                }
                2 -> {
                    holder.itemView.findViewById<ConstraintLayout>(R.id.layoutEdit).visibility = if (isEdit) View.VISIBLE else View.GONE
                    holder.itemView.findViewById<ConstraintLayout>(R.id.layoutEdit).setOnClickListener { }
                    // These loads are bound to the fragment's lifecycle, while type 1 binds Glide
                    // to the item view.
                    GlideApp.with(this@MySmallStoreCommodityFm).loadRound(
                            bean.photo,
                            holder.itemView.findViewById(R.id.ivImage),
                            5f
                    )
                    GlideApp.with(this@MySmallStoreCommodityFm).loadAvatar(bean.headimgUrl, holder.itemView.findViewById(R.id.ivAvatar))

                    holder.setText(R.id.tvTitle, bean.name)
                    holder.setText(R.id.tvName, bean.userName)
                    holder.itemView.findViewById<ImageView>(R.id.ivShop).visibility = View.VISIBLE
                    holder.itemView.setOnClickListener {
                        // Casts the context to BaseUI and throws if the host activity is not one.
                        ReleaseCommodityDetailsUI.startUI(context as BaseUI, bean.id)

                    }
                    holder.itemView.findViewById<ImageView>(R.id.ivShop).setMultipleClick {
                        holder.itemView.findViewById<ConstraintLayout>(R.id.layoutEdit).visibility = View.VISIBLE
                    }
                    holder.itemView.findViewById<TextView>(R.id.btnCance1).setMultipleClick {
                        holder.itemView.findViewById<ConstraintLayout>(R.id.layoutEdit).visibility = View.GONE
                    }
                    holder.itemView.findViewById<ConstraintLayout>(R.id.btnDown).setMultipleClick {
                        mDownPresenter.delectCmtyShopGoods(bean.id ?: "")
                    }
                    holder.itemView.findViewById<ConstraintLayout>(R.id.btnCance).setMultipleClick {
                        mDownPresenter.canceCmtyShopGoods(bean.id ?: "", if (isRecommend) "0" else "1")
                    }
                }
                3 -> {
                    holder.itemView.findViewById<ConstraintLayout>(R.id.layoutEdit).setOnClickListener { }
                    holder.itemView.findViewById<ConstraintLayout>(R.id.layoutEdit).visibility = if (isEdit) View.VISIBLE else View.GONE

                    holder.itemView.setOnClickListener {
                        LittleVideoUI.startUI(it.context, bean.id)
                    }
                    // Only a stock of exactly 0 shows the sold-out marker and its background; any
                    // other number hides both.
                    holder.itemView.findViewById<ImageView>(R.id.ivNotStock).visibility = if (bean.stock != 0) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }
                    holder.itemView.findViewById<ImageView>(R.id.ivNotStockBg).visibility = if (bean.stock == 0) View.VISIBLE else View.GONE
                    holder.setText(R.id.tvTitle, bean.name)
                    holder.setText(R.id.tvName, bean.userName)
                    GlideApp.with(this@MySmallStoreCommodityFm).loadRound(bean.photo, holder.itemView.findViewById(R.id.ivVideo), 5f)
                    GlideApp.with(this@MySmallStoreCommodityFm).loadAvatar(bean.headimgUrl, holder.itemView.findViewById(R.id.ivAvatar))
                    holder.itemView.findViewById<ImageView>(R.id.ivShop).visibility = View.VISIBLE
                    holder.itemView.findViewById<ImageView>(R.id.ivShop).setMultipleClick {
                        holder.itemView.findViewById<ConstraintLayout>(R.id.layoutEdit).visibility = View.VISIBLE
                    }
                    holder.itemView.findViewById<TextView>(R.id.btnCance1).setMultipleClick {
                        holder.itemView.findViewById<ConstraintLayout>(R.id.layoutEdit).visibility = View.GONE
                    }
                    holder.itemView.findViewById<ConstraintLayout>(R.id.btnDown).setMultipleClick {
                        mDownPresenter.delectCmtyShopGoods(bean.id ?: "")
                    }
                    holder.itemView.findViewById<ConstraintLayout>(R.id.btnCance).setMultipleClick {
                        mDownPresenter.canceCmtyShopGoods(bean.id ?: "", if (isRecommend) "0" else "1")
                    }
                }
            }
        }
    }

    // A refresh replaces the adapter's data, for example page 1 from toTop. Any later page is
    // appended to it. The possibly null list is passed through unchanged.
    override fun bindShopCommodity(isRefresh: Boolean, data: List<BaseCommodity>?) {
        if (isRefresh) {
            adapter.resetNotify(data)
        } else {
            adapter.addNotify(data)
        }
    }


}
