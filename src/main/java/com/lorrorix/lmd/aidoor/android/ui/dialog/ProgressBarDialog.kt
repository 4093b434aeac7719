/*
 * Shows a caption beside a spinning image in a cancelable dialog; the animation started in
 * initView is kept in viewAnimator so onDestroy can stop it.
 */
package com.lorrorix.lmd.aidoor.android.ui.dialog

import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView

import com.github.florent37.viewanimator.ViewAnimator
import com.lorrorix.lmd.aidoor.android.R

/**
 * 模态对话框
 */
class ProgressBarDialog(private val content: String) : BaseDialog() {

    var viewAnimator: ViewAnimator? = null

    override val layoutResId = R.layout.dialog_progress_bar

    override fun initData() {

    }

    override fun initView() {
        isCancelable = true
        // 720 degrees in 2000 ms with a linear interpolator is one full turn per second at
        // constant speed, repeated 10000 times.
        viewAnimator = ViewAnimator.animate(view!!.findViewById<ImageView>(R.id.image_view)).rotation(720f).duration(2000)
                .interpolator(object : LinearInterpolator(){})
                .repeatCount(10000).start()
        view!!.findViewById<TextView>(R.id.title_text).text = content
    }

    override fun onDestroy() {
        // The null-safe call covers a dialog destroyed before initView started the animation.
        viewAnimator?.cancel()
        super.onDestroy()
    }
}
