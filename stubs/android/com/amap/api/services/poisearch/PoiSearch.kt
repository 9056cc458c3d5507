/*
 * Stand-in for the AMap search SDK's place search (com.amap.api.services.poisearch), which no
 * registry serves. The places come from the backend stand-in (its "amap/poi/search" endpoint, over
 * the places it keeps): a keyword matches a place's name or address, and a search bound around a
 * point puts the nearest places first.
 */
package com.amap.api.services.poisearch

import android.content.Context
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.selnotro.zhankebao.http.HttpClient

class PoiResult(val pois: ArrayList<PoiItem>)

class PoiSearch(private val context: Context, private var query: Query) {

    /** What to look for; [pageNum] counts from 1. */
    class Query(val queryString: String, val category: String = "", val city: String = "") {
        var pageNum = 1
        var pageSize = 20
    }

    /** Search around [center]; the stand-in takes only the point, nearest first. */
    class SearchBound(val center: LatLonPoint, val radiusInMeters: Int)

    interface OnPoiSearchListener {
        /** [rCode] 1000 is a success. */
        fun onPoiSearched(result: PoiResult?, rCode: Int)
    }

    private var listener: OnPoiSearchListener? = null
    var bound: SearchBound? = null

    fun setOnPoiSearchListener(listener: OnPoiSearchListener) {
        this.listener = listener
    }

    fun setQuery(query: Query) {
        this.query = query
    }

    fun searchPOIAsyn() {
        val params = JsonObject().apply {
            addProperty("keywords", query.queryString)
            addProperty("page", query.pageNum)
            addProperty("size", query.pageSize)
            bound?.let {
                addProperty("lat", it.center.latitude)
                addProperty("lng", it.center.longitude)
            }
        }
        HttpClient.post<List<Place>>("amap/poi/search", params, object : TypeToken<List<Place>>() {}.type, { places, _ ->
            val pois = places.orEmpty().map { PoiItem(it.id, LatLonPoint(it.lat, it.lng), it.name, it.address) }
            listener?.onPoiSearched(PoiResult(ArrayList(pois)), SUCCESS)
        }, { _, code -> listener?.onPoiSearched(null, code) })
    }

    private class Place(val id: String, val name: String, val address: String, val lat: Double, val lng: Double)

    companion object {
        const val SUCCESS = 1000
    }
}
