/*
 * Screen where the user picks goods from three tabbed lists and adds them to the small store. A
 * ViewPager of three fragments is kept in step with a TabLayout and a separate sliding indicator
 * view. Chosen goods are kept in selectGoodsList and shown in a bottom panel that slides up over a
 * dimmed background. Confirm joins the chosen ids into one string and passes it to the presenter.
 * The presenter then calls addCmtyShopGoodsSuccess, which returns RESULT_OK to the caller and
 * closes the screen.
 */
package com.talsanor.zhankebao.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager

import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.adapter.SupportFragmentAdapter
import com.base.library.config.divider.LinearDecoration
import com.base.library.expansion.appendColorAndSize
import com.base.library.expansion.appendSizeText
import com.base.library.expansion.setBold
import com.base.library.expansion.setSizeText
import com.base.library.setMultipleClick
import com.base.library.showToast
import com.base.library.ui.FullUI
import com.base.library.utils.DisplayUtil
import com.glide.GlideApp
import com.glide.loadRound
import com.google.android.material.tabs.TabLayout
import com.talsanor.zhankebao.bean.CmtyShopSelGoods
import com.talsanor.zhankebao.contract.ChooseSearchCommodityContract
import com.talsanor.zhankebao.fragment.MySmallStoreChooseCommodityFm
import com.talsanor.zhankebao.presenter.ChooseSearchCommodityPresenter
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.bean.BaseCommodity
import com.selnotro.zhankebao.bean.Commodity
import com.selnotro.zhankebao.config.isCps
import com.selnotro.zhankebao.enum_.PlatformSource
import kotlinx.android.synthetic.main.small_store_choose_goods_ui.*
import kotlin.math.max

