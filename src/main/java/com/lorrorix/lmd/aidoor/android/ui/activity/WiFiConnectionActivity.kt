/*
 * Lets the user scan for Wi-Fi networks, optionally join one, and send the entered Wi-Fi name and
 * password to a device through a TCP server listening on port 10500. initView registers the socket
 * listener and the scan-results receiver, and onResume checks Wi-Fi and location permission before
 * each scan. Pressing confirm sets isSend, starts a 30-second failure timer and begins listening.
 * A qualifying client connection builds the payload, and the handler sends it three seconds later.
 * The handler's codes 0, 100 and 200 tie these delayed outcomes to the progress dialog.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.app.MyApplication
import com.lorrorix.lmd.aidoor.android.beans.event.WifiSetEvent
import com.lorrorix.lmd.aidoor.android.services.ISendableImp
import com.lorrorix.lmd.aidoor.android.ui.dialog.NotieceDialog
import com.lorrorix.lmd.aidoor.android.ui.dialog.ProgressBarDialog
import com.lorrorix.lmd.aidoor.android.ui.dialog.WifiDialog
import com.lorrorix.lmd.aidoor.android.util.NetUtils
import com.lorrorix.lmd.aidoor.android.util.SPUtils
import com.lorrorix.lmd.aidoor.android.util.Utils
import com.lorrorix.lmd.aidoor.android.util.WifiConnector
import com.lorrorix.lmd.aidoor.android.util.WifiUtils
import com.lorrorix.lmd.aidoor.android.util.clickThrottleFirst
import com.xuhao.didi.core.iocore.interfaces.IIOCoreOptions
import com.xuhao.didi.socket.client.sdk.OkSocket
import com.xuhao.didi.socket.common.interfaces.common_interfacies.dispatcher.IRegister
import com.xuhao.didi.socket.common.interfaces.common_interfacies.server.IClient
import com.xuhao.didi.socket.common.interfaces.common_interfacies.server.IClientPool
import com.xuhao.didi.socket.common.interfaces.common_interfacies.server.IServerActionListener
import com.xuhao.didi.socket.common.interfaces.common_interfacies.server.IServerManager
import com.xuhao.didi.socket.server.action.ServerActionAdapter
import com.torrilix.app.ui.base.BaseListActivity

import kotlinx.android.synthetic.main.activity_wifi_connection.*

import net.idik.lib.slimadapter.SlimAdapter

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.wifiManager

/**
 * WiFi连接界面
 */
class WiFiConnectionActivity : BaseListActivity() {

    override val title: String
        get() = "设备 WiFi连接"

    override val layoutResId: Int
        get() = R.layout.activity_wifi_connection

    override val isStatusBarTransient: Boolean
        get() = true

    /**
     * Request code that onRequestPermissionsResult matches to recognise the location permission
     * answer.
     */
    val CALL_LOCATION_CODE = 10000
    var wifiConnector: WifiConnector? = null
    /**
     * SSID of the currently joined network with its quotes removed, refreshed by refreshWifiList;
     * used to highlight the matching row and to judge whether a join succeeded.
     */
    var currentWifiName: String ?= null
    /**
     * SSID last passed to wifiConnet, compared with currentWifiName when message 200 arrives.
     */
    var connetWifiName: String ?= null
    /**
     * Stops setWifiData from opening a second scan dialog while a scan is pending; cleared when
     * scan results arrive.
     */
    var isShow : Boolean = false
    /**
     * Set by the confirm button and cleared by the first qualifying client connection, so each
     * press builds at most one payload.
     */
    var isSend : Boolean = false

    //tcpsocket服务
    val register = OkSocket.server(10500) as IRegister<IServerActionListener, IServerManager<IIOCoreOptions>>
    /**
     * Obtained in initView by registering the listener; listen() starts on confirm and shutdown()
     * runs in onDestroy, so initView must run before either.
     */
    lateinit var manager: IServerManager<IIOCoreOptions>
    /**
     * Client captured at connection time; message 0 sends the payload to it.
     */
    var iClient: IClient?=null
    /**
     * URL-encoded payload built in onClientConnected and read when message 0 is handled.
     */
    var sendAllMsg : String =""
    override fun getIntentMessageData() {

    }

    override fun initData() {

    }

