/*
 * Shows a dialog saying that a permission was refused. Its confirm button opens the system's
 * details page for this app, where the user can grant the permission.
 */
package com.lorrorix.lmd.aidoor.android.util

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.provider.Settings

object PermissionUtils {
    /** Tells that the named permission was refused and offers the app's settings page. */
    fun popPermissionDenied(activity: Activity, name: String) {
        // The cancel button has no listener, so it only dismisses the dialog.
        AlertDialog.Builder(activity)
            .setTitle("权限被拒绝")
            .setMessage("${name}权限已被拒绝，相关功能无法使用，请在设置中开启")
            .setNegativeButton("取消", null)
            .setPositiveButton("去设置") { _, _ ->
                activity.startActivity(
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
                )
            }
            .show()
    }
}
