/*
 * Shows a message center with three message pages that share one container and are switched by a
 * radio group. Each page is created and added only the first time its button is selected. After
 * that, switching hides every page and shows the chosen one. The fields hold the pages once they
 * exist, and the tags given when they are added are the ones initView looks up after a recreation.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import android.support.v4.app.FragmentTransaction
import android.widget.RadioGroup

import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.ui.activity.base.BaseActivity
import com.lorrorix.lmd.aidoor.android.ui.fragment.FamilyMessageFragment
import com.lorrorix.lmd.aidoor.android.ui.fragment.NoticeMessageFragment
import com.lorrorix.lmd.aidoor.android.ui.fragment.SystemMessageFragment

import kotlinx.android.synthetic.main.activity_message_center.*

class MessageCenterActivity : BaseActivity(), RadioGroup.OnCheckedChangeListener {
    override val title: String
        get() = "消息中心"
    override val layoutResId: Int
        get() = R.layout.activity_message_center

    override fun getIntentMessageData() {}

    override fun initData() {
    }

    override val isStatusBarTransient = true
    override fun initView() {
        // After a recreation the fragment manager brings the pages back, so they are taken up here
        // and not added again.
        familyMessageFragment = supportFragmentManager.findFragmentByTag("family") as FamilyMessageFragment?
        systemMessageFragment = supportFragmentManager.findFragmentByTag("system") as SystemMessageFragment?
        noticeMessageFragment = supportFragmentManager.findFragmentByTag("notice") as NoticeMessageFragment?
        rd_group.setOnCheckedChangeListener(this)
        // This runs after the listener is set, so checking the family button fires
        // onCheckedChanged and shows that page first.
        rb_family.isChecked=true
    }

    // Builds a single transaction that hides all existing pages and then adds or shows the chosen
    // one. For example, picking "system" for the first time hides the family page and adds a new
    // SystemMessageFragment tagged "system".
    override fun onCheckedChanged(group: RadioGroup, checkedId: Int) {
        val transaction = supportFragmentManager?.beginTransaction()
        hideAllFragment(transaction)
        when (checkedId) {
            R.id.rb_family -> {
                if (familyMessageFragment == null) {
                    familyMessageFragment = FamilyMessageFragment.newInstance()
                    transaction?.add(R.id.fl_message_container, familyMessageFragment!!, "family")
                } else {
                    transaction?.show(familyMessageFragment!!)
                }
            }
            R.id.rb_system -> {
                if (systemMessageFragment == null) {
                    systemMessageFragment = SystemMessageFragment.newInstance()
                    transaction?.add(R.id.fl_message_container, systemMessageFragment!!, "system")
                } else {
                    transaction?.show(systemMessageFragment!!)
                }
            }
            R.id.rb_notice -> {
                if (noticeMessageFragment == null) {
                    noticeMessageFragment = NoticeMessageFragment.newInstance()
                    transaction?.add(R.id.fl_message_container, noticeMessageFragment!!, "notice")
                } else {
                    transaction?.show(noticeMessageFragment!!)
                }
            }
            else -> {
            }
        }
        // Unlike commit, this does not throw if the state is already saved, but the change can
        // then be lost on restore.
        transaction?.commitAllowingStateLoss()
    }
    // Each page field stays null until the page is added here or found by its tag in initView.
    var systemMessageFragment: SystemMessageFragment? = null

    var familyMessageFragment: FamilyMessageFragment? = null
    var noticeMessageFragment: NoticeMessageFragment? = null
    // Pages that were never created are null and are skipped.
    fun hideAllFragment(transaction: FragmentTransaction?) {
         systemMessageFragment?.let{
             transaction?.hide(it)
         }
        familyMessageFragment?.let{
            transaction?.hide(it)
        }
        noticeMessageFragment?.let{
            transaction?.hide(it)
        }


    }

}
