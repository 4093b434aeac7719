/*
 * Shows a centered, full-width confirmation dialog with a title, a body and two buttons. Every
 * show variant fills in the views, stores the yes and no callbacks, then calls super.show(). Back
 * presses and outside touches do not close it, unless the seven-argument show passes cancelable as
 * true. Tapping a button dismisses the dialog first, then invokes that button's callback if one is
 * set.
 */
package com.lorrorix.lmd.aidoor.android.ui.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager

import com.lorrorix.lmd.aidoor.android.R
import kotlinx.android.synthetic.main.layout_dialog_permission_allow.*

class BlueBtnDialog(context: Context) : Dialog(context), View.OnClickListener {

    // The content view is built in the constructor, so the synthetic views are ready before any
    // show method writes to them.
    init {
        this.initalize()

    }

    var yesListener: (() -> Unit)? = null
    var noListener: (() -> Unit)? = null
    private fun initalize() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(R.layout.layout_dialog_permission_allow)
        initWindow()

        tvNo.setOnClickListener(this)
        tvYes.setOnClickListener(this)

        setCanceledOnTouchOutside(false)
        setCancelable(false)

    }
    private fun initWindow() {
        // setContentView has already run by now, so the window is attached. Its width is then set
        // to the full screen width in pixels.
        val window = window!!

        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        val params = window.attributes
        params.width = context.resources.displayMetrics.widthPixels
        params.gravity = Gravity.CENTER
        window.attributes = params
    }
    fun show(
        title: String, content: String, yesListener: (() -> Unit)?, noListener: (() -> Unit)?
    ) {
        this.tvTitle.text=title
        this.tvContent.text=content
        this.yesListener = yesListener
        this.noListener = noListener
        super.show()
    }
    // Relabels the yes button for a settings prompt. Later show calls that do not set button text
    // keep this label on the reused dialog.
    fun permissionShow(
        title: String, content: String, yesListener: (() -> Unit)?, noListener: (() -> Unit)?
    ) {
        tvTitle.text=title
        tvContent.text=content
        tvYes.text="前往设置"
        this.yesListener = yesListener
        this.noListener = noListener
        super.show()
    }
    fun show(
        title: String, content: String,noText:String,yesText:String,cancelable: Boolean, yesListener: (() -> Unit)?, noListener: (() -> Unit)?
    ) {
        tvTitle.text=title
        tvContent.text=content
        tvNo.text=noText
        tvYes.text=yesText
        this.yesListener = yesListener
        this.noListener = noListener
        // An empty body is hidden, leaving only the title and the buttons.
        if (content.isEmpty())
        {
            tvContent.visibility=View.GONE
        } else {
            tvContent.visibility=View.VISIBLE
        }
        this.setCancelable(cancelable)
        super.show()
    }

    // The tapped view is compared by identity with the two synthetic buttons; any other view is
    // ignored.
    override fun onClick(v: View) {
        if (v === tvYes) {
            dismiss()
            yesListener?.invoke()

        } else if (v === tvNo) {
            dismiss()
            noListener?.invoke()

        }
    }
}
