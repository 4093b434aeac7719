/*
 * Base for fragments. It inflates layoutResId, then in onViewCreated registers with the default
 * EventBus and calls initView before initData. The fragment unregisters in onDestroyView, so
 * events reach it only while its view exists. Subclasses override onEvent, which is called on the
 * posting thread for every object posted to the bus.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseFragment : Fragment(), IBase {

    abstract val layoutResId: Int

    @Subscribe(threadMode = ThreadMode.POSTING)
    open fun onEvent(event: Any) {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(layoutResId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // EventBus throws when a subscriber is registered twice, so the check skips registering
        // again if the fragment is already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        initView()
        initData()
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this did not return a View")

    fun hideProgressBarDialog() {
        (activity as? BaseActivity)?.hideProgressBarDialog()
    }
}
