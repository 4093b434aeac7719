/*
 * Supplies the server endpoints and lets JVM system properties override the defaults. SERVER_URL
 * reads its property only once, when the object is first used.
 */
package com.lorrorix.lmd.aidoor.android.http.apiconfig

object HttpConfig {

    val IS_UAT = false

    var IS_TESTING_SERVER = true

    var TEST_SERVER = "http://server.example"

    var ONLINE_SERVER = "http://server.example"

    var WEBSOCKET_HOST_AND_PORT: String = System.getProperty("aidoor.websocket", "ws://server.example/ws/")

    fun getServiceHost(): String {
        return System.getProperty("aidoor.server", "http://server.example")
    }

    val SERVER_URL: String = getServiceHost()
}