    override fun onLoadMore() {

    }

    /**
     * Created with no looper argument, so it runs on the thread that builds the activity. Code 0
     * sends the payload and closes the screen, 100 reports the 30-second timeout, and 200 checks a
     * Wi-Fi join 3 seconds after it starts.
     */
    @SuppressLint("HandlerLeak")
    var handler =object :Handler(){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            Log.i("===","handleMessage")
            // If no client was recorded, nothing happens here and the pending code 100 timeout
            // later reports failure.
            if(msg!=null&& msg.what==0) { //收到
                if(iClient!=null){
                    iClient?.send(ISendableImp(sendAllMsg))
                    hideProgressBarDialog()
                    Toast.makeText(this@WiFiConnectionActivity, "已发送初始化信息，请检查设备查看设备是否初始化成功", Toast.LENGTH_SHORT).show()
                    EventBus.getDefault().post(WifiSetEvent())
                    // finish leads to onDestroy, which removes the still-pending code 100 message
                    // and shuts the server down.
                    finish()
                }
            }else if(msg!=null&& msg.what==100){
                // Arrives 30 seconds after confirm unless the activity was destroyed first.
                Toast.makeText(this@WiFiConnectionActivity, "初始化设置失败，请靠近设备重试", Toast.LENGTH_SHORT).show()
                hideProgressBarDialog()
            }else if(msg!=null&& msg.what==200) {
                // refreshWifiList rereads the joined SSID synchronously before the comparison
                // below.
                hideProgressBarDialog()
                refreshWifiList()
                // Example: joining Home gives a connection SSID of "Home" in quotes, which is
                // stripped to Home and matches connetWifiName, so success is shown.
                if(connetWifiName== currentWifiName){
                    Toast.makeText(this@WiFiConnectionActivity,"Wifi连接成功", Toast.LENGTH_SHORT).show()
                }else{
                    Toast.makeText(this@WiFiConnectionActivity,"Wifi连接失败，请重试",Toast.LENGTH_SHORT).show()
                }
            }
        }
    }


    @SuppressLint("CheckResult")
    override fun initView() {
        //开启监听端口
        val socketActionAdapter = object : ServerActionAdapter() {
            override fun onServerListening(serverPort: Int) {
                Log.i("TAG","端口"+serverPort +" 开启监听成功!")
            }
            // Any connection is ignored unless a family id is stored and confirm has set isSend;
            // the 30-second timeout then reports failure.
            override fun onClientConnected(client: IClient?, serverPort: Int, clientPool: IClientPool<*, *>?) {
                super.onClientConnected(client, serverPort, clientPool)
                //发送初始化信息
                val lastFamilyId =SPUtils.get(MyApplication.instance(),"lastFamilyId","") as String
                Log.d("====", "sendMsg: onClientConnected")
                if (!TextUtils.isEmpty(lastFamilyId)&&isSend) {
                    isSend = false
                    var wifi_name = et_wifi_name.text.toString()
                    wifi_name = wifi_name.trim()
                    var wifi_password = et_wifi_password.text.toString()
                    wifi_password = wifi_password.trim()

                    val familyIdNumber =lastFamilyId.toInt()
                    // Left-pads the id with zeros to ten digits, e.g. 123 becomes 0000000123.
                    val paddedFamilyId= String.format("%010d", familyIdNumber)//解析为10位数

                    // Layout: ten-digit family id, the decimal name length, the name, then the
                    // password, with no separators. Example: id 123, name Home, password pass1234
                    // gives 00000001234Homepass1234. A name of ten or more characters writes a
                    // multi-digit length.
                    var sendMsg = paddedFamilyId+wifi_name.length+wifi_name+wifi_password
                    Log.d("====", "sendMsg")
                    sendAllMsg =  Utils.toURLEncoded(sendMsg)
                    iClient = client

                    // The payload is not sent here; message 0 sends it three seconds later.
                    handler.sendEmptyMessageDelayed(0,3000)
                }
            }
        }

        // Registering only attaches the listener; the port is not opened until confirm calls
        // listen().
        manager = register.registerReceiver(socketActionAdapter)
        //注册广播接收Wifi列表
        val intentFilter = IntentFilter()
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)
        // Unregistered in onDestroy.
        registerReceiver(mReceiver, intentFilter)

        mRecyclerView = findViewById(R.id.recyler_view)
        mRecyclerView?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        wifiConnector = WifiConnector(wifiManager)
        // Shows whatever text WifiConnector posts in msg.obj as a toast.
        wifiConnector?.mHandler=object :Handler(){
            override fun handleMessage(msg: Message) {
                Toast.makeText(this@WiFiConnectionActivity, msg?.obj.toString(),Toast.LENGTH_SHORT).show()
                super.handleMessage(msg)
            }
        }

        //去设置
        tv_go_setting.clickThrottleFirst {
            startActivity(Intent(Settings.ACTION_SETTINGS))
        }
        // The trimmed name must be non-empty; an empty password is accepted.
        tv_ensure.clickThrottleFirst {
            var wifi_name = et_wifi_name.text.toString()
            wifi_name = wifi_name.trim()
            var wifi_password = et_wifi_password.text.toString()
            wifi_password = wifi_password.trim()
            if (TextUtils.isEmpty(wifi_name)) {
                Toast.makeText(this, "请输入家庭WiFi名称", Toast.LENGTH_SHORT).show()
            } else {
                showProgressBarDialog("设备发送初始化请求中...")
                // The failure timer starts before listening, so it runs even if no device ever
                // connects.
                handler.sendEmptyMessageDelayed(100,30000)
                isSend = true
                manager.listen()
            }

        }
    }

    /**
     * Scan results close the scan dialog, end the pull-to-refresh and reset isShow. They then fill
     * the list, or show the empty layout, where a click starts a new scan.
     */
    var mReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val action = intent?.action
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION == action) {
                hideProgressBarDialog()
                refreshComplete()
                isShow = false
                //收集Wifi列表数据
                val lthWifiList = wifiManager.scanResults
                if (lthWifiList != null && lthWifiList.size > 0) {
                    findViewById<RelativeLayout>(R.id.empty_layout).visibility = View.GONE
                    // First use here creates the lazy adapter and attaches it to mRecyclerView,
                    // which initView sets.
                    adapter.updateData(lthWifiList).notifyDataSetChanged()
                } else {
                    findViewById<RelativeLayout>(R.id.empty_layout).visibility = View.VISIBLE
                    val tv: TextView = findViewById(R.id.content_text)
                    tv.text = "没有找到可用的Wifi,点击刷新"
                    findViewById<RelativeLayout>(R.id.empty_layout).clickThrottleFirst {
                        refreshWifiList()
                    }
                }
            }
        }
    }
    override fun onRefresh() {
        refreshWifiList()

    }

    /**
     * Continues to the permission check only on an active Wi-Fi connection; otherwise it offers to
     * open system settings.
     */
    fun judgewifi(){
        if (NetUtils.isConnected(this) && NetUtils.isWifi(this)) {
            requestWifiPermission()
        } else {
            val noticeDialog = NotieceDialog("去设置连接WiFi", "取消", "去设置")
            noticeDialog.setLeftOnclickListener(View.OnClickListener { noticeDialog.dismiss() })
            noticeDialog.setRightOnclickListener(View.OnClickListener {
                noticeDialog.dismiss()
                startActivity(Intent(Settings.ACTION_SETTINGS))
            })
            noticeDialog.show(supportFragmentManager, "")
        }
    }
    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the check repeats after returning from the settings screen.
        judgewifi()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(mReceiver)
        handler.removeCallbacksAndMessages(null)
        manager.shutdown()
    }
    private fun requestWifiPermission(){
        when {
            // Location permission is needed before the platform returns scan results.
            ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED -> {
                setWifiData()
            }
            else -> {
                val noticeDialog = NotieceDialog("取消授权会影响App功能无法使用，请授权应用权限", "取消", "去设置")
                noticeDialog.setLeftOnclickListener(View.OnClickListener { noticeDialog.dismiss() })
                noticeDialog.setRightOnclickListener(View.OnClickListener {
                    noticeDialog.dismiss()
                    // The answer comes back in onRequestPermissionsResult with CALL_LOCATION_CODE.
                    requestPermission(Manifest.permission.ACCESS_FINE_LOCATION,getString(R.string.internal_location_permissions),CALL_LOCATION_CODE)
                })
                noticeDialog.show(supportFragmentManager, "")
            }
        }
    }
    fun setWifiData(){
        // Only the first call before results arrive shows the dialog; every call still starts a
        // scan.
        if(!isShow){
            isShow = true
            showProgressBarDialog("Wifi扫描中...")
        }
        refreshWifiList()
    }
    /**
     * Scanning is asynchronous; results reach the list only through mReceiver.
     */
    internal fun refreshWifiList() {
        val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wifiManager.connectionInfo
        currentWifiName = wifiInfo.ssid.toString().replace("\"","")
        wifiManager.startScan()
    }
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if(requestCode== CALL_LOCATION_CODE){
            // An empty grantResults, as when the request is interrupted, is treated as a denial.
            if (grantResults.isNotEmpty() && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                setWifiData()
                findViewById<RelativeLayout>(R.id.error_layout).visibility = View.GONE
            }else{
                Toast.makeText(this, "没有授权APP权限，请退出授权后进入使用", Toast.LENGTH_SHORT).show()
                findViewById<RelativeLayout>(R.id.error_layout).visibility = View.VISIBLE
                val tv :TextView = findViewById(R.id.textView)
                tv.text="应用无定位权限无法获取Wifi列表数据"
            }
        }
    }

    internal val adapter: SlimAdapter by lazy {
        SlimAdapter.create()
                .register<ScanResult>(R.layout.item_wifi_list) { data, injector ->
                    val wifiName = data.SSID
                    val capabilities: String = data.capabilities

                    // The substring test matches both WPA and WPA2 capability strings, and those
                    // rows show the lock icon.
                    if (capabilities.contains("WPA")) {
                        injector.visibility(R.id.iv_password, View.VISIBLE)
                    } else {
                        injector.visibility(R.id.iv_password, View.GONE)
                    }

                    if (TextUtils.isEmpty(wifiName)) {
                        injector.text(R.id.tv_wifi_name, "未知Wifi")
                    } else {
                        injector.text(R.id.tv_wifi_name, wifiName)
                        // Highlights the row whose SSID equals the joined network.
                        if(wifiName.equals(currentWifiName)){
                            injector.textColor(R.id.tv_wifi_name,ContextCompat.getColor(this,R.color.color_FF3278EC))
                        }else{
                            injector.textColor(R.id.tv_wifi_name,ContextCompat.getColor(this,R.color.color_999999))
                        }
                    }

                    // Returns true so the long press is consumed.
                    injector.longClicked(R.id.rl_wifi_link) {
                        //长按弹出密码输入框进行连接

                        val wifiDialog = WifiDialog(wifiName)
                        wifiDialog.show(supportFragmentManager,"WifiDialog")
                        wifiDialog.setLeftOnclickListener(View.OnClickListener {
                            wifiDialog.dismiss()
                        })
                        wifiDialog.setRightOnclickListener(View.OnClickListener {
                            // Reads the password from the dialog's own view, so the dialog must
                            // already be shown.
                            var password = (wifiDialog.view?.findViewById<View>(R.id.etContent) as EditText).text.toString()
                            password = password.trim()
                            WifiUtils.startScan()
                            this.wifiConnet(wifiName, password)
                            wifiDialog.dismiss()
                        })
                        true
                    }
                }
                .attachTo(mRecyclerView)
    }

    /**
     * Calls both WifiUtils.connect and WifiConnector. An empty password selects the no-password
     * type, and any other password is treated as WPA.
     */
    fun wifiConnet(ssid:String, password: String){
        WifiUtils.connect(ssid, password)
        try {
            if (TextUtils.isEmpty(password)) {
                //没有密码
                wifiConnector?.connect(ssid, password, WifiConnector.WifiCipherType.WIFICIPHER_NOPASS);
            } else{
                wifiConnector?.connect(ssid, password, WifiConnector.WifiCipherType.WIFICIPHER_WPA);
            }
            showProgressBarDialog("Wifi连接中...")
            connetWifiName = ssid
            // Code 200 checks three seconds later whether the joined SSID matches.
            handler.sendEmptyMessageDelayed(200,3000)
        }catch (e: Exception){
            // An exception thrown by the connector skips the dialog and the code 200 check.
            Toast.makeText(this,"Wifi连接失败，请重试",Toast.LENGTH_SHORT).show()
        }
    }
}
