/*
 * Lists help-center questions and links to the feedback screens. initView finds the RecyclerView
 * and gives it a vertical layout manager. initData requests page 1 with a page size of 1000, so
 * one request is meant to return the whole list. When a ProblemResponse reaches onEvent, its list
 * replaces allProblemList and the adapter is refreshed. Tapping an item opens
 * HelpCenterDetailsActivity with that item's title and content.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.beans.response.ProblemBean
import com.lorrorix.lmd.aidoor.android.beans.response.ProblemResponse
import com.lorrorix.lmd.aidoor.android.http.demoApi.helpList
import com.lorrorix.lmd.aidoor.android.ui.activity.base.BaseActivity
import com.lorrorix.lmd.aidoor.android.util.clickThrottleFirst
import kotlinx.android.synthetic.main.activity_help_center.*
import net.idik.lib.slimadapter.SlimAdapter
import org.jetbrains.anko.startActivity

class HelpCenterListActivity : BaseActivity() {

    /**
     * This is set in initView, and the lazy adapter attaches to it on first use, so the adapter
     * must not be touched before initView runs.
     */
    var mRecyclerView: RecyclerView? = null
    override val title = "帮助中心"
    override val layoutResId = R.layout.activity_help_center
    override val isStatusBarTransient = true
    var pageNumber = 1
    var pageSize = 1000
    var allProblemList: ArrayList<ProblemBean> = ArrayList()

    override fun getIntentMessageData() {

    }

    override fun initView() {
        mRecyclerView = findViewById(R.id.recyler_view)
        mRecyclerView?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        ll_feedback.clickThrottleFirst {
            startActivity<FeedBackActivity>()
        }
        rl_my_record.clickThrottleFirst {
            startActivity<FeedbackRecordActivity>()
        }
    }

    override fun initData() {
        helpList(pageNumber, pageSize, this)
    }

    override fun onEvent(event: Any) {
        super.onEvent(event)
        if (event is ProblemResponse) {
            if (event.result?.list != null && event.result.list.isNotEmpty()) {
                // The response replaces the list rather than adding to it, because only page 1 is
                // requested; a null or empty list leaves the earlier contents in place.
                this.allProblemList = event.result.list
                adapter.updateData(allProblemList).notifyDataSetChanged()
            }
        }
    }

    /**
     * Each row binds only the title; helpContent reaches the details screen only through the
     * extras.
     */
    private val adapter: SlimAdapter by lazy {
        SlimAdapter.create()
            .register<ProblemBean>(R.layout.item_problem) { data, injector ->
                injector.text(R.id.tv_problem_title, data.helpTitle)
                injector.clicked(R.id.rl_go_details) {
                    // These keys must match the ones read in
                    // HelpCenterDetailsActivity.getIntentMessageData.
                    startActivity<HelpCenterDetailsActivity>("helpTitle" to data.helpTitle, "helpContent" to data.helpContent)
                }
            }
            .attachTo(mRecyclerView)
    }
}
