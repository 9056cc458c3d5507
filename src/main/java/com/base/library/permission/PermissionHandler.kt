package com.base.library.permission

/** Told by BaseUI.requestPermission whether the permissions asked for were granted. */
open class PermissionHandler {
    open fun onGranted() {
    }

    open fun onDenied() {
    }
}
