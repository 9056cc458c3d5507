/*
 * Shows another user's profile screen: a collapsing header with avatar, name, follow and fan
 * counts, member label and follow button, above three paged fragment tabs keyed by the user id
 * passed in the "ID" extra. onCreate wires the views and listeners and starts the first load; the
 * presenter answers through bindNum, which fills the header, rewrites the tab counts, refreshes
 * the visible fragment and hides the loading view. An app bar offset listener fades the title bar
 * in as the header collapses and turns pull-to-refresh on only when the header is fully expanded.
 * Follow toggling goes through collectPresenter and comes back through collectSuccess.
 */
package com.talsanor.zhankebao.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver.OnGlobalLayoutListener
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.viewpager.widget.ViewPager
import com.base.library.adapter.SupportFragmentAdapter
import com.base.library.expansion.setSizeText
import com.base.library.fragment.BaseFm
import com.base.library.ui.FullUI
import com.base.library.utils.DisplayUtil
import com.base.library.view.ShadeView
import com.glide.GlideApp
import com.glide.loadAvatar
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayout.OnTabSelectedListener
import com.talsanor.zhankebao.bean.UserStore
import com.talsanor.zhankebao.contract.InviteShareLinkShareInfoContract
import com.talsanor.zhankebao.contract.MyPersonalContract
import com.talsanor.zhankebao.fragment.AskFm
import com.talsanor.zhankebao.fragment.BabyCommodityFm
import com.talsanor.zhankebao.fragment.DynamicFm
import com.talsanor.zhankebao.presenter.InviteShareLinkShareInfoPresenter
import com.talsanor.zhankebao.presenter.MyPersonalPresenter
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.config.checkLoginClick
import com.selnotro.zhankebao.mvp.contract.CollectContract
import com.selnotro.zhankebao.mvp.presenter.CollectPresenter
import com.selnotro.zhankebao.utils.IMUtil
import com.yanzhenjie.recyclerview.swipe.view.SwipeRefreshLayout
import kotlin.math.abs
import kotlin.math.min

/**
 * 描述: 用户详情
 */
