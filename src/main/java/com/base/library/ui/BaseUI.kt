package com.base.library.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.base.library.dialog.LoadingDialog
import com.base.library.permission.PermissionHandler
import com.base.library.showToast

/** The activity base of the app: opening screens, messages, a loading dialog and the status bar's text colour. */
open class BaseUI : AppCompatActivity() {

    /** The loading dialog while one is shown. */
    var showLoadingDialog: LoadingDialog? = null
        private set

    fun showLoading(message: String) {
        val dialog = showLoadingDialog ?: LoadingDialog(this).also { showLoadingDialog = it }
        dialog.setMessage(message)
        dialog.show()
    }

    fun hideLoading() {
        showLoadingDialog?.dismiss()
        showLoadingDialog = null
    }

    fun showSuccess(msg: String) {
        showToast(msg)
    }

    fun Context.openUI(cls: Class<out Activity>) {
        startActivity(Intent(this, cls))
    }

    /** Dark status-bar text, for light title bars. */
    fun setNightStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility =
                window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }

    /** Light status-bar text, for dark title bars. */
    fun setDayStatus() {
        window.decorView.systemUiVisibility =
            window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
    }

    private var permissionHandler: PermissionHandler? = null

    /** Asks for [permissions] that are not granted yet; [handler] hears the answer. */
    fun requestPermission(permissions: Array<String>, handler: PermissionHandler) {
        val missing = permissions.filter { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }
        if (missing.isEmpty()) return handler.onGranted()
        permissionHandler = handler
        requestPermissions(missing.toTypedArray(), PERMISSION_REQUEST)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val handler = permissionHandler?.takeIf { requestCode == PERMISSION_REQUEST } ?: return
        permissionHandler = null
        if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) handler.onGranted() else handler.onDenied()
    }

    companion object {
        private const val PERMISSION_REQUEST = 0x70
    }
}
