/*
 * Builds the signed-in user's profile screen. It shows the avatar, the name, a membership label,
 * the follow, fan and like counts, and one collection tab whose fragment sits in a ViewPager.
 * onCreate wires the views and asks the presenter through loadNum, and the presenter's answer
 * comes back through bindNum, which fills the views and hides the loading overlay. The collapsing
 * AppBarLayout feeds a single offset listener, which fades the title bar, moves the back and more
 * buttons, switches the status bar style and gates pull-to-refresh. The tabs and the pages keep
 * each other in step through two listeners, and name changes arrive as EventBus events while the
 * screen is registered between onCreate and onDestroy.
 */
package com.talsanor.zhankebao.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.base.library.adapter.SupportFragmentAdapter
import com.base.library.expansion.setSizeText
import com.base.library.fragment.BaseFm
import com.base.library.setMultipleClick
import com.base.library.ui.FullUI
import com.base.library.utils.DisplayUtil
import com.base.library.utils.PreferenceUtils
import com.base.library.view.ShadeView
import com.glide.GlideApp
import com.glide.loadAvatar
import com.glide.loadDefault
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.AppBarLayout.OnOffsetChangedListener
import com.google.android.material.card.MaterialCardView
import com.google.android.material.tabs.TabLayout
import com.talsanor.zhankebao.bean.UserStore
import com.talsanor.zhankebao.contract.InviteShareLinkShareInfoContract
import com.talsanor.zhankebao.contract.MyPersonalContract
import com.talsanor.zhankebao.fragment.CollectFm
import com.talsanor.zhankebao.presenter.InviteShareLinkShareInfoPresenter
import com.talsanor.zhankebao.presenter.MyPersonalPresenter
import com.refresh.header.YouMiClassicsHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.YouMiApplication
import com.selnotro.zhankebao.bean.ShareInfo
import com.selnotro.zhankebao.config.checkLoginClick
import com.selnotro.zhankebao.event.UserInfoEvent
import com.selnotro.zhankebao.ui.activity.LifePostTypeUI
import kotlin.math.abs
import kotlin.math.min
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Acts as the view for two presenters, each attached in onCreate before any request is made.
 */
class MyPersonal : FullUI(),MyPersonalContract.View, InviteShareLinkShareInfoContract.View {

    private val mPresenter by lazy { MyPersonalPresenter() }
    private val sharePresenter by lazy { InviteShareLinkShareInfoPresenter() }
    /**
     * Index i of this list must match tab position i and page i, because the tab listeners and
     * bindNum look fragments up by that index; only one CollectFm is added.
     */
    private var fms:MutableList<BaseFm>?=null
    /**
     * The qualified super call picks the default from the share contract among the supertypes.
     */
    override fun showShareDialog(info: ShareInfo, copyUrl: String?, token: String?): Boolean {
        return super<InviteShareLinkShareInfoContract.View>.showShareDialog(info, copyUrl, token)
    }
    /**
     * Assigned in onCreate before its first direct call, and bindNum later calls it again to reset
     * the header.
     */
    private lateinit var offsetListener: OnOffsetChangedListener
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPresenter.attachView(this)
        sharePresenter.attachView(this)
        setContentView(R.layout.ui_my_personal)
        // The overlay starts visible, and the offset listener reads this visibility to ignore
        // offset 0 while loading.
        findViewById<View>(R.id.load_view).visibility = View.VISIBLE
        findViewById<ShadeView>(R.id.btnMore).visibility = View.GONE
        initStatusBarHeight(findViewById<Toolbar>(R.id.toolbar))
        initStatusBarHeight(findViewById<FrameLayout>(R.id.titleLayout))
        initStatusBarHeight(findViewById<YouMiClassicsHeader>(R.id.refreshHeader))
        findViewById<TextView>(R.id.tv1).visibility = View.GONE
        findViewById<MaterialCardView>(R.id.car_1).visibility = View.GONE
        findViewById<MaterialCardView>(R.id.car_2).visibility = View.GONE


        findViewById<ImageView>(R.id.btnPost).visibility = View.GONE

        findViewById<ImageView>(R.id.btnPost).checkLoginClick { openUI(LifePostTypeUI::class.java) }



