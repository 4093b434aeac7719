/*
 * Shows the app version and cache size, clears the cache on demand, and offers two switches tied
 * to system state. The sound switch writes the ringer mode through AudioManager, while the
 * notification switch changes nothing itself and only opens the system notification page for this
 * app. Both switches start from isMuted and isNotificationEnabled. onResume reads the notification
 * state again, so that switch matches whatever the user set on that page.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.support.v4.app.NotificationManagerCompat
import android.util.Log

import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.ui.activity.base.BaseActivity
import com.lorrorix.lmd.aidoor.android.util.FileCacheUtils
import com.lorrorix.lmd.aidoor.android.util.clickThrottleFirst

import kotlinx.android.synthetic.main.activity_setting.*

/**
 * SETTING ACTIVITY
 * 设置界面.
 */
class SettingActivity : BaseActivity() {
    override val title = "设置"

    override val layoutResId = R.layout.activity_setting

    override val isStatusBarTransient = true

    override fun getIntentMessageData() {

    }


    override fun initView() {
        tv_version.text = "1.0.0"
        tv_cache_value.text= FileCacheUtils.getTotalCacheSize(this)
        //清除缓存按钮
        rl_clean_cache.clickThrottleFirst {
            FileCacheUtils.cleanInternalCache(this)
            // Re-reads the size after clearing, so the label shows what remains rather than a
            // stale total.
            tv_cache_value.text= FileCacheUtils.getTotalCacheSize(this)
        }

        //声音开关
        switch_voice.isChecked = !isMuted()

        switch_notice.isChecked=isNotificationEnabled(this)
        // The click only opens the system page, and onResume later sets the switch to the real
        // value.
        switch_notice.clickThrottleFirst {
            gotoSet()
        }

        switch_voice.setOnCheckedChangeListener { _, isChecked ->
            // Resetting the switch below calls back with the ringer's own state: nothing to change then.
            if (isChecked == !isMuted()) return@setOnCheckedChangeListener
            val mNotificationManager =getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // From Android 7.0, setting silent mode needs notification policy access; without it
            // the switch is put back and the access page opens instead.
            if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.N && !mNotificationManager.isNotificationPolicyAccessGranted) {
                switch_voice.isChecked = !isMuted()
                val intent = Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS)
                startActivity(intent)
            } else {
                // A rejected ringer change, such as a SecurityException, is only logged, so the
                // switch can then disagree with the real mode.
                try {
                    val manager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    if (isChecked) {
                        //启用铃声
                        manager.ringerMode = AudioManager.RINGER_MODE_NORMAL
                    } else {
                        //静音
                        manager.ringerMode = AudioManager.RINGER_MODE_SILENT
                    }
                } catch (e: Exception) {
                    Log.i("=====", e.message)
                }

            }


        }
    }

    override fun initData() {


    }

    fun isMuted(): Boolean {
        val manager = applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Anything but normal counts as muted, so vibrate mode also shows the sound switch as off.
        return manager.ringerMode != AudioManager.RINGER_MODE_NORMAL
    }


    /**
     * 判断通知是否打开
     */
    private fun isNotificationEnabled(context: Context): Boolean {

        // Stays false when the lookup throws, so the switch shows off instead of the screen
        // crashing.
        var isOpened = false
        try {
            isOpened = NotificationManagerCompat.from(context).areNotificationsEnabled()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return isOpened
    }
    private fun gotoSet() {
        val intent = Intent()
            // Android 8.0 and later pass the package through the standard extra, 5.0 to 7.1 use
            // app_package and app_uid, and older versions open the app details page by package
            // URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0及以上
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("android.provider.extra.APP_PACKAGE", packageName)

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0-----7.1
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                intent.putExtra("app_package", packageName)
                intent.putExtra("app_uid", applicationInfo.uid)

            } else {
                intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                intent.data = Uri.fromParts("package", packageName, null)
            }
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    override fun onResume() {
        super.onResume()
        switch_notice.isChecked=isNotificationEnabled(this)
    }
}
