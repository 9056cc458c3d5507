/*
 * A search screen that shows suggestions while the user types and recent history chips while the
 * field is empty, with a row of four platform tabs above. Any submitted keyword opens
 * SearchResultUI with that keyword and the selected tab index, then this screen closes. The
 * activity attaches itself to SearchHistoryPresenter as its view, and the presenter answers
 * through bindKeywordList and bindHistory, which refill the two adapters. Selecting a tab restyles
 * it and slides an indicator under it, and the Enable extra can hide the whole tab header.
 */
package com.selnotro.zhankebao.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.config.divider.GridDecoration
import com.base.library.dialog.MessageDialog
import com.base.library.expansion.hideSoftInputFromWindow
import com.base.library.expansion.matchingColor
import com.base.library.expansion.setBold
import com.base.library.expansion.setLastLength
import com.base.library.setMultipleClick
import com.base.library.showToast
import com.base.library.ui.FullUI
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.material.tabs.TabLayout
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.mvp.contract.SearchHistoryContract
import com.selnotro.zhankebao.mvp.presenter.SearchHistoryPresenter

import kotlinx.android.synthetic.main.item_search_history.view.*
import kotlinx.android.synthetic.main.item_search_keyword.view.*
import kotlinx.android.synthetic.main.ui_search.*

class SearchUI : FullUI(),SearchHistoryContract.View {

    companion object {

        /**
         * The extras are read back in onCreate. A type of 4 is stored as position 0, so
         * startUI(ctx, "a", 4) opens on the first tab, and any other value is passed through
         * unchanged as the initial tab index.
         */
        fun startUI(context: Context, keyword: String? = null, type: Int = 0, platformEnable: Boolean = true) {
            val intent = Intent(context, SearchUI::class.java)
            intent.putExtra("KeyWord", keyword)
            intent.putExtra("Position", if (type == SearchResultUI.YouMi) 0 else type)
            intent.putExtra("Enable", platformEnable)
            context.startActivity(intent)
        }
    }

    // attachView in onCreate runs before every load or clear call, so the presenter can always
    // report back to this screen.
    private val mPresenter by lazy { SearchHistoryPresenter() }

    private var platformEnable = true // 是否显示平台切换标签

