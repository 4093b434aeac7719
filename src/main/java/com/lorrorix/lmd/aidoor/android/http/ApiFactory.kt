/*
 * Keeps the process-wide DemoAPI in demoAPI. It is created on the first getDemoAPI call and handed
 * back unchanged after that.
 */
package com.lorrorix.lmd.aidoor.android.http

import com.lorrorix.lmd.aidoor.android.http.apiconfig.HttpConfig
import com.lorrorix.lmd.aidoor.android.http.demoApi.DemoAPI
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiFactory {

    private var demoAPI: DemoAPI? = null

    /**
     * Built once, against HttpConfig.SERVER_URL, and reused by every request.
     */
    @Synchronized
    fun getDemoAPI(): DemoAPI? {
        // Because the method is @Synchronized, this check and the build below run atomically, so
        // concurrent first calls still create only one Retrofit instance.
        if (demoAPI == null) {
            demoAPI = Retrofit.Builder()
                .baseUrl(HttpConfig.SERVER_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpClient())
                .build()
                .create(DemoAPI::class.java)
        }
        return demoAPI
    }
}
