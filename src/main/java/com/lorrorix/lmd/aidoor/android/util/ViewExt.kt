package com.lorrorix.lmd.aidoor.android.util

import android.view.View

/**
 * Extension form of [clickThrottleFirst] (RxUtil.kt): clicks within 1 s of an accepted one are dropped.
 * It lives in its own file because both compile to clickThrottleFirst(View, Function1).
 */
fun View.clickThrottleFirst(click: (View) -> Unit) = clickThrottleFirst(this, click)
