/*
 * Shows a two-button prompt whose message and button labels come from the constructor, defaulting
 * to a permission notice. initView copies the three texts into the layout and then gives the
 * buttons the two listener fields, so listeners must be set before it runs; later setter calls
 * only change the fields.
 */
package com.lorrorix.lmd.aidoor.android.ui.dialog

import android.view.View
import android.widget.TextView

import com.lorrorix.lmd.aidoor.android.R

class NotieceDialog(
    var title: String? = "取消授权会影响App功能无法使用，请授权应用权限",
    var leftButton: String? = "取消",
    var rightButton: String? = "确定"
) : BaseDialog() {

    var onClickLeftListener: View.OnClickListener? = null
    var onClickRightListener: View.OnClickListener? = null

    override val layoutResId = R.layout.dialog_notice

    override fun initData() {
    }

    override fun initView() {
        view!!.findViewById<TextView>(R.id.tv_content).text = title
        view!!.findViewById<TextView>(R.id.tv_left).text = leftButton
        view!!.findViewById<TextView>(R.id.tv_right).text = rightButton

        // Listeners are read when this block runs; a null one leaves that button with no click
        // listener.
        requireActivity().runOnUiThread {
            view!!.findViewById<TextView>(R.id.tv_left).setOnClickListener(onClickLeftListener)
            view!!.findViewById<TextView>(R.id.tv_right).setOnClickListener(onClickRightListener)
        }

    }

    fun setLeftOnclickListener(onClickLeftListener: View.OnClickListener) {
        this.onClickLeftListener = onClickLeftListener
    }
    fun setRightOnclickListener(onClickRightListener: View.OnClickListener) {
        this.onClickRightListener = onClickRightListener
    }
}
