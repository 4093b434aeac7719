package com.lorrorix.lmd.aidoor.android.http.apiconfig

import com.lorrorix.lmd.aidoor.android.app.MyApplication
import com.lorrorix.lmd.aidoor.android.util.SPUtils

object HttpHeaderConfig {

    /**
     * The saved login token under the header "token"; an empty value before login.
     */
    fun loginHeader(): Map<String, String> =
        mapOf("token" to (SPUtils.get(MyApplication.instance(), "token", "") as? String ?: ""))
}