class SmallStoreChooseGoodsUi : FullUI(),ChooseSearchCommodityContract.View {
    /**
     * Chosen goods in the order they were picked. addSelectGoods toggles entries, clearSelectGoods
     * empties the list, and membership depends on BaseCommodity equality.
     */
    private val selectGoodsList = mutableListOf<BaseCommodity>()
    /**
     * Holds one fragment per tab, indexed by tab and page position. It is null until onCreate
     * fills it.
     */
    var fms: MutableList<MySmallStoreChooseCommodityFm>? = null
    /**
     * Created on first use; onCreate attaches this view before any request is made.
     */
    private val mPresenter by lazy {
        ChooseSearchCommodityPresenter()
    }
    /**
     * Assigned in onCreate, so addSelectGoods must not run before then.
     */
    private lateinit var payModeAdapter:PayModeAdapter
    /**
     * RESULT_OK reaches the caller because start opens this screen with startActivityForResult.
     */
    override fun addCmtyShopGoodsSuccess(msg: String) {
        showToast(msg)
        setResult(Activity.RESULT_OK)
        finish()
    }
    /**
     * Part of the contract; this screen does nothing with the list.
     */
    override fun bindCommodities(isRefresh: Boolean, commodities: MutableList<CmtyShopSelGoods>?) {
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.small_store_choose_goods_ui)
        mPresenter.attachView(this)
        setNightStatus()
        val titleLayout = findViewById<FrameLayout>(R.id.titleLayout)
        initStatusBarHeight(titleLayout)
        val back = findViewById<ImageView>(R.id.back)
        back.setMultipleClick {
            finish()
        }
        val btn = findViewById<TextView>(R.id.btn)
        btn.setMultipleClick {
            // Returns early if the fragments are not built yet, so the index lookup below cannot
            // fail.
            if (fms.isNullOrEmpty()) return@setMultipleClick
            val viewPager = findViewById<ViewPager>(R.id.viewPager)
            fms?.get(viewPager.currentItem)?.toSearch()
        }
        val btnConfirm = findViewById<TextView>(R.id.btnConfirm)
        btnConfirm.setMultipleClick {
            // Builds a leading-comma string and strips the first character. For example, ids 7 and
            // 9 give ",7,9", which becomes "7,9". The request is sent only while handling the last
            // item, so an empty panel sends nothing.
            payModeAdapter.datas?.let {
                var str = ""
                it.forEachIndexed { index, bean ->
                    str = "$str,${bean.id}"
                    if ((index+1) == payModeAdapter.datas?.size) {
                        // The second argument is the selected tab index as text ("0", "1" or "2").
                        mPresenter.addCmtyShopGoods(if(str.isEmpty()) str else str.substring(1), tabLayout.selectedTabPosition.toString())
                    }
                }
            }
        }
        fms = mutableListOf()
        // Fragment types "0", "1" and "2" follow the tab order, so tab index, page index and
        // fragment index are the same.
        fms?.add(MySmallStoreChooseCommodityFm().setType("0"))
        fms?.add(MySmallStoreChooseCommodityFm().setType("1"))
        fms?.add(MySmallStoreChooseCommodityFm().setType("2"))
        // The caller's position maps to a tab through max(0, p-1). So 0 and 1 both open the first
        // tab, 2 opens the second and 3 opens the third.
        val p = intent.getIntExtra("Position", 0)
        val fragmentAdapter = SupportFragmentAdapter(supportFragmentManager,fms!!) {
            listOf("我的宝贝","柚米精选","附近宝贝").forEachIndexed { index, s ->
                tabLayout.newTab().setCustomView(R.layout.view_tab).also { tab ->
                    tab.customView?.findViewById<TextView>(R.id.tvTab)?.text = s
                    // The second argument selects the tab as it is added, but only for the
                    // computed start index.
                    tabLayout.addTab(tab,max(0,p-1) == index)
                }
            }
        }
        viewPager.adapter = fragmentAdapter
        // Handles one tab becoming selected or unselected. It styles the tab and, on selection,
        // moves the indicator, switches the page and notifies that page's fragment.
        fun tabSelect(selected: Boolean, tab: TabLayout.Tab, duration: Long = 200) {
            tab.customView?.run {
                isSelected = selected
                findViewById<TextView>(R.id.tvTab).setBold(selected)
                // Selected tabs use sp18 text and the others sp14, set in pixels.
                findViewById<TextView>(R.id.tvTab).setTextSize(TypedValue.COMPLEX_UNIT_PX,context.resources.getDimensionPixelSize(if(selected) com.base.library.R.dimen.sp18 else com.base.library.R.dimen.sp14).toFloat())
            }
            if (selected) {
                // The indicator position depends on the tab layout width, so wait for the first layout pass
                if (tabLayout.width==0) {
                    // The listener runs once with duration 0, so the indicator jumps into place
                    // and is not animated. It then removes itself so later layouts do not repeat
                    // it.
                    tabLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener{
                        override fun onGlobalLayout() {
                            tabSelect(selected, tab, 0)
                            tabLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        }
                    })
                    return
                }
                // Each tab gets an equal share of the width, and the indicator is centred in its
                // share. For example, a width of 900 with 3 tabs gives w=300; tab 1 with a 40px
                // indicator moves to 300+150-20=430.
                val w = tabLayout.width / tabLayout.tabCount
                findViewById<View>(R.id.tabIndicator).animate().setDuration(duration)
                    .translationX(
                        w * tab.position + w / 2f - tabIndicator.width / 2
                    )
                    .start()
                // Switches without scrolling, because the indicator animation already shows the
                // change.
                viewPager.setCurrentItem(tab.position, false)
                fms?.let { it[tab.position].onSelect(tab.position, null) }
            } else {
                // Only the fragment of the unselected tab is told, using that tab's position.
                fms?.let { it[tab.position].onUnSelect(tab.position, null) }
            }
        }
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {}
            override fun onTabUnselected(tab: TabLayout.Tab) {
                tabSelect(false, tab)
            }
            override fun onTabSelected(tab: TabLayout.Tab) {
                tabSelect(true, tab)
            }
        })
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageSelected(position: Int) {
                // When a swipe changes the page, this selects the matching tab. The check skips
                // pages whose tab is already selected.
                if (position != tabLayout.selectedTabPosition) {
                    tabLayout.getTabAt(position)?.select()
                }
            }
        })
        rvSmallStore.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL,false)
        rvSmallStore.isNestedScrollingEnabled = false
        // Caps the panel list at 520dp tall. Scrolling is left to the list itself, since nested
        // scrolling is off.
        rvSmallStore.setMaxHeight(DisplayUtil.dp2px(520f))
        rvSmallStore.addItemDecoration(LinearDecoration().setSizeDp(23F).setBorder(0,0,0,DisplayUtil.dp2px(23f)))
        // Swallow clicks on the dimmed background
        bgView.setOnClickListener {  }
        payModeAdapter = PayModeAdapter()
        rvSmallStore.adapter = payModeAdapter
        // Cancel slides the panel down by its own height and hides the panel and background. It
        // then clears the selection in the current page's fragment and here, which also disables
        // the bottom bar.
        btnCancel.setMultipleClick {
            val translateAnimation = TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                1f
            )
            translateAnimation.duration = 300
            addGoodsLayout.startAnimation(translateAnimation)
            // Set right after the animation starts, so the view is already GONE when the slide
            // plays.
            addGoodsLayout.visibility = View.GONE
            bgView.visibility  = addGoodsLayout.visibility
            fms?.get(viewPager.currentItem)?.clearSelectGoods()
            clearSelectGoods()
        }
        // Toggles the panel: slides down if it is shown, otherwise up from one panel height below.
        bottomLayout.setMultipleClick {
            if (addGoodsLayout.visibility == View.VISIBLE) {
                val translateAnimation = TranslateAnimation(
                    Animation.RELATIVE_TO_SELF,
                    0f,
                    Animation.RELATIVE_TO_SELF,
                    0f,
                    Animation.RELATIVE_TO_SELF,
                    0f,
                    Animation.RELATIVE_TO_SELF,
                    1f
                )
                translateAnimation.duration = 300
                addGoodsLayout.startAnimation(translateAnimation)
                addGoodsLayout.visibility = View.GONE
            } else {
                val translateAnimation = TranslateAnimation(
                    Animation.RELATIVE_TO_SELF,
                    0f,
                    Animation.RELATIVE_TO_SELF,
                    0f,
                    Animation.RELATIVE_TO_SELF,
                    1f,
                    Animation.RELATIVE_TO_SELF,
                    0f
                )
                addGoodsLayout.startAnimation(translateAnimation)
                translateAnimation.duration = 300
                addGoodsLayout.visibility = View.VISIBLE
            }
            // The dimmed background always matches the panel's visibility.
            bgView.visibility = addGoodsLayout.visibility
        }
    }
    /**
     * Lists the chosen goods inside the bottom panel, one row per item.
     */
    private inner class PayModeAdapter :BaseRecyclerAdapter<BaseCommodity>(){
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return RecyclerHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_store_choose_commodity_only, parent, false))
        }
        override fun onBindViewHolder(holder: RecyclerHolder, bean: BaseCommodity) {
            super.onBindViewHolder(holder, bean)
            GlideApp.with(holder.itemView).loadRound(bean.photo,holder.itemView.findViewById<ImageView>(R.id.ivIcon))
            holder.itemView.findViewById<TextView>(R.id.tvCoupon).text = "券¥${bean.couponMoney}"
            // The coupon label is hidden when couponMoney is null or empty.
            holder.itemView.findViewById<TextView>(R.id.tvCoupon).visibility = if (bean.couponMoney.isNullOrEmpty()) View.GONE else View.VISIBLE
            // YouMi items show name and YouShe items show title. Other sources leave the name view
            // untouched.
            when (bean.source) {
                PlatformSource.YouMi.code -> {
                    holder.itemView.findViewById<TextView>(R.id.tvName).text = bean.name
                }
                PlatformSource.YouShe.code -> {
                    holder.itemView.findViewById<TextView>(R.id.tvName).text = bean.title
                }
            }
            // CPS goods show "券后¥" when a coupon exists and "到手¥" otherwise, with the prefix at
            // sp12. Other goods show just "¥" before the price.
            if (bean.source.isCps()) {
                val s = if (bean.couponMoney.isNullOrEmpty()) "到手¥" else "券后¥"
                holder.itemView.findViewById<TextView>(R.id.tvPrice).setSizeText(
                    "${s}${bean.price}",
                    s, com.base.library.R.dimen.sp12
                )
            } else{
                holder.itemView.findViewById<TextView>(R.id.tvPrice).setSizeText(
                    "¥${bean.price}",
                    "¥", com.base.library.R.dimen.sp12
                )
            }
            // When gainMoney is present, a "/" and a red, larger "赚" earnings part are appended
            // after the price.
            if (!bean.gainMoney.isNullOrEmpty()) {
                holder.itemView.findViewById<TextView>(R.id.tvPrice).appendSizeText("/",com.base.library.R.dimen.sp12)
                    .appendColorAndSize("赚${bean.gainMoney}",Color.parseColor("#ff4924"),com.base.library.R.dimen.sp15)
            }
            // Delete passes the bean to the current page's fragment. If it was the only row, it
            // runs the cancel logic, which closes the panel and clears everything. Otherwise it
            // toggles the bean out of the list here.
            holder.itemView.findViewById<ImageView>(R.id.btnDelect).setMultipleClick {
                fms?.let {
                    val viewPager = findViewById<ViewPager>(R.id.viewPager)
                    it[viewPager.currentItem].setSelectGoods(bean)
                }
                if (datas?.size == 1) {
                    btnCancel.callOnClick()
                    return@setMultipleClick
                }
                addSelectGoods(bean)
            }
        }
    }
    /**
     * Toggles the bean: it is added if missing and removed if present. The panel list, the bottom
     * bar's enabled state (on only when the list is not empty) and the "已选 N 件商品" count then
     * follow the new list.
     */
    fun addSelectGoods(bean: BaseCommodity) {
        if (!selectGoodsList.contains(bean)) {
            selectGoodsList.add(bean)
        } else {
            selectGoodsList.remove(bean)
        }
        payModeAdapter.resetNotify(selectGoodsList)
        bottomLayout.isEnabled = selectGoodsList.size > 0
        checkAll.text = "已选 ${selectGoodsList.size} 件商品"
    }
    /**
     * Empties the selection and disables the bottom bar. It does not refresh the panel adapter.
     */
    fun clearSelectGoods() {
        selectGoodsList.clear()
        bottomLayout.isEnabled = false
        checkAll.text = "已选 ${selectGoodsList.size} 件商品"
    }
    /**
     * Reads the search box each time it is accessed, so it always returns the current text.
     */
    val keyWord: String get() {
        return findViewById<EditText>(R.id.etSearch).text.toString()
    }
    /**
     * Always shows exactly 5 rows, whatever its data. The check icon in each row only toggles its
     * own selected state.
     */
    inner class SmallStoreAddCommodityAdapter : BaseRecyclerAdapter<Commodity>() {
        override fun getItemCount(): Int {
            return 5
        }
        var selectBean: Commodity? = null
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder {
            return when (viewType) {
                0 -> {
                    RecyclerHolder(
                        LayoutInflater.from(parent.context)
                            .inflate(R.layout.choose_item_life_image, parent, false)
                    )
                }
                1 -> {
                    RecyclerHolder(
                        LayoutInflater.from(parent.context)
                            .inflate(R.layout.choose_item_life_video, parent, false)
                    )
                }
                else -> {
                    RecyclerHolder(
                        LayoutInflater.from(parent.context)
                            .inflate(R.layout.item_small_choice_commodity, parent, false)
                    )
                }
            }
        }
        override fun onBindViewHolder(holder: RecyclerHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            holder.itemView.findViewById<ImageView>(R.id.ivCheck).setMultipleClick {
                it.isSelected = !it.isSelected
            }
        }
        override fun getItemViewType(position: Int): Int {
            // Row 0 uses the image layout, row 1 the video layout, and all later rows the
            // commodity layout.
            return if (position == 0) 0 else if (position == 1) 1 else 2
        }

    }

    companion object {
        /**
         * Casts context to Activity, so a null or non-Activity context throws. The default request
         * code is 111, and position is read back in onCreate as "Position".
         */
        fun start(context: Context?, requestCode: Int = 111, position: Int = 0) {
            val intent = Intent(context, SmallStoreChooseGoodsUi::class.java)
            intent.putExtra("Position", position)
            (context as Activity).startActivityForResult(intent, requestCode)
        }
    }
}
