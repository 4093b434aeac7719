/*
 * Downloads an APK through the system DownloadManager and opens the package installer when the
 * download finishes. A sticky VersionUpdateEvent starts the job and a VersionUpdateCancelEvent
 * removes it. Progress goes out on EventBus as VersionUpdateProgressEvent values. A Timer polls
 * the download row once a second for byte counts. The completion broadcast triggers a status
 * check, which sends downloadVersionHandler code 0 to install or code 1 for failure. downloadAPK
 * sets the download id, the manager and the timer, and the later callbacks read these shared
 * fields.
 */
package com.lorrorix.lmd.aidoor.android.services

import android.app.DownloadManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.support.v4.content.FileProvider
import android.util.Log
import android.widget.Toast

import com.lorrorix.lmd.aidoor.android.beans.event.VersionUpdateCancelEvent
import com.lorrorix.lmd.aidoor.android.beans.event.VersionUpdateEvent
import com.lorrorix.lmd.aidoor.android.beans.response.VersionUpdateProgressEvent

import java.io.File
import java.util.Timer
import java.util.TimerTask

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * onBind returns null, so clients cannot bind to this service; it stops itself after it launches
 * the installer or when a download is cancelled.
 */
class VersionUpdateService : Service() {

    private val TAG = VersionUpdateService::class.java.simpleName

    /**
     * Replaced on every restart rather than reused, because a cancelled Timer cannot schedule
     * tasks again.
     */
    private var timer = Timer()

    /**
     * Each reschedule assigns a new object here, because one TimerTask instance cannot be
     * scheduled twice.
     */
    private var task: TimerTask = object : TimerTask() {
        override fun run() {
            checkDownloadProgress()
        }
    }

    /**
     * 任务ID号
     */
    private var mTaskId: Long = 0

    /**
     * 下载任务
     */
    private var downloadManager: DownloadManager? = null

    /**
     * The handler reads this name to build the path of the finished APK.
     */
    private var mApkName: String? = null

