/*
 * Takes one location fix with a fresh client. It stores a successful fix in the application and
 * reports every result, success or failure, to the attached view.
 */
package com.amap

import android.app.Activity
import com.amap.api.location.AMapLocationClient
import com.selnotro.zhankebao.YouMiApplication

/** Takes one location fix and hands it to the view. */
class LocationPresenter {

    private var view: LocationContract.View? = null

    fun attachView(view: LocationContract.View) {
        this.view = view
    }

    fun start(context: Activity) {
        val client = AMapLocationClient(context.applicationContext)
        client.setLocationListener { location ->
            client.onDestroy()
            // The code treats error code 0 as success, and only then is the fix stored
            // application-wide.
            if (location.errorCode == 0) YouMiApplication.aMapLocation = location
            view?.onLocation(location.errorCode == 0, location.errorInfo, location)
        }
        client.startLocation()
    }
}
