/*
 * Shows a paged list of messages grouped by date, with swipe-to-delete and a tap that marks a
 * message read. Fetches go out through userMessageList, userMessageDel and readMessage, and their
 * replies come back through onEvent. There, MessageResponse groups are added to allMessageList,
 * which is then flattened into allDataList for the SlimAdapter. Refresh, load-more and a
 * successful delete all reset or advance pageNumber before fetching. Events are handled only while
 * isResume is false, which is when the fragment is visible.
 */
package com.lorrorix.lmd.aidoor.android.ui.fragment

import android.text.TextUtils
import android.widget.Toast

import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.beans.response.DateBean
import com.lorrorix.lmd.aidoor.android.beans.response.DeleteMessageResponse
import com.lorrorix.lmd.aidoor.android.beans.response.MessageBean
import com.lorrorix.lmd.aidoor.android.beans.response.MessageBeanTemp
import com.lorrorix.lmd.aidoor.android.beans.response.MessageResponse
import com.lorrorix.lmd.aidoor.android.beans.response.ReadMessageResponse
import com.lorrorix.lmd.aidoor.android.http.demoApi.readMessage
import com.lorrorix.lmd.aidoor.android.http.demoApi.userMessageDel
import com.lorrorix.lmd.aidoor.android.http.demoApi.userMessageList
import com.lorrorix.lmd.aidoor.android.util.DateUtils
import com.torrilix.app.ui.base.BaseSideslipListFragment

import net.idik.lib.slimadapter.SlimAdapter

class SystemMessageFragment : BaseSideslipListFragment() {
    // True while the fragment is hidden; incoming events are ignored then.
    var isResume = false
    /**
     * Page to request next; starts at 1 and is reset to 1 whenever the list is rebuilt from
     * scratch.
     */
    var pageNumber = 1
    var pageSize = 10

    companion object {
        fun newInstance(): SystemMessageFragment {
            return SystemMessageFragment()
        }
    }

    override val layoutResId = R.layout.fragment_message

    override fun onResume() {
        super.onResume()
        // A hidden tab is resumed too (with the screen), so it stays out of the shown tab's events.
        isResume = isHidden
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        isResume = hidden
    }

    override fun initView() {

    }

    override fun initData() {
        userMessageList(1, pageNumber, pageSize, activity!!)
    }

    override fun onRefresh() {
        pageNumber = 1
        // Replies are appended in onEvent, so the old groups must be cleared here or the first
        // page would appear twice.
        allMessageList.clear()
        userMessageList(1, pageNumber, pageSize, activity!!)
    }

    override fun onLoadMore() {
        // Only the page advances; the groups already held stay, and the next reply's groups are
        // appended after them.
        pageNumber++
        userMessageList(1, pageNumber, pageSize, activity!!)
    }

    /**
     * allMessageList holds every date group fetched so far, and allDataList is its flattened form
     * that the adapter displays.
     */
    var allMessageList: ArrayList<MessageBeanTemp> = ArrayList()
    var allDataList: ArrayList<Any> = ArrayList()
    private val adapter: SlimAdapter by lazy {
        SlimAdapter.create()
            .register<MessageBean>(R.layout.item_message) { data, injector ->
                if (TextUtils.isEmpty(data.updatedTime)) {
                    injector.visible(R.id.iv_no_read)
                } else {
                    injector.gone(R.id.iv_no_read)
                }
                injector.clicked(R.id.read_message) {
                    if (TextUtils.isEmpty(data.updatedTime)) {
                        // Sets updatedTime on the local bean at once, so the marker hides on the
                        // redraw that follows a ReadMessageResponse with code 200.
                        modifyMessageBean = data
                        modifyMessageBean?.updatedTime = DateUtils.getStringDate()
                        readMessage(data.messageId, activity!!)
                    }
                }
                injector.text(R.id.tv_msg_title, data.messageTitle)
                injector.text(R.id.tv_msg_content, data.messageContent)
                injector.clicked(R.id.ll_delete) {
                    userMessageDel(data.messageId, activity!!)
                }
            }.register<DateBean>(R.layout.item_message_list) { data, injector ->
                injector.text(R.id.tv_day, data.showData)
            }
            .attachTo(mRecyclerView)
    }

    override fun onEvent(event: Any) {
        super.onEvent(event)
        if (event is MessageResponse) {
            if (!isResume) {
                if (!event.result?.list.isNullOrEmpty()) {
                    allMessageList.addAll(event.result?.list!!)
                }
                // Rebuilds from all groups: each group adds a DateBean header and then its
                // messages, so groups of 3 and 2 messages give 7 rows.
                allDataList.clear()
                allMessageList.forEach { messageBeanTemp ->
                    allDataList.add(DateBean().apply { showData = messageBeanTemp.messageDate })
                    messageBeanTemp.messageList?.let { allDataList.addAll(it) }
                }
                adapter.updateData(allDataList).notifyDataSetChanged()
                // Runs even when the page came back empty, so the refresh or load-more indicator
                // still stops.
                refreshComplete()
            }
        } else if (event is DeleteMessageResponse) {
            if (!isResume) {
                if (event.code == 200) {
                    // After a successful delete, the list restarts from page 1 rather than
                    // removing the single row.
                    pageNumber = 1
                    allMessageList.clear()
                    userMessageList(1, pageNumber, pageSize, activity!!)
                } else {
                    Toast.makeText(requireActivity(), "${event.message}", Toast.LENGTH_SHORT)
                        .show()
                }
            }
        } else if (event is ReadMessageResponse) {
            if (!isResume) {
                if (event.code == 200) {
                    // Redraws the same list; the bean was already changed by the read click.
                    adapter.updateData(allDataList).notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * The message last marked read from a click; only assigned here, never read back.
     */
    var modifyMessageBean: MessageBean? = null
}
