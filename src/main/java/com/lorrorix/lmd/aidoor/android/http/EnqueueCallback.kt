package com.lorrorix.lmd.aidoor.android.http

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.lorrorix.lmd.aidoor.android.beans.response.BaseResponseBean
import org.greenrobot.eventbus.EventBus
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Hands each answer to the bus on the main thread: the parsed body whatever its code, or, when
 * there is none, a plain BaseResponseBean with code -1 and the error as its message. The bus
 * broadcasts it, so the screens (fragments too) pick their own types; context is not an address.
 */
class EnqueueCallback<T>(context: Context, isNomal: Boolean) : Callback<T> {

    override fun onResponse(call: Call<T>, response: Response<T>) {
        val body = response.body()
        if (body != null) {
            post(body)
        } else {
            post(error("HTTP ${response.code()} ${response.message()}"))
        }
    }

    override fun onFailure(call: Call<T>, t: Throwable) {
        post(error(t.message ?: t.toString()))
    }

    private fun error(text: String) = BaseResponseBean().apply {
        code = -1
        message = text
    }

    private fun post(event: Any) {
        Handler(Looper.getMainLooper()).post { EventBus.getDefault().post(event) }
    }
}
