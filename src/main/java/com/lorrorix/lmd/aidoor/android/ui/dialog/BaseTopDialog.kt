/*
 * Inflates layoutRes and calls bindView once the view exists. In onStart, if the dialog has a
 * window, the window is pinned to the top at full width and content height. show(manager) uses the
 * class's simple name as the fragment tag.
 */
package com.lorrorix.lmd.aidoor.android.ui.dialog

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * A dialog shown as a panel along the top of the screen.
 */
abstract class BaseTopDialog : DialogFragment() {

    abstract val layoutRes: Int

    abstract fun bindView()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(layoutRes, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindView()
    }

    override fun onStart() {
        super.onStart()
        // super.onStart has already shown the dialog, so these window settings replace its default
        // size and position.
        dialog?.window?.apply {
            setGravity(Gravity.TOP)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    fun show(manager: FragmentManager) {
        // Dialogs of the same class shown this way share one tag.
        show(manager, javaClass.simpleName)
    }
}
