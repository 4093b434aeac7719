/*
 * Confirms the nickname dialog: the trimmed text of et_imei is stored as the activity's name. If
 * it is not empty, it is sent with editNikeName for the allDevice entry at indexPostion, and then
 * the dialog closes. An empty entry shows a toast and leaves the dialog open.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.http.demoApi.editNikeName
import com.lorrorix.lmd.aidoor.android.ui.dialog.EditTextDialog

class ImeiConfirmClick(private val owner: ImeiDialogClick, private val dialog: EditTextDialog) : View.OnClickListener {

    override fun onClick(v: View) {
        val editText = dialog.view?.findViewById<View>(R.id.et_imei) as EditText
        val activity = owner.activity
        activity.name = editText.text.trim().toString()
        if (TextUtils.isEmpty(activity.name)) {
            Toast.makeText(activity, "请输入设备别称", Toast.LENGTH_SHORT).show()
        } else {
            editNikeName(activity.allDevice[activity.indexPostion]
                    .familyDeviceId, activity.allDevice[activity.indexPostion]
                    .familyId, activity.name, activity)
            dialog.dismiss()
        }

    }
}
