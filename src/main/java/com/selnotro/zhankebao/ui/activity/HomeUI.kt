package com.selnotro.zhankebao.ui.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewTreeObserver

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.ViewPager

import com.aliyun.mvp.contract.StsTokenContract
import com.aliyun.mvp.presenter.StsTokenManager
import com.amap.LocationContract
import com.amap.LocationPresenter
import com.amap.api.location.AMapLocation
import com.base.library.AppManager
import com.base.library.setMultipleClick
import com.base.library.adapter.SupportFragmentAdapter
import com.base.library.fragment.BaseFm
import com.base.library.permission.PermissionHandler
import com.base.library.ui.FullUI
import com.base.library.view.TabButton
import com.base.library.view.TabGroup
import com.google.android.material.card.MaterialCardView
import com.talsanor.zhankebao.dialog.SearchHintDialog
import com.talsanor.zhankebao.event.MsgChangeEvent
import com.talsanor.zhankebao.fragment.HomeClassFm
import com.talsanor.zhankebao.fragment.ShoppingCarFm2
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.YouMiApplication
import com.selnotro.zhankebao.bean.OSSToken
import com.selnotro.zhankebao.event.SellingChangeEvent
import com.selnotro.zhankebao.event.UserInfoEvent
import com.selnotro.zhankebao.ui.fragment.ConversationListFm
import com.selnotro.zhankebao.ui.fragment.HomeFm
import com.selnotro.zhankebao.ui.fragment.MineFm
import com.talsanor.zhankebao.fragment.EndorsementVipFm

import kotlinx.android.synthetic.main.ui_home.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import q.rorbin.badgeview.QBadgeView

class HomeUI : FullUI(), LocationContract.View, StsTokenContract.View {
    private val locationPresenter by lazy { LocationPresenter() }
    private lateinit var badge: QBadgeView
    private var hintDialog: SearchHintDialog? = null
    private var clickPosition = -1
    private val fms = arrayListOf<BaseFm>()
    private val stsPresenter by lazy { StsTokenManager() }
    override fun refreshStsToken(token: OSSToken) {
        // The super<StsTokenContract.View> qualifier selects that interface's default
        // implementation.
        super<StsTokenContract.View>.refreshStsToken(token)
    }