    override fun onCreate() {
        super.onCreate()
        // Registering delivers any pending sticky VersionUpdateEvent right away, so a request
        // posted before the service started still begins a download.
        EventBus.getDefault().register(this)
        // This broadcast fires for every download on the device; checkDownloadStatus narrows it to
        // this service's download by querying mTaskId.
        registerReceiver(downloadReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        Log.i(TAG, ">>>下载服务创建")
    }

    override fun onDestroy() {
        Log.i(TAG, ">>>下载服务销毁")
        // Guarded because the receiver may already have unregistered itself when no download was
        // ever started.
        try {
            unregisterReceiver(downloadReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Stops the polling so the timer thread does not outlive the service.
        timer.cancel()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * 广播接受下载状态
     */
    private val downloadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE == intent.action) {
                // A completion that arrives before any download was enqueued is ignored, and the
                // receiver detaches.
                if (downloadManager == null) {
                    try {
                        unregisterReceiver(this)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return
                }

                // Any exception while reading the cursor is treated as a failed download.
                try {
                    checkDownloadStatus()
                } catch (e: Exception) {
                    downloadVersionHandler.sendEmptyMessage(1)
                }
            }
        }
    }

    /**
     * 开始下载
     * @param versionUrl
     */
    private fun downloadAPK(versionUrl: String, versionName: String, isShowDownload: Boolean) {
        val uri: Uri = Uri.parse(versionUrl)
        val request = DownloadManager.Request(uri)
        request.setAllowedOverRoaming(true)
        // isShowDownload controls both the notification and whether the download appears in the
        // system downloads list.
        if (!isShowDownload) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN)
        }
        request.setVisibleInDownloadsUi(isShowDownload)
        //设置下载的路径
        if (Environment.getExternalStorageState() == android.os.Environment.MEDIA_MOUNTED) {
            //sd卡是否存在
            val filePath =  Environment.getExternalStorageDirectory().path + "//lmd//" + versionName
            val file = File(filePath)
            // Deletes an earlier file with the same name so that the new download does not clash
            // with it.
            if (file != null && file.exists()) {
                file.delete()
            }
            // Makes sure the lmd folder exists before DownloadManager writes into it.
            val fileDir= Environment.getExternalStoragePublicDirectory("/lmd/")
            if (!fileDir.exists() || !fileDir.isDirectory){
                fileDir.mkdirs()
            }
            // <ext>/lmd/ as a file: DownloadManager on API 29+ refuses a non-standard public dir type
            request.setDestinationUri(Uri.fromFile(file))
            //获取DownloadManager
            downloadManager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

            //加入下载队列
            mTaskId = downloadManager!!.enqueue(request)
            // Restarts polling: the old timer is cancelled, a new Timer and TimerTask are created,
            // and progress is sampled after one second and then every second.
            timer.cancel()
            timer = Timer()
            task = object : TimerTask() { override fun run() { checkDownloadProgress() } }
            timer.schedule(task, 1000, 1000)
        } else {
            Toast.makeText(applicationContext, "sd卡异常！", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Maps the row's status to actions. Success sends 0 and failure sends 1. A paused download
     * stops polling, a pending one restarts it, and a running one changes nothing.
     */
    private fun checkDownloadStatus() {

        if (downloadManager == null) {
            return
        }
        //检查下载状态
        val query = DownloadManager.Query().setFilterById(mTaskId)//筛选下载任务，传入任务ID，可变参数
        val cursor = downloadManager!!.query(query)
        if (cursor != null && cursor.moveToFirst()) {
            val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
            when (status) {
                DownloadManager.STATUS_PAUSED -> {
                    timer.cancel()
                    Log.i(TAG, ">>>下载暂停")
                }
                // A pending row gets a fresh timer, so polling resumes even if a pause cancelled
                // it earlier.
                DownloadManager.STATUS_PENDING -> {
                    timer.cancel()
                    timer = Timer()
                    task = object : TimerTask() { override fun run() { checkDownloadProgress() } }
                    timer.schedule(task, 1000, 1000)
                    Log.i(TAG, ">>>下载延迟")
                }
                DownloadManager.STATUS_RUNNING -> {
                    Log.i(TAG, ">>>正在下载")
                }
                DownloadManager.STATUS_SUCCESSFUL -> {
                    //下载完成安装APK
                    Log.i(TAG, ">>>下载完成")
                    downloadVersionHandler.sendEmptyMessage(0)
                }
                DownloadManager.STATUS_FAILED -> {
                    Log.i(TAG, ">>>下载失败")
                    downloadVersionHandler.sendEmptyMessage(1)
                }
            }
            cursor.close()
            return
        } else {
            // A missing row for mTaskId, for example after the download was removed, is reported
            // as failure.
            cursor?.close()
            downloadVersionHandler.sendEmptyMessage(1)
        }

    }

    /**
     *
     * 检查进度
     */
    private fun checkDownloadProgress() {

        //检查下载状态
        val query = DownloadManager.Query().setFilterById(mTaskId)//筛选下载任务，传入任务ID，可变参数
        // Runs on the Timer's background thread, so the progress event is posted from outside the
        // main thread.
        val cursor = downloadManager!!.query(query)
        if (cursor != null && cursor.moveToFirst()) {
            val totalSizeIndex = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)
            val currentSizeIndex = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)
            val total = cursor.getLong(totalSizeIndex)
            val current = cursor.getLong(currentSizeIndex)
            // Integer percentage. For example, 3,000,000 of 12,000,000 bytes gives 300,000,000 /
            // 12,000,000 = 25. A total that is zero or not yet known gives 0.
            val result = if (total > 0) current * 100 / total else 0L
            EventBus.getDefault().post(VersionUpdateProgressEvent(result.toInt()))
        }
        cursor?.close()
    }


    /**
     * A Handler created without a looper argument binds to the creating thread, here the main
     * thread, so the install and the toast run there.
     */
    private val downloadVersionHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 0) {
                //安装应用
                timer.cancel()
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                // NEW_TASK is required because startActivity is called from a Service context
                // rather than from an Activity.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                //版本在7.0以上是不能直接通过uri访问的
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    val filePath =  Environment.getExternalStorageDirectory().path + "//lmd//" + mApkName
                    intent.setDataAndType(
                        Uri.fromFile(File(filePath)),
                        "application/vnd.android.package-archive")
                } else {
                    // The authority must match the FileProvider declared for the app, and the read
                    // grant lets the installer open the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.setDataAndType(FileProvider.getUriForFile(applicationContext,"com.lorrorix.lmd.aidoor.android.fileprovider", File(
                        Environment.getExternalStorageDirectory().path + "//lmd//" + mApkName)),
                        "application/vnd.android.package-archive")
                }

                // Reports 100 before handing off to the installer.
                EventBus.getDefault().post(VersionUpdateProgressEvent(100))

                startActivity(intent)

                // Stopping the service runs onDestroy, which unregisters the receiver and the
                // EventBus subscription.
                stopSelf()

            } else if (msg.what == 1) {
                //下载失败
                timer.cancel()
                // Failure is posted as 1000, outside the 0 to 100 range that progress uses.
                EventBus.getDefault().post(VersionUpdateProgressEvent(1000))

                Toast.makeText(applicationContext, "下载失败", Toast.LENGTH_SHORT).show()
            }
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onEvent(event: VersionUpdateEvent) {
        Log.i(TAG, ">>>下载开始")
        // Must be set before downloadAPK, because the success handler reads it to locate the file.
        mApkName = event.versionName
        downloadAPK(event.versionUrl, event.versionName, event.isShowDownload)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: VersionUpdateCancelEvent) {
        Log.i(TAG, ">>>下载取消")
        // Removing the id cancels the download and deletes its row; if no download was started,
        // the manager is null and only the timer and the service stop.
        downloadManager?.remove(mTaskId)
        timer.cancel()
        stopSelf()
    }
}
