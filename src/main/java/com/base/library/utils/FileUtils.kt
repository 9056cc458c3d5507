package com.base.library.utils

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import com.base.library.AppManager
import java.io.File

object FileUtils {
    /** The folder of downloaded files. */
    const val downLoads = "downloads"

    /** The address of resource [resId], to load it like a picture from anywhere. */
    fun getResUri(context: Context, resId: Int): Uri =
        Uri.parse("${ContentResolver.SCHEME_ANDROID_RESOURCE}://${context.packageName}/$resId")

    /** The folder [dir] in the app's cache (made when missing). */
    fun getSdCache(dir: String): File =
        File(AppManager.activitys.last().externalCacheDir ?: AppManager.activitys.last().cacheDir, dir).apply { mkdirs() }
}
