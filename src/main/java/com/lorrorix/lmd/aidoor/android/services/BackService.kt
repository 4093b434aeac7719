package com.lorrorix.lmd.aidoor.android.services

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper

import com.lorrorix.lmd.aidoor.android.http.apiconfig.HttpConfig

import java.net.URI

import org.greenrobot.eventbus.EventBus
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake

/**
 * Keeps the backend's WebSocket open for the user while a screen is bound. It sends the watched
 * device's tokens on connect and on each Binder.setData, and posts every text frame to EventBus
 * as a String on the main thread.
 */
class BackService : Service() {

    private val handler = Handler(Looper.getMainLooper())

    private var client: WebSocketClient? = null

    @Volatile
    private var tokens: String? = null

    inner class Binder : android.os.Binder() {
        /**
         * 切换监听的设备
         */
        fun setData(tokens: String?) {
            this@BackService.tokens = tokens
            if (tokens != null && client?.isOpen == true) {
                client?.send(tokens)
            }
        }
    }

    override fun onBind(intent: Intent?): IBinder {
        tokens = intent?.getStringExtra("deviceTokens")
        val userId = intent?.getStringExtra("userId")
        client = object : WebSocketClient(URI(HttpConfig.WEBSOCKET_HOST_AND_PORT + userId)) {
            override fun onOpen(handshakedata: ServerHandshake?) {
                tokens?.let { send(it) }
            }

            override fun onMessage(message: String) {
                handler.post { EventBus.getDefault().post(message) }
            }

            override fun onClose(code: Int, reason: String?, remote: Boolean) {
            }

            override fun onError(ex: Exception?) {
                ex?.printStackTrace()
            }
        }
        client?.connect()
        return Binder()
    }

    override fun onDestroy() {
        client?.close()
        super.onDestroy()
    }
}