    override fun onNewIntent(intent: Intent) {
        val index = intent.getIntExtra("index", -1)
        // fms holds five pages, so only 0 to 4 are valid; -1 means the intent had no index.
        if (index != -1 && index < 5) {
            viewPager.setCurrentItem(index, false)
        }
        super.onNewIntent(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        locationPresenter.attachView(this)
        requestPermission(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), object : PermissionHandler() {
            override fun onGranted() {
                locationPresenter.start(this@HomeUI)
            }
        })
        setContentView(R.layout.ui_home)
        setNightStatus()
        initStatusBarHeight(titleLayout)
        badge = QBadgeView(tabMessage.context)
        badge.bindTarget(findViewById(R.id.tabMessage))
        badge.setBadgeTextSize(10.0f, true)
        badge.setGravityOffset(15.0f, 0f, true)
        badge.setBadgeText(null)


        ivCenter.setMultipleClick {
            PostLifeUI.start(this)
        }
        tabGroup.setOnChangeListener(tabListener)
        // The add order fixes the tab indices: 0 is HomeFm, which setTabLayoutIndex casts to, and
        // 2 to 4 are the tabs gated on login.
        fms.add(HomeFm())
        fms.add(HomeClassFm())
        fms.add(ConversationListFm())
        fms.add(ShoppingCarFm2())
        fms.add(if (YouMiApplication.isPresident()) EndorsementVipFm() else MineFm())
        // All five pages keep their views, which their event handlers update.
        viewPager.offscreenPageLimit = 4
        viewPager.adapter = SupportFragmentAdapter(supportFragmentManager, fms)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // This keeps the tab group in step when the user swipes between pages.
            override fun onPageSelected(position: Int) {
                findViewById<TabGroup>(R.id.tabGroup).setHomeButtonCheck(position, true)
            }

        })
        EventBus.getDefault().register(this)
        stsPresenter.getStsToken()
        YouMiApplication.instance.refreshUnRead()
        // The listener removes itself after the first layout pass, so the guide height is copied
        // from tab2 only once.
        tab2.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                findViewById<ConstraintLayout>(R.id.tabGroupGuide).apply {
                    layoutParams.height = tab2.height
                }
                tab2.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }

        })
    }

    fun toSellingFm(code: String?) {
        // fms is only filled in onCreate, so calls made before then do nothing.
        if (fms.isEmpty()) return
        findViewById<TabGroup>(R.id.tabGroup).setHomeButtonCheck(1, true)
        EventBus.getDefault().post(SellingChangeEvent(code))
    }

    override fun onPause() {
        super.onPause()
        // The hint dialog is cancelled whenever this screen is paused.
        hintDialog?.cancel()
    }

    private val tabListener = object : TabGroup.OnCheckedChangeListener {
        // Tabs 2-4 need a login; returning true blocks the switch and opens the login screen
        override fun tabSelectEnable(position: Int): Boolean {
            if (!YouMiApplication.isLogin()) {
                if (position == 2 || position == 3 || position == 4) {
                    LoginUI.startUI(this@HomeUI)
                    return true
                }
            }
            return false
        }

        override fun onSelect(index: Int, button: TabButton?) {
            clickPosition = index
            viewPager.setCurrentItem(index, false)
            // Every fragment in fms must implement TabGroup.OnCheckedChangeListener, or the casts
            // here and in onUnSelect and onReSelect throw ClassCastException.
            val fm = fms[index]
            (fm as TabGroup.OnCheckedChangeListener).onSelect(index, button)
            fm.view?.requestLayout()
        }

        override fun onUnSelect(index: Int, button: TabButton?) {
            (fms[index] as TabGroup.OnCheckedChangeListener).onUnSelect(index, button)
        }

        override fun onReSelect(index: Int, button: TabButton?) {
            (fms[index] as TabGroup.OnCheckedChangeListener).onReSelect(index, button)
        }
    }

    val carView: MaterialCardView
        get() = homeCardView

    override fun onDestroy() {
        // Unregistering before super.onDestroy stops events reaching a destroyed activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    fun setTabLayoutIndex(position: Int) {
        if (fms.isEmpty()) return
        (fms[0] as HomeFm).setTabLayoutIndex(position)
    }

    fun setTabLayoutIndex1(position: Int) {
        if (fms.isEmpty()) return
        // Tab 0 is checked first so HomeFm is on screen before its inner tab changes.
        findViewById<TabGroup>(R.id.tabGroup).setHomeButtonCheck(0, true)
        (fms[0] as HomeFm).setTabLayoutIndex(position)
    }

    @Subscribe
    fun onLoginEvent(event: UserInfoEvent) {
        if (event.info == null && !fms.isEmpty()) {
            // Logging out, signalled by a null info, leaves tabs 2 to 4, which tabSelectEnable
            // gates on login.
            if (viewPager.currentItem >= 2) {
                viewPager.setCurrentItem(0, false)
            }
        }
    }

    @Subscribe
    fun msgChangeEvent(event: MsgChangeEvent) {
        // A count of 0 clears the badge text; above 99 it is capped, so 150 shows "99+".
        if (event.num == 0L) {
            badge.setBadgeText(null)
        } else {
            badge.setBadgeText(if (event.num > 99) "99+" else event.num.toString())
        }
    }

    companion object {
        fun startUI(context: Context, index: Int? = null, isJoin: Boolean = false) {
            val intent = Intent(context, HomeUI::class.java)
            // NEW_TASK lets a non-activity context start this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra("index", index)
            intent.putExtra("isJoin", isJoin)
            context.startActivity(intent)
            // Every tracked activity except HomeUI is finished, leaving this screen as the
            // remaining one.
            AppManager.activitys.forEach { activity ->
                if (activity !is HomeUI) {
                    activity.finish()
                }
            }
        }
    }

    /**
     * Super is not called, so this activity is not finished; the launcher is brought forward
     * instead.
     */
    override fun onBackPressed() {
        // 返回桌面
        val intent = Intent(Intent.ACTION_MAIN)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addCategory(Intent.CATEGORY_HOME)
        startActivity(intent)
    }

    override fun onLocation(isSuccess: Boolean, message: String?, location: AMapLocation) {
        if (isSuccess) {
            viewPager.setCurrentItem(clickPosition, false)
        }
    }

}