    // Both adapters are assigned in onCreate before the text watcher or presenter callbacks can
    // reach them.
    private lateinit var keywordAdapter: KeywordAdapter
    private lateinit var historyAdapter: HistoryAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        platformEnable = intent.getBooleanExtra("Enable", true)
        setContentView(R.layout.ui_search)
        // 获取焦点
        etSearch.requestFocus()
        val keyword = intent.getStringExtra("KeyWord")
        // When a keyword is passed in, the open animation is turned off.
        if (keyword != null)
            overridePendingTransition(0, 0)
        setNightStatus()
        initStatusBarHeight(titleLayout)
        mPresenter.attachView(this)
        rvKeyword.layoutManager = LinearLayoutManager(this)
        keywordAdapter = KeywordAdapter()
        rvKeyword.adapter = keywordAdapter
        rvHistory.layoutManager = FlexboxLayoutManager(this)
        rvHistory.addItemDecoration(GridDecoration().setSizeDp(5F, 5F))
        historyAdapter = HistoryAdapter()
        rvHistory.adapter = historyAdapter
        // Only the header views are hidden here; the tabs still exist, and their selected position
        // is still passed on to the results screen.
        if (!platformEnable) {
            tabLayout.visibility = View.GONE
            tabIndicator.visibility = View.GONE
            tabSpace.visibility = View.GONE
            headerBg.visibility = View.GONE
        }
        back.setMultipleClick { onBackPressed() }
        btnSearch.setMultipleClick { search(etSearch.text.toString()) }
        btnClear.setMultipleClick { showClearDialog() }
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            // Empty text drops the suggestions and shows the history area. Any other text hides
            // history and asks the presenter for suggestions matching the full current text, which
            // come back through bindKeywordList.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (s.isEmpty()) {
                    keywordAdapter.resetNotify(null)
                    clearLayout.visibility = View.VISIBLE
                    rvKeyword.visibility = View.GONE
                } else {
                    clearLayout.visibility = View.GONE
                    rvKeyword.visibility = View.VISIBLE
                    this@SearchUI.mPresenter.loadKeywords(s.toString())
                }
            }
        })
        etSearch.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // A search action rejected for empty text returns false, so the keyboard stays
                // open. Every other case, including non-search actions, hides the keyboard and
                // consumes the event.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (!search(etSearch.text.toString())) return false
                }
                etSearch.hideSoftInputFromWindow()
                return true
            }
        })
        // The watcher is already registered here, so a passed keyword starts a suggestion load at
        // once.
        etSearch.setText(keyword)
        etSearch.setLastLength()
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {}
            override fun onTabUnselected(tab: TabLayout.Tab) {
                tabSelect(false, tab)
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                tabSelect(true, tab)
            }

            // The selected tab's label becomes bold at sp15, and an unselected one drops to sp13.
            // Only a selection moves the indicator.
            fun tabSelect(selected: Boolean, tab: TabLayout.Tab, duration: Long = 200) {
                tab.customView?.run {
                    isSelected = selected
                    findViewById<TextView>(R.id.tvTab).setBold(selected)
                    findViewById<TextView>(R.id.tvTab).setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        context.resources.getDimensionPixelSize(if (selected) R.dimen.sp15 else R.dimen.sp13).toFloat()
                    )
                }
                if (!selected)
                    return
                // 尚未完成布局时，等布局完成后再移动指示器
                if (tabLayout.width == 0) {
                    tabLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            tabSelect(selected, tab, 0)
                            tabLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        }
                    })
                    return
                }
                // A width of 1080 over 4 tabs gives an itemWidth of 270. Selecting position 2 with
                // a 60px indicator gives 540 + 135 - 30 = 645, which centres the indicator under
                // the tab.
                val itemWidth = tabLayout.width / tabLayout.tabCount
                tabIndicator.animate().setDuration(duration)
                    .translationX(
                        (tab.position * itemWidth + itemWidth / 2F - tabIndicator.width / 2)
                    )
                    .start()
                if (etSearch.text.isEmpty()) {

                }
            }
        })
        mutableListOf("淘宝", "京东", "拼多多", "苏宁").forEachIndexed { index, title ->
            tabLayout.newTab()
                .setCustomView(R.layout.view_tab)
                .apply { customView!!.findViewById<TextView>(R.id.tvTab).text = title }
                .run {
                    // The tab whose index equals the Position extra is added as selected, which
                    // fires onTabSelected for it.
                    tabLayout.addTab(this, intent.getIntExtra("Position", 0) == index)
                }
        }
        // The history list arrives later through bindHistory.
        this.mPresenter.loadHistory(this)
    }

    private fun showClearDialog() {
        // On confirm, the presenter clears the stored history.
        MessageDialog(this)
            .setMessage("是否要清除历记录?")
            .setConfirmClick(View.OnClickListener { mPresenter.clearHistory(this)}).show()
    }

    // Only the keyword and history are refreshed. The Enable and Position extras of a new intent
    // are not read again, so the header and tab state stay as they were first set.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        etSearch.setText(intent.getStringExtra("KeyWord"))
        etSearch.setLastLength()
        this.mPresenter.loadHistory(this)
    }

    // A null or empty keyword shows the field's hint as a toast and returns false, so callers such
    // as the editor listener can react. Whitespace-only text still passes. Finishing after launch
    // means going back from the results screen skips this one.
    private fun search(keyword: String?): Boolean {
        if (keyword.isNullOrEmpty()) {
            showToast(etSearch.hint)
            return false
        }
        SearchResultUI.startUI(this, keyword, tabLayout.selectedTabPosition,platformEnable)
        finish()
        return true
    }

    override fun bindKeywordList(keywords: MutableList<String>?) {
        keywordAdapter.resetNotify(keywords)
    }

    override fun bindHistory(history: MutableList<String>?) {
        // A null or empty list hides the whole history section, including its clear button.
        historyLayout.visibility = (if (history.isNullOrEmpty()) View.GONE else View.VISIBLE)
        this.historyAdapter.resetNotify(history)
    }

    // Each row passes the current input text and a grey colour to matchingColor, reading etSearch
    // at bind time. Tapping a row runs search with that suggestion.
    inner class KeywordAdapter : BaseRecyclerAdapter<String>() {
        override fun onBindViewHolder(holder: RecyclerHolder, bean: String) {
            holder.itemView.tvKeyword.text = bean
            holder.itemView.tvKeyword.matchingColor(etSearch.text.toString(), Color.parseColor("#999999"))
            holder.itemView.setOnClickListener {
                search(bean)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            RecyclerHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_search_keyword, parent, false))

    }

    // The rows are history chips that the FlexboxLayoutManager wraps across lines. They use
    // setMultipleClick, while suggestion rows use a plain click listener.
    inner class HistoryAdapter : BaseRecyclerAdapter<String>() {
        override fun onBindViewHolder(holder: RecyclerHolder, bean: String) {
            holder.itemView.tvHistory.text = bean
            holder.itemView.setMultipleClick { search(bean) }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            RecyclerHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_search_history, parent, false))
    }
}
