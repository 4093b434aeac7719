/*
 * Opens an EditTextDialog under the tag "imei" and wires its confirm button to ImeiConfirmClick,
 * which reaches the activity through this click handler.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import com.lorrorix.lmd.aidoor.android.ui.dialog.EditTextDialog

class ImeiDialogClick(val activity: DeviceControlActivity) :
        ((android.view.View) -> Unit) {
            override  fun invoke(it: android.view.View) {
                val dialog = EditTextDialog()
                dialog.show(activity.supportFragmentManager, "imei")
                dialog.setEnsureOnclickListener(ImeiConfirmClick(this, dialog))
            }
        }
