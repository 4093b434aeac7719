/*
 * Setup hooks that BaseActivity.onCreate calls: initView, then initData.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity.base

interface IBase {

    /**
     * 初始化控件
     */
    fun initView()

    /**
     * 初始化状态、变量
     */
    fun initData()

}
