/*
 * Shows a paged list of message notifications grouped under date headers, with per-item read and
 * delete actions. The list request is sent on first load, refresh, load-more and after a
 * successful delete, and its response is handled in onEvent. There it is appended to
 * allMessageList, then flattened into allDataList for the adapter. Read and delete actions send
 * their own requests, whose responses are handled in onEvent. Every response is ignored while
 * isResume is true.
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

/**
 * 消息通知源
 */
class NoticeMessageFragment : BaseSideslipListFragment() {

    companion object {
        fun newInstance() = NoticeMessageFragment()
    }

    override val layoutResId = R.layout.fragment_message
    // Set while the fragment is hidden; events are ignored then
    var isResume = false
    override fun onResume() {
        super.onResume()
        // A hidden tab is resumed too (with the screen), so it stays out of the shown tab's events.
        isResume = isHidden
    }
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        isResume = hidden
    }
    /**
     * Points at the same MessageBean object that sits in allDataList, so setting its updatedTime
     * changes the row that gets redrawn.
     */
    var modifyMessageBean: MessageBean? = null
    override fun initView() {
    }
    /**
     * Reset to 1 by refresh and successful delete, raised by load-more; after two load-mores it is
     * 3.
     */
    var pageNumber = 1
    var pageSize = 10
    /**
     * Holds the date groups from every loaded page; allDataList is rebuilt from it on each list
     * response.
     */
    var allMessageList = ArrayList<MessageBeanTemp>()
    var allDataList = ArrayList<Any>()
    override fun initData() {
        userMessageList(3, pageNumber, pageSize, activity!!)
    }
    override fun onRefresh() {
        pageNumber = 1
        // Cleared before the request so the page-1 response replaces the old groups instead of
        // being appended to them.
        allMessageList.clear()
        userMessageList(3, pageNumber, pageSize, activity!!)
    }
    override fun onLoadMore() {
        // Raised before the request; the response for this page is appended to the groups already
        // loaded.
        pageNumber++
        userMessageList(3, pageNumber, pageSize, activity!!)
    }
    /**
     * Built and attached to mRecyclerView on first use, which is the first handled response.
     */
    private val adapter by lazy {
        SlimAdapter.create()
                .register<MessageBean>(R.layout.item_message) { data, injector ->
                    if (TextUtils.isEmpty(data.updatedTime)) injector.visible(R.id.iv_no_read) else injector.gone(R.id.iv_no_read)
                    injector.clicked(R.id.read_message) {
                        // Only unread messages send a read request; the time is stamped locally
                        // first so the next redraw hides the marker.
                        if (TextUtils.isEmpty(data.updatedTime)) {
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
                }
                .register<DateBean>(R.layout.item_message_list) { data, injector ->
                    injector.text(R.id.tv_day, data.showData)
                }
                .attachTo(mRecyclerView)
    }
    override fun onEvent(event: Any) {
        super.onEvent(event)
        if (event is MessageResponse) {
            if (!isResume) {
                // A null or empty page adds nothing, but the list is still rebuilt and the refresh
                // indicator still ends.
                if (!event.result?.list.isNullOrEmpty()) {
                    allMessageList.addAll(event.result?.list!!)
                }
                // Two groups holding 2 and 1 messages flatten to 5 rows: header, 2 messages,
                // header, 1 message.
                allDataList.clear()
                for (messageBeanTemp in allMessageList) {
                    val dateBean = DateBean()
                    dateBean.showData = messageBeanTemp.messageDate
                    allDataList.add(dateBean)
                    if (messageBeanTemp.messageList != null)
                        allDataList.addAll(messageBeanTemp.messageList!!)
                }
                adapter.updateData(allDataList).notifyDataSetChanged()
                refreshComplete()
            }
        } else if (event is DeleteMessageResponse) {
            if (!isResume) {
                if (event.code == 200) {
                    // Reloads from page 1, so any extra pages loaded before the delete are
                    // dropped.
                    pageNumber = 1
                    allMessageList.clear()
                    userMessageList(3, pageNumber, pageSize, activity!!)
                } else {
                    Toast.makeText(requireActivity(), event.message.toString(), Toast.LENGTH_SHORT).show()
                }
            }
        } else if (event is ReadMessageResponse) {
            if (!isResume) {
                if (event.code == 200) {
                    // Nothing is refetched; redrawing picks up the updatedTime already set on the
                    // tapped item.
                    adapter.updateData(allDataList).notifyDataSetChanged()
                }
            }
        }
    }
}
