/*
 * Hosts three tab fragments in one container and switches between them by hiding and showing, so
 * each tab keeps its state. It also makes the back key exit only on a second press and offers app
 * updates. initView takes up any restored fragments by tag, sets the radio listener and checks the
 * home tab. That check runs onCheckedChanged, which adds or shows the first fragment. onEvent
 * turns a CheckAppVersionResponse into an update dialog whose callbacks start
 * VersionUpdateService, post a sticky VersionUpdateEvent or call gotoInstall; mApkName links that
 * event's file name to the install path.
 */
package com.lorrorix.lmd.aidoor.android

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.support.v4.app.FragmentTransaction
import android.support.v4.content.FileProvider
import android.view.KeyEvent
import android.widget.RadioGroup
import android.widget.Toast

import com.alibaba.sdk.android.push.CloudPushService
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.lorrorix.lmd.aidoor.android.beans.event.VersionUpdateCancelEvent
import com.lorrorix.lmd.aidoor.android.beans.event.VersionUpdateEvent
import com.lorrorix.lmd.aidoor.android.beans.response.CheckAppVersionResponse
import com.lorrorix.lmd.aidoor.android.http.demoApi.checkAppVersion
import com.lorrorix.lmd.aidoor.android.services.VersionUpdateService
import com.lorrorix.lmd.aidoor.android.ui.activity.base.BaseActivity
import com.lorrorix.lmd.aidoor.android.ui.fragment.IntelligentizeFragment
import com.lorrorix.lmd.aidoor.android.ui.fragment.MineFragment
import com.lorrorix.lmd.aidoor.android.ui.fragment.MyHomeFragment
import com.lorrorix.lmd.aidoor.android.ui.widget.VersionUpdateDialog
import com.lorrorix.lmd.aidoor.android.util.PermissionUtils

import java.io.File

import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus

class MainActivity : BaseActivity(), RadioGroup.OnCheckedChangeListener {

    override val layoutResId: Int = R.layout.activity_main
    override val title: String by lazy {
        ""
    }
    /**
     * These three are null until a fragment is created or found by tag. onCheckedChanged reads
     * null as "add a new one" and anything else as "show the existing one".
     */
    var intelligentizeFragment: IntelligentizeFragment? = null
    var myHomeFragment: MyHomeFragment? = null
    var mineFragment: MineFragment? = null
    /**
     * True only inside the two-second window after a first back press; any message to mHandler
     * clears it.
     */
    private var isExit: Boolean = false
    /**
     * Set in onEvent just before the dialog shows. The same value names the download in
     * VersionUpdateEvent and the file gotoInstall opens.
     */
    var mApkName: String?=null
    private var mPushService: CloudPushService? = null

