/*
 * Dialog with an edit-text layout whose confirm button runs a caller-supplied listener. The
 * listener is read once, when initView attaches it, so it must be set before then.
 */
package com.lorrorix.lmd.aidoor.android.ui.dialog

import android.view.View
import android.widget.TextView

import com.lorrorix.lmd.aidoor.android.R

class EditTextDialog:BaseDialog() {
    override val layoutResId: Int = R.layout.dialog_edittext

    var onClickListener: View.OnClickListener? = null

    fun setEnsureOnclickListener(ensureOnClickListener: View.OnClickListener) {
        onClickListener = ensureOnClickListener
    }

    override fun initView() {
        requireActivity().runOnUiThread {
            view!!.findViewById<TextView>(R.id.btn_ensure).setOnClickListener(onClickListener)
        }
    }

    override fun initData() {
    }

}
