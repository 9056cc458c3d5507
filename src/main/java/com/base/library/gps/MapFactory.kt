/*
 * Finds which of three known map apps are installed and opens route planning in one through its
 * URI scheme, pinned to its package; coordinates arrive as "lng,lat".
 */
package com.base.library.gps

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

/** Navigation through the map apps installed on the device. */
object MapFactory {

    enum class MapApk(val title: String, val packageName: String) {
        BaiDu("百度地图", "com.baidu.BaiduMap"),
        GaoDe("高德地图", "com.autonavi.minimap"),
        Tencent("腾讯地图", "com.tencent.map")
    }

    /** The titles of the map apps installed. */
    fun getMapApks(context: Context): List<String> = MapApk.values().filter {
        // An app counts as installed when the package manager knows its package; an unknown one
        // throws and is filtered out.
        try {
            context.packageManager.getPackageInfo(it.packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }.map { it.title }

    /** Routes to [name] at [lngLat] ("lng,lat"). */
    fun startBaiDuGps(context: Context, name: String?, lngLat: String) {
        start(context, MapApk.BaiDu, "baidumap://map/direction?destination=latlng:${latLng(lngLat)}|name:${name ?: ""}&coord_type=gcj02&mode=driving")
    }

    fun startGaoDeGps(context: Context, name: String?, lngLat: String) {
        // Destructuring needs at least two comma-separated parts and throws with fewer.
        val (lng, lat) = lngLat.split(",")
        start(context, MapApk.GaoDe, "amapuri://route/plan/?dlat=$lat&dlon=$lng&dname=${name ?: ""}&dev=0&t=0")
    }

    fun startTencentGps(context: Context, name: String?, lngLat: String) {
        start(context, MapApk.Tencent, "qqmap://map/routeplan?type=drive&to=${name ?: ""}&tocoord=${latLng(lngLat)}")
    }

    /**
     * Swaps the order for apps that want latitude first, so "116.4,39.9" becomes "39.9,116.4".
     */
    private fun latLng(lngLat: String): String = lngLat.split(",").reversed().joinToString(",")

    private fun start(context: Context, apk: MapApk, uri: String) {
        // The package makes the intent go only to that app, so startActivity throws when it is not
        // installed.
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(apk.packageName))
    }
}
