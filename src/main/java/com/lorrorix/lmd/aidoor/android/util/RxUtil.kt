/*
 * Wraps RxBinding click streams in throttleFirst. A handler runs for the first click in each
 * window, and any later clicks inside that window are dropped.
 */
package com.lorrorix.lmd.aidoor.android.util

import android.view.View
import com.jakewharton.rxbinding2.view.RxView
import java.util.concurrent.TimeUnit

fun click(view: View, click: (View) -> Unit) {
    // With a 100 ms window, clicks at 0, 50 and 120 ms run the handler at 0 and 120.
    RxView.clicks(view).throttleFirst(100, TimeUnit.MILLISECONDS).subscribe { click(view) }
}

fun clickThrottleFirst(view: View, click: (View) -> Unit) {
    RxView.clicks(view).throttleFirst(1, TimeUnit.SECONDS).subscribe { click(view) }
}

/**
 * View i uses handler i, so click needs at least as many entries as the list has views.
 */
fun clicksWithThrottleFirst(view: List<View>, vararg click: (View) -> Unit) {
    for(i in view.indices){
        // ThrottleFirst，防抖一秒
        RxView.clicks(view[i]).throttleFirst(1, TimeUnit.SECONDS)
            .subscribe{
                click[i].invoke(view[i])
            }
    }
}
