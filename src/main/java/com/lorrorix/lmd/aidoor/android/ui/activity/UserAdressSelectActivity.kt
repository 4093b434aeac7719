/*
 * Asks for fine-location permission and then shows the last known fix from the enabled providers.
 * It also subscribes to further updates, and each new fix replaces the stored one and is shown on
 * screen. The confirm button returns the typed address together with the latest latitude and
 * longitude, as strings, in the result intent. Confirming is refused with a toast while the
 * address is blank or no fix has arrived. The listener is removed from the location service in
 * onDestroy.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.ui.activity.base.BaseActivity
import com.lorrorix.lmd.aidoor.android.util.PermissionHelper
import com.lorrorix.lmd.aidoor.android.util.clickThrottleFirst
import org.jetbrains.anko.toast

/**
 * 家庭地址：输入的地址和手机定位的经纬度
 */
class UserAdressSelectActivity : BaseActivity(), LocationListener {
    override val title = "家庭地址"
    override val layoutResId = R.layout.activity_user_adress_select
    override val isStatusBarTransient = true
    /**
     * This request code is matched in onRequestPermissionsResult; results for any other code are
     * ignored here.
     */
    private val LOCATION_CODE = 10001
    /**
     * Latest fix from onLocationChanged. It is null until the first one arrives, and while it is
     * null confirming is blocked.
     */
    private var location: Location? = null

    override fun getIntentMessageData() {
    }

    override fun initView() {
        findViewById<TextView>(R.id.tv_ensure).clickThrottleFirst {
            val address = findViewById<EditText>(R.id.et_address).text.toString().trim()
            // Copied to a local so the null check and the reads below use one fix, even if an
            // update arrives in between.
            val position = location
            if (TextUtils.isEmpty(address)) {
                toast("请输入家庭地址")
            } else if (position == null) {
                toast("未获取到当前位置")
            } else {
                // familyAimension carries the latitude. Both coordinates go as Double.toString
                // text; for example, a latitude of 31.23 becomes "31.23".
                setResult(Activity.RESULT_OK, Intent().putExtra("familyAddress", address)
                        .putExtra("familyAimension", position.latitude.toString())
                        .putExtra("familyLongitude", position.longitude.toString()))
                finish()
            }
        }
    }

    override fun initData() {
        // If permission is already granted, location starts at once; otherwise locate runs only
        // from the grant callback.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locate()
        } else {
            PermissionHelper.requestPermission(this, LOCATION_CODE, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION))
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // If the result is denied or empty (for example, the request was cancelled), locate never
        // runs, so location stays null and confirming keeps showing the no-position toast.
        if (requestCode == LOCATION_CODE && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            locate()
        }
    }

    @SuppressLint("MissingPermission")
    private fun locate() {
        val manager = getSystemService(LOCATION_SERVICE) as LocationManager
        // Only enabled providers are listed; with none enabled, no fix ever arrives and the screen
        // cannot be confirmed.
        val providers = manager.getProviders(true)
        // The first cached fix, in provider order, is shown at once so the user need not wait for
        // a live update.
        providers.mapNotNull { manager.getLastKnownLocation(it) }.firstOrNull()?.let { onLocationChanged(it) }
        // A minimum time and distance of 0 ask for every update from every enabled provider, so
        // the most recent fix from any provider wins.
        providers.forEach { manager.requestLocationUpdates(it, 0L, 0f, this) }
    }

    override fun onLocationChanged(location: Location) {
        this.location = location
        findViewById<TextView>(R.id.tv_location).text = "纬度 ${location.latitude}  经度 ${location.longitude}"
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
    }

    override fun onProviderEnabled(provider: String) {
    }

    override fun onProviderDisabled(provider: String) {
    }

    /**
     * Unregisters this listener from all providers that locate subscribed it to, so no fixes
     * arrive after the screen is gone.
     */
    override fun onDestroy() {
        (getSystemService(LOCATION_SERVICE) as LocationManager).removeUpdates(this)
        super.onDestroy()
    }
}
