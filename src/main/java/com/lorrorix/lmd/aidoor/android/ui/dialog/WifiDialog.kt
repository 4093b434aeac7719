/*
 * Asks about connecting to the given WiFi network, reusing the exit-dialog layout with the SSID in
 * its title. The buttons get the two listener fields only once, inside initView, so the setters
 * must be called before initView runs.
 */
package com.lorrorix.lmd.aidoor.android.ui.dialog

import android.view.View
import android.widget.TextView

import com.lorrorix.lmd.aidoor.android.R

class WifiDialog(var ssid: String) : BaseDialog() {

    var onClickLeftListener: View.OnClickListener? = null
    var onClickRightListener: View.OnClickListener? = null

    override val layoutResId = R.layout.layout_dialog_exit

    override fun initData() {
    }

    override fun initView() {

        requireActivity().runOnUiThread {
            view!!.findViewById<TextView>(R.id.tvCancel).setOnClickListener(onClickLeftListener)
            view!!.findViewById<TextView>(R.id.tvOk).setOnClickListener(onClickRightListener)
        }

        // The title is built from ssid here; changing ssid afterwards does not update it.
        view!!.findViewById<TextView>(R.id.tvTitle).text = "连接设备WiFi: $ssid"
    } 

    fun setLeftOnclickListener(onClickLeftListener: View.OnClickListener) {
        this.onClickLeftListener = onClickLeftListener
    }

    fun setRightOnclickListener(onClickRightListener: View.OnClickListener) {
        this.onClickRightListener = onClickRightListener
    }




}
