/*
 * Tracks the activities that exist now, in creation order: each is added when created and removed
 * when destroyed, and other lifecycle events are ignored.
 */
package com.base.library

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** The activities alive now, oldest first; the application registers it at start. */
object AppManager : Application.ActivityLifecycleCallbacks {

    /**
     * FileUtils.getSdCache reads last() as the newest activity, which throws when none exists.
     */
    val activitys = mutableListOf<Activity>()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activitys.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activitys.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) = Unit
    override fun onActivityResumed(activity: Activity) = Unit
    override fun onActivityPaused(activity: Activity) = Unit
    override fun onActivityStopped(activity: Activity) = Unit
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
}