class UserDetailsUi : FullUI(), MyPersonalContract.View, CollectContract.View,
    InviteShareLinkShareInfoContract.View {

    /**
     * All three presenters are built lazily and attached in onCreate before any request is made,
     * so their callbacks always reach this screen.
     */
    private val collectPresenter by lazy { CollectPresenter() }

    private val mPresenter by lazy { MyPersonalPresenter() }

    private val sharePresenter by lazy { InviteShareLinkShareInfoPresenter() }
    /**
     * Assigned in onCreate before its first call; bindNum calls it again after hiding the loading
     * view.
     */
    private lateinit var offsetListener: AppBarLayout.OnOffsetChangedListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPresenter.attachView(this)
        sharePresenter.attachView(this)
        collectPresenter.attachView(this)

        setContentView(R.layout.ui_user_details)

        // The loading view starts visible and stays up until bindNum hides it; the offset listener
        // reads its visibility.
        findViewById<View>(R.id.load_view).visibility = View.VISIBLE
        findViewById<ShadeView>(R.id.btnMore).visibility = View.GONE
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setColorSchemeResources(
            com.aliyun.demo.R.color.colorAccent
        )
        // Pins the refresh spinner's resting position 150dp from the top so it clears the header.
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setProgressViewEndTarget(
            false,
            DisplayUtil.dp2px(150f)
        )

        initStatusBarHeight(findViewById<Toolbar>(R.id.toolbar))
        initStatusBarHeight(findViewById<FrameLayout>(R.id.titleLayout))

        // Width of the fade range in pixels: the title bar goes from transparent to opaque over
        // the first 100dp of collapse.
        val maxOffset = DisplayUtil.dp2px(100f)
        offsetListener = object : AppBarLayout.OnOffsetChangedListener {

            override fun onOffsetChanged(appbar: AppBarLayout?, offset: Int) {
                // While loading, an offset of 0 is ignored so the opaque title set by the call
                // below is kept; once the loading view is gone the same offset passes through.
                if (findViewById<View>(R.id.load_view).isVisible && offset == 0) return
                // AppBarLayout reports 0 when fully expanded and negative values while collapsing,
                // so refresh is allowed only at the top.
                findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isEnabled = (offset >= 0)
                findViewById<ShadeView>(R.id.btnBack).setScrollY(maxOffset, offset)
                findViewById<ShadeView>(R.id.btnMore).setScrollY(maxOffset, offset)

                // Alpha scales with collapse and caps at 255. With maxOffset 300 and offset -150:
                // 150/300*255 = 127.5, truncated to 127; offset -400 is capped to 300, giving 255.
                findViewById<FrameLayout>(R.id.titleLayout).background.alpha =
                    (min(abs(offset), maxOffset) * 1f / maxOffset * 255).toInt()
                // Night status is set only at full opacity; any smaller collapse restores day
                // status.
                if ((min(abs(offset), maxOffset) * 1f / maxOffset * 255).toInt() == 255) {
                    setNightStatus()
                } else {
                    setDayStatus()
                }

            }
        }
        // Starts the title bar fully opaque while the loading view covers the content.
        offsetListener.onOffsetChanged(findViewById(R.id.appbarLayout), -maxOffset)

        // Once the toolbar is laid out, push the loading view below it
        findViewById<Toolbar>(R.id.toolbar).run {
            // The toolbar height is 0 until it is laid out, so the margin is set on the first
            // layout pass and the listener then removes itself so it runs once.
            viewTreeObserver.addOnGlobalLayoutListener(object : OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    this@UserDetailsUi.findViewById<View>(R.id.load_view).run {
                        initMarginStatusBarHeight(this)
                        (layoutParams as ViewGroup.MarginLayoutParams).topMargin =
                            this@UserDetailsUi.findViewById<Toolbar>(R.id.toolbar).height
                    }
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
            })
        }
        (findViewById<AppBarLayout>(R.id.appbarLayout)).addOnOffsetChangedListener(offsetListener)

        findViewById<ShadeView>(R.id.btnBack).setOnClickListener { finish() }


        // The order here fixes tab index to fragment: 0, 1 and 2 must match the casts in bindNum
        // and the three tab labels.
        fms = ArrayList()
        fms!!.add(BabyCommodityFm().setCategoryId(intent.getStringExtra("ID")))
        fms!!.add(DynamicFm().setCategoryId(intent.getStringExtra("ID")))
        fms!!.add(AskFm().setCategoryId(intent.getStringExtra("ID")))
        // The adapter's lambda adds three custom tabs with zero placeholder counts; bindNum later
        // replaces their text through the tvTab view.
        findViewById<ViewPager>(R.id.viewPager).adapter =
            SupportFragmentAdapter(supportFragmentManager, fms!!) { position ->
                mutableListOf("宝贝0", "动态0","打听求助0").forEachIndexed { index, str ->
                    findViewById<TabLayout>(R.id.tabLayout).run {
                        addTab(
                            newTab().setCustomView(R.layout.item_personal_tab)
                                .also { tab ->
                                    tab.customView?.findViewById<TextView>(R.id.tvTab)
                                        ?.run { text = str }
                                }
                        )
                    }
                }
            }
        // Zero placeholders shown until bindNum supplies real counts.
        findViewById<TextView>(R.id.tv_1).setSizeText("0关注", "关注", com.base.library.R.dimen.sp12)
        findViewById<TextView>(R.id.tv_2).setSizeText("0粉丝", "粉丝", com.base.library.R.dimen.sp12)

        // Pull-to-refresh reloads with the flag set to true; bindNum ends the spinner through
        // setRefreshResult.
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            mPresenter.loadNum(true, intent.getStringExtra("ID"), "2")
        }

        findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object :
            OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {
            }

            // Tells the leaving fragment it was unselected, then restores the small grey unbolded
            // label and slides the indicator back to 0.
            override fun onTabUnselected(tab: TabLayout.Tab) {
                fms?.get(tab.position)?.onUnSelect(tab.position, null)
                tab.customView?.run {
                    findViewById<TextView>(R.id.tvTab).paint.isFakeBoldText = false
                    findViewById<TextView>(R.id.tvTab).setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        context.resources.getDimensionPixelSize(com.base.library.R.dimen.sp13).toFloat()
                    )
                    findViewById<TextView>(R.id.tvTab).setTextColor(
                        ContextCompat.getColor(this@UserDetailsUi, com.base.library.R.color.c_999999)
                    )
                    findViewById<View>(R.id.ivAnim).animate().translationX(0f).start()
                }
            }

            // Selecting a tab moves the pager without animation and notifies the fragment before
            // restyling the label larger, bold and dark.
            override fun onTabSelected(tab: TabLayout.Tab) {
                tab.customView?.isSelected = true
                findViewById<ViewPager>(R.id.viewPager).setCurrentItem(tab.position, false)
                fms?.get(tab.position)?.onSelect(tab.position, null)

                tab.customView?.run {
                    findViewById<TextView>(R.id.tvTab).paint.isFakeBoldText = true
                    findViewById<TextView>(R.id.tvTab).setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        context.resources.getDimensionPixelSize(com.base.library.R.dimen.sp15).toFloat()
                    )
                    findViewById<TextView>(R.id.tvTab).setTextColor(
                        ContextCompat.getColor(this@UserDetailsUi, com.base.library.R.color.c_333333)
                    )
                    // A width of 0 means the indicator has not been measured yet, so its slide
                    // waits for layout; it moves right by its own width.
                    if (findViewById<View>(R.id.ivAnim).width == 0) {
                        findViewById<View>(R.id.ivAnim).run {
                            viewTreeObserver.addOnGlobalLayoutListener(object : OnGlobalLayoutListener {
                                override fun onGlobalLayout() {
                                    findViewById<View>(R.id.ivAnim).animate().translationX(
                                        findViewById<View>(R.id.ivAnim).width.toFloat()
                                    ).start()
                                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                                }
                            })
                        }

                    } else {
                        findViewById<View>(R.id.ivAnim).animate().translationX(
                            findViewById<View>(R.id.ivAnim).width.toFloat()
                        ).start()
                    }
                }
            }
        })
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Keeps tabs in step with swipes. The check stops a loop, because onTabSelected itself
            // sets the pager's current item.
            override fun onPageSelected(position: Int) {
                if (position != findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition) {
                    findViewById<TabLayout>(R.id.tabLayout).getTabAt(position)?.select()
                }
            }
        })

        // First load with the refresh flag false; the reply arrives in bindNum.
        mPresenter.loadNum(false, intent.getStringExtra("ID"), "2")

        // Sends the opposite of the button's current selected state, so each tap toggles follow;
        // collectSuccess then updates the selected state.
        findViewById<ConstraintLayout>(R.id.btnCollect).checkLoginClick {
            collectPresenter.collect("2", intent.getStringExtra("ID"), !it.isSelected)
        }
        findViewById<ShadeView>(R.id.btnMore).checkLoginClick {
            sharePresenter.getMyPersonalShareInfo(
                this@UserDetailsUi, "", "", intent.getStringExtra("ID")
            )
        }

    }


    /**
     * Sets the button state from the result; isSelected is what the next tap inverts.
     */
    override fun collectSuccess(isCollect: Boolean, type: String, commentId: String?) {
        if (isCollect) {
            findViewById<ImageView>(R.id.ivFoll).visibility = View.GONE
            findViewById<TextView>(R.id.tvFoll).text = "已关注"
            findViewById<ConstraintLayout>(R.id.btnCollect).isSelected = true
        } else {
            findViewById<ImageView>(R.id.ivFoll).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvFoll).text = "关注"
            findViewById<ConstraintLayout>(R.id.btnCollect).isSelected = false
        }
    }

    /**
     * Fills the header, then refreshes the fragment under the selected tab and rewrites the tab
     * counts.
     */
    override fun bindNum(user: UserStore) {
        findViewById<TextView>(R.id.tv_1).setSizeText(
            user.followNum + "关注",
            "关注", com.base.library.R.dimen.sp12
        )
        findViewById<TextView>(R.id.tv_2).setSizeText(
            user.fansNum + "粉丝",
            "粉丝", com.base.library.R.dimen.sp12
        )
        GlideApp.with(this).loadAvatar(user.logo, findViewById(R.id.ivAvatar))
        findViewById<TextView>(R.id.name).text = user.name
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setRefreshResult(true)

        findViewById<TabLayout>(R.id.tabLayout).run {
            // Each index is cast to the fragment type placed at that index in onCreate; changing
            // the fragment order breaks these casts.
            if (selectedTabPosition==0){
                (fms!!.get(selectedTabPosition) as BabyCommodityFm).refresh()
            }else if (selectedTabPosition==1){
               (fms!!.get(selectedTabPosition) as DynamicFm).refresh()
           }else if (selectedTabPosition==2){
               (fms!!.get(selectedTabPosition) as AskFm).refresh()
           }
        }
        // goodsNum must be non-null numeric text. Counts above 99 are capped: "150" shows as the
        // label with "99+", "42" as the label with "42".
        findViewById<AppBarLayout>(R.id.appbarLayout).findViewById<TabLayout>(R.id.tabLayout).getTabAt(
            0
        )?.view?.findViewById<TextView>(
            R.id.tvTab
        )!!.text = if (user.goodsNum!!.toInt() > 99) "宝贝99+" else "宝贝" + user.goodsNum
        // Same cap applied to dynamicNum for the second tab.
        findViewById<AppBarLayout>(R.id.appbarLayout).findViewById<TabLayout>(R.id.tabLayout).getTabAt(
            1
        )?.view?.findViewById<TextView>(
            R.id.tvTab
        )!!.text = if (user.dynamicNum!!.toInt() > 99) "动态99+" else "动态" + user.dynamicNum

        // Same cap applied to forHelpNum for the third tab.
        findViewById<AppBarLayout>(R.id.appbarLayout).findViewById<TabLayout>(R.id.tabLayout).getTabAt(
            2
        )?.view?.findViewById<TextView>(
            R.id.tvTab
        )!!.text = if (user.forHelpNum!!.toInt() > 99) "打听求助99+" else "打听求助" + user.forHelpNum

        // Hiding the loading view first lets the offset-0 call below pass the listener's guard.
        findViewById<View>(R.id.load_view).visibility = View.GONE
        // Resets the header for the expanded state: transparent title bar, day status and refresh
        // enabled.
        offsetListener.onOffsetChanged(findViewById(R.id.appbarLayout), 0)

        // Only "0" counts as not followed; any other value, null included, shows the followed
        // state.
        if (user.isFollow=="0"){
            findViewById<ConstraintLayout>(R.id.btnCollect).isSelected = false
            findViewById<ImageView>(R.id.ivFoll).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvFoll).text = "关注"
        }else{
            findViewById<ImageView>(R.id.ivFoll).visibility = View.GONE
            findViewById<TextView>(R.id.tvFoll).text = "已关注"
            findViewById<ConstraintLayout>(R.id.btnCollect).isSelected = true
        }

        // Codes "0", "1" and "3" get their own labels; any other value falls back to the same
        // label as "0".
        if (user.identitys=="0"){
            findViewById<TextView>(R.id.tvIdentity).text = "普通会员"
        }else if (user.identitys=="1"){
            findViewById<TextView>(R.id.tvIdentity).text = "vip会员"
        }else if (user.identitys=="3"){
            findViewById<TextView>(R.id.tvIdentity).text = "金牌vip"
        }else{
            findViewById<TextView>(R.id.tvIdentity).text = "普通会员"
        }

        // Re-set on every load, so the chat always opens with the identifier from the latest user
        // data.
        findViewById<ConstraintLayout>(R.id.btnService).setOnClickListener{
            IMUtil.openChatUI(user.im?.identifier)
        }
    }

    /**
     * Null until onCreate fills it; the tab listeners and bindNum read it after that.
     */
    private var fms: MutableList<BaseFm>? = null


    companion object {

        /**
         * Passes the user id under the "ID" key that onCreate reads; with a null context nothing
         * starts.
         */
        fun start(context: Context?, userId: String?) {
            Intent(context, UserDetailsUi::class.java).run {
                putExtra("ID", userId)
                context?.startActivity(this)
            }
        }

    }

}
