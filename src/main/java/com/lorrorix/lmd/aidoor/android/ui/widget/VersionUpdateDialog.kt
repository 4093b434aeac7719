/*
 * Shows a borderless, full-width, centered dialog with a new version number and its release notes,
 * and reports the user's choices through three optional callbacks that show() stores. Tapping OK
 * runs yesListener and disables OK. Download progress then arrives as VersionUpdateProgressEvent
 * through EventBus on the main thread and replaces the button row with progress text. A forced
 * update hides both cancel controls and turns off back-key cancelling.
 */
package com.lorrorix.lmd.aidoor.android.ui.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.beans.response.VersionUpdateProgressEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class VersionUpdateDialog(context: Context) : Dialog(context), View.OnClickListener {

    var mApkName: String = ""
    var isForce: Boolean = false

    /**
     * Each callback may be null, which means no action; every call to show() replaces all three.
     */
    var yesListener:(()->Unit)? = null
    var cancelListener:(()->Unit)? = null
    var onSucessListener:(()->Unit)? = null

    init {
        initalize()
    }

    private fun initalize() {
        // Registered at construction so progress events update the views even before show();
        // dismiss(), which every close and cancel() go through, is where it unregisters.
        EventBus.getDefault().register(this)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.layout_dialog_version_update)
        initWindow()

        findViewById<TextView>(R.id.tvOk).setOnClickListener(this)
        findViewById<TextView>(R.id.tvCancel).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivCancel).setOnClickListener(this)

        // Touches outside never close the dialog, and the back key does unless show() is called
        // with isForce set.
        setCanceledOnTouchOutside(false)
        setCancelable(true)
    }

    private fun initWindow() {
        window!!.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            val params = attributes
            // The width is the full screen width in pixels, so it is 1080 on a 1080-pixel-wide
            // display.
            params.width = this@VersionUpdateDialog.context.resources.displayMetrics.widthPixels
            params.gravity = Gravity.CENTER
            attributes = params
        }
    }

    fun show(version: String, content: String, isForce:Boolean, yesListener:(()->Unit)?, cancelListener:(()->Unit)?, onSucessListener:(()->Unit)?) {
        findViewById<TextView>(R.id.tvVersion).text = version
        findViewById<TextView>(R.id.tvContent).text = content
        // Without a movement method the TextView would cut long notes off instead of letting them
        // scroll.
        findViewById<TextView>(R.id.tvContent).movementMethod = ScrollingMovementMethod.getInstance()
        mApkName = "摩友${version}.apk"
        this.isForce = isForce
        this.yesListener = yesListener
        this.cancelListener = cancelListener
        this.onSucessListener = onSucessListener
        if (isForce) {
            setCancelable(false)
            findViewById<TextView>(R.id.tvCancel).visibility = View.GONE
            findViewById<ImageView>(R.id.ivCancel).visibility = View.INVISIBLE
        } else {
            findViewById<TextView>(R.id.tvCancel).visibility = View.VISIBLE
        }
        super.show()
    }

    /**
     * The clicked view is matched against each looked-up view in turn, and at most one branch
     * runs.
     */
    override fun onClick(v: View) {
        if (v == findViewById<TextView>(R.id.tvOk)) {
            yesListener?.invoke()
            // Once OK is tapped, a non-forced dialog shows the close icon so the user can still
            // leave during the download.
            findViewById<ImageView>(R.id.ivCancel).visibility = if (isForce) View.INVISIBLE else View.VISIBLE
            // OK stays disabled until setOkEnable() runs, either from a 1000 event or from a
            // caller.
            findViewById<TextView>(R.id.tvOk).isEnabled = false
        } else if (v == findViewById<TextView>(R.id.tvCancel)) {
            // This path closes the dialog without calling cancelListener, unlike the close icon
            // below.
            dismiss()
        } else if (v == findViewById<ImageView>(R.id.ivCancel)) {
            cancelListener?.invoke()
            dismiss()
        }
    }

    fun setOkEnable() {
        findViewById<TextView>(R.id.tvOk).isEnabled = true
    }

    override fun dismiss() {
        // This runs before super.dismiss(), so no later progress event reaches the views after the
        // dialog closes.
        EventBus.getDefault().unregister(this)
        super.dismiss()
    }

    /**
     * MAIN delivery runs these view updates on the UI thread, whatever thread posts the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: VersionUpdateProgressEvent) {
        Log.i("====", ">>>下载进度 ${event.progress}")
        // Any progress except 1000 swaps the buttons for progress text; 42 shows "下载中…42%". At 100
        // the text reads "下载完成" and tapping it calls onSucessListener. 1000 restores the buttons, OK enabled.
        if(event.progress != 1000){
            findViewById<LinearLayout>(R.id.ll_version_confirm).visibility=View.GONE
            findViewById<TextView>(R.id.tv_version_updata).visibility=View.VISIBLE
            findViewById<TextView>(R.id.tv_version_updata).text="下载中…${event.progress}%"
            if(event.progress==100){
                findViewById<TextView>(R.id.tv_version_updata).text="下载完成"
                // Each 100 event sets a new listener that replaces the previous one, so
                // onSucessListener runs once per tap.
                findViewById<TextView>(R.id.tv_version_updata).setOnClickListener {
                    onSucessListener?.invoke()
                }
            }
        }else{
            findViewById<LinearLayout>(R.id.ll_version_confirm).visibility=View.VISIBLE
            findViewById<TextView>(R.id.tv_version_updata).visibility=View.GONE
            setOkEnable()
        }
    }
}
