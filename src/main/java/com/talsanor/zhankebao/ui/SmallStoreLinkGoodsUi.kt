/*
 * Lets the user pick one commodity from three tabbed lists and returns its id to the calling
 * screen. The pages are three MySmallStoreLinkCommodityFm instances held in fms, and a page's
 * index in fms must match its tab's position. The tab listener and the page listener keep the
 * TabLayout and the ViewPager in step in both directions. Selecting a tab restyles it, slides the
 * indicator, turns the pager and tells the page fragments which one is showing. The search and
 * confirm buttons both delegate to the fragment of the current page.
 */
package com.talsanor.zhankebao.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.base.library.adapter.SupportFragmentAdapter
import com.base.library.expansion.setBold
import com.base.library.showToast
import com.base.library.setMultipleClick
import com.base.library.ui.FullUI
import com.google.android.material.tabs.TabLayout
import com.talsanor.zhankebao.fragment.MySmallStoreLinkCommodityFm
import com.selnotro.zhankebao.R

class SmallStoreLinkGoodsUi : FullUI() {

    /**
     * Null until onCreate fills it; tab listeners index this list by tab position.
     */
    var fms:MutableList<MySmallStoreLinkCommodityFm>?=null

    companion object {
        /**
         * 启动ui
         */
        fun start(context: Context, requestCode:Int = 111) {
            // The context is cast to Activity, so any other context throws ClassCastException. On
            // confirm, the caller gets RESULT_OK with the chosen id under "ID".
            Intent(context, SmallStoreLinkGoodsUi::class.java).also {
                (context as Activity).startActivityForResult(it,requestCode)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.small_store_link_goods_ui)
        setNightStatus()
        initStatusBarHeight(findViewById(R.id.titleLayout))

        findViewById<ImageView>(R.id.back).setMultipleClick(){
            finish()
        }

        //当前页搜索
        findViewById<TextView>(R.id.btn).setMultipleClick(){
            val list = fms
            // Returns early, doing nothing, if clicked before the fragment list exists or while it
            // is empty.
            if(list.isNullOrEmpty()){
                return@setMultipleClick
            }
            list[findViewById<ViewPager>(R.id.viewPager).currentItem]
                .toSearch()
        }
        findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object :TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab) {}

            override fun onTabUnselected(tab: TabLayout.Tab) {
                tabSelect(false,tab)
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                tabSelect(true,tab)
            }

            // The duration parameter is the indicator animation time in milliseconds: 200 for a
            // normal switch, and 0 when the call is replayed after layout.
            private fun tabSelect(selected:Boolean,tab: TabLayout.Tab, duration: Long = 200) {
                tab.customView?.apply {
                    isSelected = selected
                    findViewById<TextView>(R.id.tvTab).setBold(selected)
                    findViewById<TextView>(R.id.tvTab)
                        .setTextSize( TypedValue.COMPLEX_UNIT_PX,
                            resources.getDimensionPixelSize(if (selected)com.base.library.R.dimen.sp18 else com.base.library.R.dimen.sp14).toFloat()
                        )
                }

                if (selected ){
                    // The first tab is selected as soon as it is added, before the TabLayout is
                    // measured. That would make tabWidth 0, so the call is deferred to the first
                    // global layout. The listener removes itself so the replay runs only once.
                    if (findViewById<TabLayout>(R.id.tabLayout).width == 0){
                        findViewById<TabLayout>(R.id.tabLayout).apply {
                            viewTreeObserver.addOnGlobalLayoutListener(object :ViewTreeObserver.OnGlobalLayoutListener{
                                override fun onGlobalLayout() {
                                    tabSelect(selected,tab,0)
                                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                                }
                            })
                        }
                        return
                    }
                    //切换tab 动画
                        val tabWidth = findViewById<TabLayout>(R.id.tabLayout).width / findViewById<TabLayout>(R.id.tabLayout).tabCount
                        findViewById<View>(R.id.tabIndicator).animate()
                            .setDuration(duration)
                            .translationX(tabWidth * tab.position + tabWidth / 2f - findViewById<View>(R.id.tabIndicator).width / 2)
                            .start()


                    // When the pager then reports this page, onPageSelected finds it already
                    // matches the selected tab, so it does not select the tab again.
                    findViewById<ViewPager>(R.id.viewPager).setCurrentItem(tab.position, false)
                    //通知当前页被选中
                    fms?.get(tab.position)?.onSelect(tab.position,null)
                }else{
                    fms?.get(tab.position)?.onUnSelect(tab.position,null)
                }
            }
        })

        fms = ArrayList()
        // The type values "0", "1" and "2" must stay in the same order as the three tab titles.
        fms?.add(MySmallStoreLinkCommodityFm().setType("0"))
        fms?.add(MySmallStoreLinkCommodityFm().setType("1"))
        fms?.add(MySmallStoreLinkCommodityFm().setType("2"))
        val adapter = SupportFragmentAdapter(supportFragmentManager,fms!!){
            //初始化Tab
            mutableListOf(
                "我的宝贝",
                "平台精选",
                "附近宝贝"
            ).forEachIndexed { index, s ->
                val tab = findViewById<TabLayout>(R.id.tabLayout).newTab().setCustomView(R.layout.view_tab)
                tab.customView!!.findViewById<TextView>(R.id.tvTab).text = s
                // Passing true only for index 0 makes the first tab the selected one, which fires
                // onTabSelected for position 0.
                findViewById<TabLayout>(R.id.tabLayout).addTab(tab, index == 0)
            }
        }

        findViewById<ViewPager>(R.id.viewPager).adapter = adapter
        findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {}

            override fun onPageSelected(position: Int) {
                // Selects the tab only when it differs from the page, so a swipe and a tab tap do
                // not keep triggering each other.
                if (position != findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition) {
                    findViewById<TabLayout>(R.id.tabLayout).getTabAt(position)?.select()
                }
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        // The empty listener makes bgView clickable, so touches on it are consumed and do not
        // reach the views beneath.
        findViewById<View>(R.id.bgView).setOnClickListener {}
        findViewById<TextView>(R.id.btnConfirm).setMultipleClick(){
            // The selection is read from the fragment of the currently selected tab. A null bean
            // shows a prompt asking the user to choose a commodity.
            val data = fms!![findViewById<TabLayout>(R.id.tabLayout).selectedTabPosition]
                .adapter.selectBean
            if(data == null){
                showToast("请选择关联商品")
                return@setMultipleClick
            }
            // The launching intent is reused as the result data.
            intent.putExtra("ID",data.id)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * Returns the search field's current text, or an empty string when the field is blank.
     */
    val keyWord get() = findViewById<EditText>(R.id.etSearch).text.toString()
}