    /**
     * Every message, whatever its what value, resets isExit. exit() posts an empty message 2000 ms
     * after the first press.
     */
    var mHandler: Handler = object :Handler(){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            isExit = false
        }
    }
    override fun getIntentMessageData() {
    }

    override val isStatusBarTransient: Boolean = true


    override fun initView() {
        // Tabs the screen restored (e.g. after a rotation) are taken up again, not added a second time.
        myHomeFragment = supportFragmentManager.findFragmentByTag("myHome") as MyHomeFragment?
        intelligentizeFragment = supportFragmentManager.findFragmentByTag("intelligentize") as IntelligentizeFragment?
        mineFragment = supportFragmentManager.findFragmentByTag("mine") as MineFragment?
        rd_group.setOnCheckedChangeListener(this)
        // This comes after setOnCheckedChangeListener so that checking the button reaches
        // onCheckedChanged and the home tab is shown.
        rd_my_home.isChecked = true

        mPushService = PushServiceFactory.getCloudPushService()

    }

    override fun initData() {
        checkAppVersion(this@MainActivity)
    }


    /**
     * All known fragments are hidden first, then the chosen one is added or shown in the same
     * transaction. For example, tapping Mine for the first time while Home is showing hides Home
     * and adds a new MineFragment tagged "mine". Tapping Home again then just shows the existing
     * fragment. Each tag here must match the one initView looks up after a restore, or a second
     * copy would be added.
     */
    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        hideAllFragment(transaction)
        when (checkedId) {
            R.id.rd_my_home->{
                if (myHomeFragment==null){
                    myHomeFragment = MyHomeFragment.newInstance()
                    transaction?.add(R.id.fl_container,myHomeFragment!!,"myHome")
                }else{
                    transaction?.show(myHomeFragment!!)
                }
            }
            R.id.rd_intelligentize->{
                if (intelligentizeFragment==null){
                    intelligentizeFragment = IntelligentizeFragment.newInstance()
                    transaction?.add(R.id.fl_container,intelligentizeFragment!!,"intelligentize")
                }else{
                    transaction?.show(intelligentizeFragment!!)
                }
            }
            R.id.rd_menu_mine->{
                if (mineFragment==null){
                    mineFragment = MineFragment.newInstance()
                    transaction?.add(R.id.fl_container,mineFragment!!,"mine")
                }else{
                    transaction?.show(mineFragment!!)
                }
            }
        }

        // This commits even after the activity has saved its state, so it does not throw then. A
        // switch made at that point may be missing after a restore.
        transaction?.commitAllowingStateLoss()

    }

    /**
     * Null fragments are skipped. Any fragment whose field is null was never added, so it cannot
     * be on screen.
     */
    fun hideAllFragment(transaction: FragmentTransaction?){
        myHomeFragment?.run { transaction?.hide(this) }
        mineFragment?.run { transaction?.hide(this) }
        intelligentizeFragment?.run { transaction?.hide(this) }
    }

    /**
     * 监听返回键 双击退出
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back never reaches super.onKeyDown, so the activity only leaves through exit() calling
        // finish().
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * The first press sets isExit, shows a toast and schedules the reset. For example, presses at
     * 0 s and 1.5 s finish the activity. Presses at 0 s and 2.5 s just show the toast again,
     * because the reset has already run at 2 s.
     */
    private fun exit() {
        if (!isExit) {
            isExit = true
            Toast.makeText(applicationContext, "再按一次退出应用", Toast.LENGTH_SHORT).show()
            mHandler.sendEmptyMessageDelayed(0, 2000)
        } else {
            finish()
        }
    }

    /**
     * Only a response with code 200 is acted on. If vision equals "1.0.0" it returns with no
     * dialog. When type is 1, the dialog gets true and a null cancel callback. For any other type
     * it gets false and a cancel callback that posts VersionUpdateCancelEvent.
     */
    override fun onEvent(event: Any) {
        super.onEvent(event)
        when(event){
            is CheckAppVersionResponse->{
                if(event.code==200){
                    //暂无新版本
                    if("1.0.0" == event.result?.vision){
                        return
                    }
                    val dialog = VersionUpdateDialog(this@MainActivity)
                    // The name is fixed, so the download and gotoInstall always refer to the same
                    // file.
                    mApkName = "DEFANDOR.apk"
                    // This is read once here, so both permission callbacks below use the value
                    // from the time the dialog was shown.
                    val iosLoadUrl = event.result?.iosLoadUrl.toString()
                    if (event.result?.type==1){
                        //强制更新版本
                        dialog.show("V" + event.result?.vision,
                            event.result?.bugs.toString(),true,{
                            // Both storage permissions are requested when the dialog's confirm
                            // action runs. On a grant, the service is started before the event is
                            // posted. A sticky post is kept by EventBus, so a subscriber that
                            // registers later still receives it.
                            XXPermissions.with(this)
                                .permission(Permission.READ_EXTERNAL_STORAGE, Permission.WRITE_EXTERNAL_STORAGE)
                                .request(object : OnPermission {
                                    override fun hasPermission(granted: List<String>, all: Boolean) {
                                        startService(Intent(this@MainActivity, VersionUpdateService::class.java))
                                        EventBus.getDefault().postSticky(
                                            VersionUpdateEvent().apply {
                                                versionUrl = iosLoadUrl
                                                versionName = mApkName.toString()
                                                isShowDownload = true
                                            }
                                        )
                                        Toast.makeText(this@MainActivity, "新版本正在后台下载，请稍候", Toast.LENGTH_SHORT).show()
                                    }
                                    // A denial re-enables the dialog's OK button so the user can
                                    // try again. On M and above, popPermissionDenied runs only
                                    // when the system would not show a rationale for the write
                                    // permission.
                                    override fun noPermission(denied: List<String>, quick: Boolean) {
                                        dialog.setOkEnable()
                                        Toast.makeText(this@MainActivity, "请授予文件存储权限", Toast.LENGTH_SHORT).show()
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            if (!shouldShowRequestPermissionRationale(Permission.WRITE_EXTERNAL_STORAGE)) {
                                                PermissionUtils.popPermissionDenied(this@MainActivity,
                                                    "文件存储")
                                            }
                                        }
                                    }
                                })

                        }, null,{
                            // The dialog's install callback opens the downloaded file through
                            // gotoInstall.
                            gotoInstall()
                        })
                    }else{
                        //有新版本
                        dialog.show("V" + event.result?.vision,
                            event.result?.bugs.toString(),false,{
                            // The flow is the same as in the type-1 branch. The only difference is
                            // the cancel callback passed after this lambda.
                            XXPermissions.with(this)
                                .permission(Permission.READ_EXTERNAL_STORAGE, Permission.WRITE_EXTERNAL_STORAGE)
                                .request(object : OnPermission {
                                    override fun hasPermission(granted: List<String>, all: Boolean) {
                                        startService(Intent(this@MainActivity, VersionUpdateService::class.java))
                                        EventBus.getDefault().postSticky(
                                            VersionUpdateEvent().apply {
                                                versionUrl = iosLoadUrl
                                                versionName = mApkName.toString()
                                                isShowDownload = true
                                            }
                                        )
                                        Toast.makeText(this@MainActivity, "新版本正在后台下载，请稍候", Toast.LENGTH_SHORT).show()
                                    }
                                    override fun noPermission(denied: List<String>, quick: Boolean) {
                                        dialog.setOkEnable()
                                        Toast.makeText(this@MainActivity, "请授予文件存储权限", Toast.LENGTH_SHORT).show()
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            if (!shouldShowRequestPermissionRationale(Permission.WRITE_EXTERNAL_STORAGE)) {
                                                PermissionUtils.popPermissionDenied(this@MainActivity,
                                                    "文件存储")
                                            }
                                        }
                                    }
                                })
                        }, {
                            // Cancelling posts VersionUpdateCancelEvent for whatever listens for
                            // it.
                            EventBus.getDefault().post(VersionUpdateCancelEvent())
                        }, {
                            gotoInstall()
                        })
                    }
                }
            }
        }


    }
    /**
     * Builds an install intent for the file at external storage + "//lmd//" + mApkName. Below N it
     * passes a file URI. On N and above, file URIs handed to other apps raise
     * FileUriExposedException. So it passes a FileProvider content URI instead, with a temporary
     * read grant for the installer.
     */
    fun gotoInstall(){
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        // NEW_TASK starts the installer in its own task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.setDataAndType(
                Uri.fromFile(File(Environment.getExternalStorageDirectory().path + "//"
                        + "lmd" + "//" + mApkName)),
                "application/vnd.android.package-archive"
            )
        } else {
            //代表目标应用Activity临时授予被授权方URI的访问权限。
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // The authority string must match a FileProvider declared in the manifest. The file
            // must also lie under a path that provider exposes, or getUriForFile throws
            // IllegalArgumentException.
            val uriForFile = FileProvider.getUriForFile(this, "com.lorrorix.lmd.aidoor.android.fileprovider", File(Environment.getExternalStorageDirectory().path + "//"
                    + "lmd" + "//" + mApkName))
            intent.setDataAndType(
                uriForFile, "application/vnd.android.package-archive")
        }
        startActivity(intent)
    }

}
