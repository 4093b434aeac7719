/*
 * Base for dialog fragments. It inflates layoutResId as the dialog content, then, once the view
 * exists, calls initView and then initData, so subclasses can look up their views in initView.
 */
package com.lorrorix.lmd.aidoor.android.ui.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lorrorix.lmd.aidoor.android.ui.activity.base.IBase

abstract class BaseDialog : DialogFragment(), IBase {

    abstract val layoutResId: Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(layoutResId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }
}