        //最大滑动距离
        val maxOffset = DisplayUtil.dp2px(100f)
        // If maxOffset is 300 px, an offset of -150 gives min(150, 300) / 300 * 255 = 127 alpha,
        // while -300 or lower gives 255 and the dark status style.
        offsetListener = OnOffsetChangedListener { layout, offset ->
            if (findViewById<View>(R.id.load_view).visibility == View.VISIBLE && offset == 0) {
                return@OnOffsetChangedListener
            }
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).run {
                // AppBarLayout reports 0 when fully expanded and negative values as it collapses,
                // so refresh is enabled only when fully expanded.
                isEnabled = offset >= 0
            }
            findViewById<ShadeView>(R.id.btnBack).setScrollY(maxOffset, offset)
            findViewById<ShadeView>(R.id.btnMore).setScrollY(maxOffset, offset)
            findViewById<FrameLayout>(R.id.titleLayout).background.alpha =
                (min(abs(offset), maxOffset)*1f / maxOffset * 255).toInt()
            // The dark status style applies only at full opacity, when the bar has collapsed at
            // least maxOffset; any smaller offset gets the light style.
            if ((min(abs(offset), maxOffset)*1f / maxOffset * 255).toInt() == 255) setNightStatus()
            else setDayStatus()
        }
        // Forces the fully faded-in title bar and dark status style while the loading overlay
        // covers the content.
        offsetListener.onOffsetChanged(findViewById<AppBarLayout>(R.id.appbarLayout), -maxOffset)
        //获得toolbar高度
        val toolbarView = findViewById<Toolbar>(R.id.toolbar)
        // The toolbar height is still 0 before measurement, so the overlay margin is set once
        // layout has run.
        toolbarView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                //获得布局的高度，要注意onGlobalLayout在生命周期中会执行多次，一开始和最后的值可能不同，最后的值才是最终真正显示的数值（view绘制了多次，高度变化了）
                //移除布局树种当前视图的 ViewTreeObserver 的监听器
                initMarginStatusBarHeight(findViewById<View>(R.id.load_view))
                (findViewById<View>(R.id.load_view).layoutParams as ViewGroup.MarginLayoutParams).topMargin =
                    findViewById<Toolbar>(R.id.toolbar).height
                toolbarView.viewTreeObserver.removeOnGlobalLayoutListener(this)

            }
        })
        //偏移监听
        findViewById<AppBarLayout>(R.id.appbarLayout).addOnOffsetChangedListener(offsetListener)

        // Closes the screen.
        findViewById<ShadeView>(R.id.btnBack).setOnClickListener { finish() }
        fms = ArrayList()
        fms!!.add(CollectFm())
        // The callback ignores index, and its title list has one entry, so each call adds one tab
        // with the custom tvTab view titled with a zero count.
        val adapter = SupportFragmentAdapter(supportFragmentManager, fms!!) { index ->
            mutableListOf("收藏0").forEachIndexed { _, title ->
                findViewById<TabLayout>(R.id.tabLayout).newTab()
                    .setCustomView(R.layout.item_personal_tab)
                    .apply {
                        customView?.findViewById<TextView>(R.id.tvTab)?.text = title
                    }.also { findViewById<TabLayout>(R.id.tabLayout).addTab(it) }
            }
        }
        // The pager and the TabLayout are not linked directly; the two listeners below keep their
        // positions in step.
        findViewById<ViewPager>(R.id.viewPager).adapter = adapter
        findViewById<TextView>(R.id.tv_1).setSizeText("0关注", "关注", R.dimen.sp12)
        findViewById<TextView>(R.id.tv_2).setSizeText("0粉丝", "粉丝", R.dimen.sp12)
        findViewById<TextView>(R.id.tv_3).setSizeText("0点赞", "点赞", R.dimen.sp12)
        // Pull-to-refresh reloads with true as the first argument; `!!` throws if no login data
        // exists, and bindNum ends the refresh animation.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            mPresenter.loadNum(true, YouMiApplication.loginData?.id!!,"2")
        }
        findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabUnselected(tab: TabLayout.Tab) {
                // Restores the unselected look: normal weight, sp13 size, grey text, and the
                // ivAnim indicator slid back to 0.
                fms?.get(tab.position)?.onUnSelect(tab.position, null)
                tab.customView?.run {
                    findViewById<TextView>(R.id.tvTab).paint.isFakeBoldText = false
                    findViewById<TextView>(R.id.tvTab).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getContext().resources.getDimensionPixelSize(R.dimen.sp13).toFloat())
                    findViewById<TextView>(R.id.tvTab).setTextColor(
                        ContextCompat.getColor(this@MyPersonal, R.color.c_999999))
                    findViewById<View>(R.id.ivAnim).animate().translationX(0f).start()
                }
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                // Switches the page without animation, tells the fragment, then applies bold sp15
                // dark text and slides the indicator right by its own width.
                tab.customView?.isSelected = true
                findViewById<ViewPager>(R.id.viewPager).setCurrentItem(tab.position, false)
                fms?.get(tab.position)?.onSelect(tab.position, null)
                tab.customView?.run {
                    findViewById<TextView>(R.id.tvTab).paint.isFakeBoldText = true
                    findViewById<TextView>(R.id.tvTab).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getContext().resources.getDimensionPixelSize(R.dimen.sp15).toFloat())
                    findViewById<TextView>(R.id.tvTab).setTextColor(
                        ContextCompat.getColor(this@MyPersonal, R.color.c_333333))
                    val view = findViewById<View>(R.id.ivAnim)
                    // A width of 0 means the indicator has not been laid out yet, so the slide
                    // waits for the first layout pass.
                    if (view.width == 0)
                    //等待布局完成后再取宽度
                        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                //获得布局的宽度，要注意onGlobalLayout在生命周期中会执行多次，一开始和最后的值可能不同，最后的值才是最终真正显示的数值（view绘制了多次，宽度变化了）
                                //移除布局树种当前视图的 ViewTreeObserver 的监听器
                                findViewById<View>(R.id.ivAnim).animate().translationX(findViewById<View>(R.id.ivAnim).width.toFloat()).start()
                                // Removed after the first pass so the slide runs once per wait.
                                view.viewTreeObserver.removeOnGlobalLayoutListener(this)

                            }
                        })
                    else findViewById<View>(R.id.ivAnim).animate().translationX(view.width.toFloat()).start()
                }
            }

            // Reselecting a tab does nothing.
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        findViewById<ViewPager>(R.id.viewPager)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {

                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

                }

                // The position check stops a loop, because selecting a tab calls setCurrentItem
                // back on the pager.
                override fun onPageSelected(position: Int) {
                    if (position != findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition)
                        findViewById<TabLayout>(R.id.tabLayout).getTabAt(position)?.select()
                }
            })
        // Initial load with false as the first argument, also throwing if no login data exists.
        mPresenter.loadNum(false, YouMiApplication.loginData?.id!!,"2")

        // Taps on the counts, order panels, edit button and avatar open the matching screens.
        findViewById<TextView>(R.id.tv_1).setOnClickListener { ConcernedManageUi.start(this,1) }
        findViewById<TextView>(R.id.tv_2).setOnClickListener {  ConcernedManageUi.start(this,2) }
        findViewById<ConstraintLayout>(R.id.BtnMyBuy).setOnClickListener { OrderManagerUi.start(this,"柚社订单") }
        findViewById<ConstraintLayout>(R.id.btbMySale).setOnClickListener { MySellOrderUi.start(this) }
        findViewById<TextView>(R.id.btnEdit).setOnClickListener { PersonalUi.start(this) }
        findViewById<ImageView>(R.id.ivAvatar).setOnClickListener { PersonalUi.start(this) }


        // A saved background image from the "Bg" preference is loaded only when it is present and
        // non-empty.
        PreferenceUtils.getPrefString(this, "Bg")?.let {
            if (it.isNotEmpty())
                GlideApp.with(this).loadDefault(it,
                    findViewById<ImageView>(R.id.personal_iv))
        }
        // Requests share info for the current user id, or an empty string when no user is logged
        // in.
        findViewById<ShadeView>(R.id.btnMore).setMultipleClick {
            sharePresenter.getMyPersonalShareInfo(
                this,
                "",
                "",
                YouMiApplication.loginData?.id?:""
            )
        }
        // Registered last in onCreate and paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)
    }
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Only update events change the name; a null info sets the text to null.
     */
    @Subscribe
    fun loginEvent(event: UserInfoEvent) {
        if(event.isUpdate){
            findViewById<TextView>(R.id.tvName).text = event.info?.nickname
        }
    }

    /**
     * Fills the profile from the loaded data, then ends any running refresh and reloads the
     * collection fragment when the first tab or page is current.
     */
    override fun bindNum(user: UserStore) {
        GlideApp.with(this).loadAvatar(user.logo, findViewById<ImageView>(R.id.ivAvatar))
        findViewById<TextView>(R.id.tv_1).setSizeText("${user.followNum}关注", "关注", R.dimen.sp12)
        findViewById<TextView>(R.id.tv_2).setSizeText("${user.fansNum}粉丝", "粉丝", R.dimen.sp12)
        findViewById<TextView>(R.id.tv_3).setSizeText("${user.praiseNum}点赞", "点赞", R.dimen.sp12)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(true)
        // The cast assumes fms[0] is a CollectFm.
        if(findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition==0) {
            (fms!![findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition] as CollectFm).refresh()
        }
        (findViewById<AppBarLayout>(R.id.appbarLayout).findViewById<TabLayout>(R.id.tabLayout)
            .getTabAt(0)?.view?.findViewById<TextView>(R.id.tvTab))!!.text =
            if (user.collectNum!!.toInt() > 99) "收藏99+" else "收藏${user.collectNum}"
        // Hiding the overlay before passing offset 0 lets the listener act on it, giving alpha 0,
        // the light status style and refresh enabled.
        findViewById<View>(R.id.load_view).visibility = View.GONE
        //设为最大
        offsetListener.onOffsetChanged(findViewById<AppBarLayout>(R.id.appbarLayout), 0)
        findViewById<TextView>(R.id.tvName).text = user.name
        // An identitys of "2" or "1" picks a VIP label, and any other value, including null, gives
        // the ordinary member label.
        findViewById<TextView>(R.id.tvAuth).text = when (user.identitys) {
            "2" -> "金牌vip"
            "1" -> "vip会员"
            else -> "普通会员"
        }
        // Checks the pager's page instead of the tab, then refreshes the fragment at the selected
        // tab's index.
        if(findViewById<ViewPager>(R.id.viewPager).currentItem==0)
            (fms!![findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition] as CollectFm).refresh()
    }

    companion object {
        /**
         * A null context does nothing; a non-Activity context gets FLAG_ACTIVITY_NEW_TASK, which
         * Android requires when an activity is started from outside an Activity.
         */
        fun start(context: Context?) {
            context?.startActivity(
                Intent(context, MyPersonal::class.java).apply {
                    if (context !is Activity) flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
            )
        }
    }


}
