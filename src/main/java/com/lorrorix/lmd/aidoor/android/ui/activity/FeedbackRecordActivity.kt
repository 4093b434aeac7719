/*
 * Shows the user's submitted feedback as a paged list. initData requests the first page, onRefresh
 * resets to page 1 and clears what has built up, and onLoadMore moves to the next page; each
 * request passes pageNumber and pageSize. When a MyFeedbackResponse reaches onEvent, its items are
 * appended to allMyFeedBackList, the adapter is refreshed, and the empty layout shows only while
 * nothing has built up. Tapping a row opens FeedbackRecordDetailsActivity with that row's status,
 * description and time as extras.
 */
package com.lorrorix.lmd.aidoor.android.ui.activity

import android.view.View
import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.beans.response.MyFeedbackBean
import com.lorrorix.lmd.aidoor.android.beans.response.MyFeedbackResponse
import com.lorrorix.lmd.aidoor.android.http.demoApi.feedBackList
import com.torrilix.app.ui.base.BaseListActivity
import kotlinx.android.synthetic.main.activity_feedback_record.*
import net.idik.lib.slimadapter.SlimAdapter
import org.jetbrains.anko.startActivity

class FeedbackRecordActivity : BaseListActivity() {

    override val title = "反馈记录"
    override val layoutResId = R.layout.activity_feedback_record
    override val isStatusBarTransient = true
    /**
     * Pages count from 1, so the first request asks for page 1.
     */
    var pageNumber = 1
    var pageSize = 10
    /**
     * Pages are appended here, so the list must be cleared before page 1 is requested again.
     */
    var allMyFeedBackList: ArrayList<MyFeedbackBean> = ArrayList()

    override fun onRefresh() {
        pageNumber = 1
        // Clearing before the request keeps a reloaded page 1 from being appended after the old
        // rows.
        allMyFeedBackList.clear()
        feedBackList(pageNumber, pageSize, this)
    }

    override fun onLoadMore() {
        // Example: after the first load pageNumber is 1, so the first load-more asks for page 2
        // with 10 items.
        pageNumber++
        feedBackList(pageNumber, pageSize, this)
    }

    override fun getIntentMessageData() {}

    override fun initView() {}

    override fun initData() {
        feedBackList(pageNumber, pageSize, this)
    }

    override fun onEvent(event: Any) {
        super.onEvent(event)
        if (event is MyFeedbackResponse) {
            // A null or empty page appends nothing, but the empty-state check and refreshComplete
            // below still run.
            if (event.result?.list != null && event.result.list.isNotEmpty()) {
                this.allMyFeedBackList.addAll(event.result.list)
                adapter.updateData(allMyFeedBackList).notifyDataSetChanged()
            }
            // The check uses the built-up list, not the latest page, so an empty later page keeps
            // earlier rows on screen.
            if (allMyFeedBackList.isEmpty()) {
                empty_layout.visibility = View.VISIBLE
            } else {
                empty_layout.visibility = View.GONE
            }
            refreshComplete()
        }
    }

    /**
     * Built on first use and attached to mRecyclerView; status 1 shows 待处理 and any other value
     * shows 已处理.
     */
    private val adapter: SlimAdapter by lazy {
        SlimAdapter.create()
            .register<MyFeedbackBean>(R.layout.item_feedback) { data, injector ->
                if (data.status == 1) {
                    injector.text(R.id.tv_state, "待处理")
                } else {
                    injector.text(R.id.tv_state, "已处理")
                }
                injector.text(R.id.tv_title, data.feedDesc)
                injector.text(R.id.tv_time, data.updatedTime)
                injector.clicked(R.id.ll_go_details) {
                    // These extra keys must match the ones read in
                    // FeedbackRecordDetailsActivity.getIntentMessageData.
                    startActivity<FeedbackRecordDetailsActivity>("status" to data.status,
                            "feedDesc" to data.feedDesc, "updatedTime" to data.updatedTime)
                }
            }
            .attachTo(mRecyclerView)
    }
}
