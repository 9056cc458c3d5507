/*
 * Stand-in for the AMap location SDK (com.amap.api.location), which no registry serves. A fix is
 * the platform's last known location (GPS, network or passive provider); its address is the
 * nearest place that the place-search stand-in finds around it. With no last known location the
 * client reports error 12, as AMap does when it can't locate.
 */
package com.amap.api.location

import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch

class AMapLocation(provider: String) : Location(provider) {
    /** 0 for a fix; anything else is an error told by [errorInfo]. */
    var errorCode = 0
    var errorInfo = "success"
    var address = ""
}

fun interface AMapLocationListener {
    fun onLocationChanged(location: AMapLocation)
}

class AMapLocationClient(private val context: Context) {

    private var listener: AMapLocationListener? = null
    private var started = false

    fun setLocationListener(listener: AMapLocationListener) {
        this.listener = listener
    }

    fun startLocation() {
        started = true
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val fix = try {
            listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER)
                .firstNotNullOfOrNull { manager.getLastKnownLocation(it) }
        } catch (e: SecurityException) {
            null
        }
        if (fix == null) {
            report(AMapLocation("lbs").apply {
                errorCode = 12
                errorInfo = "定位失败，请检查定位权限和定位服务"
            })
            return
        }
        val search = PoiSearch(context, PoiSearch.Query("").apply { pageSize = 1 })
        search.bound = PoiSearch.SearchBound(LatLonPoint(fix.latitude, fix.longitude), 1000)
        search.setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener {
            override fun onPoiSearched(result: PoiResult?, rCode: Int) {
                report(AMapLocation(fix.provider ?: "lbs").apply {
                    latitude = fix.latitude
                    longitude = fix.longitude
                    val nearest = result?.pois?.firstOrNull()
                    if (nearest == null) {
                        errorCode = 8
                        errorInfo = "逆地理编码失败"
                    } else {
                        address = nearest.snippet
                    }
                })
            }
        })
        search.searchPOIAsyn()
    }

    fun stopLocation() {
        started = false
    }

    fun onDestroy() {
        stopLocation()
        listener = null
    }

    private fun report(location: AMapLocation) {
        if (started) listener?.onLocationChanged(location)
    }
}
