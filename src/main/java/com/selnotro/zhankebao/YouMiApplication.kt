package com.selnotro.zhankebao

import android.app.Application
import com.amap.api.location.AMapLocation
import com.base.library.AppManager
import com.base.library.utils.PreferenceUtils
import com.selnotro.zhankebao.bean.UserInfo
import com.selnotro.zhankebao.event.UserInfoEvent
import com.talsanor.zhankebao.event.MsgChangeEvent
import io.rong.imkit.RongIM
import org.greenrobot.eventbus.EventBus

class YouMiApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        registerActivityLifecycleCallbacks(AppManager)
        loginData = PreferenceUtils.getObject(this, LOGIN_CACHE) as UserInfo?
    }

    /** Tells the screens (MsgChangeEvent) how many IM messages are unread. */
    fun refreshUnRead() {
        EventBus.getDefault().post(MsgChangeEvent(RongIM.getInstance().totalUnreadCount.toLong()))
    }

    companion object {
        private const val LOGIN_CACHE = "LoginCache"

        @JvmStatic
        lateinit var instance: YouMiApplication
            private set

        /** The signed-in user, or null when logged out. */
        @JvmStatic
        var loginData: UserInfo? = null
            private set

        @JvmStatic
        fun isLogin(): Boolean = loginData != null

        /** The signed-in user is a president (a VIP member). */
        @JvmStatic
        fun isPresident(): Boolean = loginData?.identity == "1"

        /** The last location fix that LocationPresenter got, or null before one. */
        @JvmStatic
        var aMapLocation: AMapLocation? = null

        /**
         * Keeps [info] as the signed-in user (null logs out) and posts a [UserInfoEvent];
         * [isUpdate] tells an update of the same user from a login or logout.
         */
        @JvmStatic
        fun saveLoginCache(info: UserInfo?, isUpdate: Boolean) {
            loginData = info
            PreferenceUtils.saveObject(instance, LOGIN_CACHE, info)
            EventBus.getDefault().post(UserInfoEvent(info, isUpdate))
        }
    }
}
