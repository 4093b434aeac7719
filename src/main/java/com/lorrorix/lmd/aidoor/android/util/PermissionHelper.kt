package com.lorrorix.lmd.aidoor.android.util

import android.app.Activity
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment

object PermissionHelper {
    /** The result comes to the activity's onRequestPermissionsResult. */
    fun requestPermission(activity: Activity, requestCode: Int, permissions: Array<String>) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
    }

    /** The result comes to the fragment's own onRequestPermissionsResult. */
    fun requestPermission(fragment: Fragment, requestCode: Int, permissions: Array<String>) {
        fragment.requestPermissions(permissions, requestCode)
    }
}
