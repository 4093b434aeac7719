/*
 * Declares a scene-management screen that gives BaseActivity only its title, layout and a true
 * isStatusBarTransient flag; its setup hooks do nothing.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.ui.activity.base.BaseActivity

class SceneManagementActivity : BaseActivity() {
    override val title: String = "场景管理"
    override val layoutResId: Int = R.layout.activity_scene_management
    override val isStatusBarTransient: Boolean = true
    override fun initView() {

    }


    override fun initData() {
    }

    override fun getIntentMessageData() {

    }
}
