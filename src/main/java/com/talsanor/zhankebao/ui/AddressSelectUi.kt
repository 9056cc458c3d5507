/*
 * Lets the user search places with the AMap POI search and pick one. Each search runs
 * asynchronously with this screen as its listener; onPoiSearched fills the adapter and switches
 * between the list and the empty text. Tapping a row ends the screen with RESULT_OK and the chosen
 * PoiItem, which comes back under the requestCode the caller passed to start.
 */
package com.talsanor.zhankebao.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.base.library.adapter.BaseRecyclerAdapter
import com.base.library.adapter.RecyclerHolder
import com.base.library.showToast
import com.selnotro.zhankebao.R
import com.selnotro.zhankebao.mvp.base.WhiteActionBarUI

/** Picks a place from a search; the place goes back as a [PoiItem] under "ADDRESS". */
class AddressSelectUi : WhiteActionBarUI(), PoiSearch.OnPoiSearchListener {

    companion object {
        fun start(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, AddressSelectUi::class.java), requestCode)
        }
    }

    private val adapter = PlaceAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ui_address_select)
        titleHelper.showBack(true, 0)
        titleHelper.showTitle(true, "选择地址")
        val rvPlace = findViewById<RecyclerView>(R.id.rvPlace)
        rvPlace.layoutManager = LinearLayoutManager(this)
        rvPlace.adapter = adapter
        val etSearch = findViewById<EditText>(R.id.etSearch)
        findViewById<TextView>(R.id.btnSearch).setOnClickListener { search(etSearch.text.toString().trim()) }
        // An empty keyword runs a first search as soon as the screen opens.
        search("")
    }

    private fun search(keyword: String) {
        // Each search builds a new PoiSearch, so whichever answer arrives last fills the list.
        val poiSearch = PoiSearch(this, PoiSearch.Query(keyword))
        poiSearch.setOnPoiSearchListener(this)
        poiSearch.searchPOIAsyn()
    }

    override fun onPoiSearched(result: PoiResult?, rCode: Int) {
        // On failure the list keeps its earlier rows and only a toast ("search failed, please
        // retry") appears.
        if (rCode != PoiSearch.SUCCESS) {
            showToast("搜索失败，请重试")
            return
        }
        adapter.resetNotify(result?.pois)
        // Emptiness is read from the adapter's count after the reset, so the empty text shows
        // whenever no rows remain.
        val empty = adapter.itemCount == 0
        findViewById<View>(R.id.tvEmpty).visibility = if (empty) View.VISIBLE else View.GONE
        findViewById<View>(R.id.rvPlace).visibility = if (empty) View.GONE else View.VISIBLE
    }

    inner class PlaceAdapter : BaseRecyclerAdapter<PoiItem>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerHolder =
            RecyclerHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_place, parent, false))

        override fun onBindViewHolder(holder: RecyclerHolder, bean: PoiItem) {
            holder.itemView.findViewById<TextView>(R.id.tvPlaceTitle).text = bean.title
            holder.itemView.findViewById<TextView>(R.id.tvPlaceAddress).text = bean.snippet
            // The listener is set on every bind, so it always carries the bean of the row that is
            // now shown.
            holder.itemView.setOnClickListener {
                setResult(Activity.RESULT_OK, Intent().putExtra("ADDRESS", bean))
                finish()
            }
        }
    }
}
