package com.amap

import com.amap.api.location.AMapLocation

interface LocationContract {
    interface View {
        /** [location] comes even when the fix failed; [message] then tells why. */
        fun onLocation(isSuccess: Boolean, message: String?, location: AMapLocation)
    }
}
