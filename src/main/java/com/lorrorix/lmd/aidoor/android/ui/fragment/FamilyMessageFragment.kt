/*
 * Shows the user's messages grouped under date headers, with per-row actions to mark a message
 * read or delete it. Requests go out through userMessageList, readMessage and userMessageDel, and
 * their results arrive later in onEvent. Paged results accumulate in allMessageList, which is
 * flattened into allDataList (a DateBean header followed by that date's MessageBean rows) and
 * handed to the adapter. Responses are acted on only while isResume is false, and a successful
 * delete reloads from page one.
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

class FamilyMessageFragment : BaseSideslipListFragment() {

    var pageNumber:Int = 1
    var pageSize:Int = 10
    /**
     * Every page received since the last reset, in arrival order; cleared on refresh and after a
     * successful delete.
     */
    var allMessageList = ArrayList<MessageBeanTemp>()

    var isResume = false

    override fun onResume() {
        super.onResume()
        // Holds the hidden state, so onEvent skips responses whenever the fragment is hidden.
        isResume = isHidden
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        isResume = hidden
    }

    /**
     * Flat adapter source, rebuilt from allMessageList on each MessageResponse; read updates
     * change the beans inside it in place.
     */
    var allDataList = ArrayList<Any>()

    private val adapter: SlimAdapter by lazy {
        SlimAdapter.create().register<MessageBean>(R.layout.item_message) { data, injector ->
            var createdTime = data.createdTime
            if (!TextUtils.isEmpty(createdTime)){
                // Keeps only the text after the first space of the timestamp; a value with no
                // space has no index 1 and throws.
                injector.text(R.id.tv_msg_time,createdTime!!.split(" ")[1])
            }
            // An empty updatedTime marks the message as unread, which shows the unread dot and
            // lets the read action fire.
            if (TextUtils.isEmpty(data!!.updatedTime)){
                injector.visible(R.id.iv_no_read)
            }else{
                injector.gone(R.id.iv_no_read)
            }
            injector.clicked(R.id.read_message) {
                if (TextUtils.isEmpty(data!!.updatedTime)){
                    modifyMessageBean = data
                    // Stamped locally before the request so that the re-render on
                    // ReadMessageResponse hides the dot without reloading the list.
                    modifyMessageBean?.updatedTime = DateUtils.getStringDate()
                    readMessage(data!!.messageId,activity!!)
                }
            }

            injector.text(R.id.tv_msg_title,data.messageTitle)
            injector.text(R.id.tv_msg_content,data.messageContent)
            injector.clicked(R.id.ll_delete) {
                userMessageDel(data!!.messageId,activity!!)
            }
        }.register<DateBean>(R.layout.item_message_list) { data, injector ->

            injector.text(R.id.tv_day,data.showData)

            if (!TextUtils.isEmpty(data.showData)) {
                val split = data.showData!!.split("-")
                // For a showData of the form yyyy-MM-dd, tv_day gets the dd part and tv_month gets
                // MM followed by 月, replacing the full string set above.
                injector.text(R.id.tv_day,split.get(2))

                injector.text(R.id.tv_month,split.get(1)+"月")
            }

        }.attachTo(mRecyclerView)
    }

    override val layoutResId: Int
        get() = R.layout.fragment_message

    companion object {
        fun newInstance(): FamilyMessageFragment {
            return FamilyMessageFragment()
        }
    }

    override fun initView() {
    }

    override fun initData() {
        userMessageList(2, pageNumber, pageSize,activity!!)
    }

    override fun onRefresh() {
        pageNumber = 1
        allMessageList?.clear()
        userMessageList(2, pageNumber, pageSize,activity!!)
    }

    override fun onLoadMore() {
        // Requests the next page; its response appends to allMessageList rather than replacing it.
        pageNumber = pageNumber+1
        userMessageList(2, pageNumber, pageSize,activity!!)
    }

    var modifyMessageBean: MessageBean? = null
    override fun onEvent(event: Any) {
        super.onEvent(event)
        when(event){
            is MessageResponse -> {
                if (!isResume){
                    val list: MutableList<MessageBeanTemp>? = event.result?.list
                    if (!list.isNullOrEmpty()){
                        allMessageList?.addAll(list)
                    }

                    allDataList.clear()
                    // Each date group becomes one DateBean header followed by its messages, so two
                    // groups of three messages give eight rows.
                    allMessageList.forEach {
                        val dateBean = DateBean()
                        dateBean.showData = it.messageDate
                        allDataList.add(dateBean)
                        it.messageList?.let {
                            allDataList?.addAll(it)
                        }
                    }
                    adapter.updateData(allDataList).notifyDataSetChanged()
                    refreshComplete()
                }
            }
            is DeleteMessageResponse -> {
                if (!isResume){
                    if (event.code==200){
                        pageNumber = 1
                        allMessageList.clear()
                        userMessageList(2, pageNumber, pageSize,activity!!)
                    }else{
                        Toast.makeText(requireActivity(), "${event.message}", Toast.LENGTH_SHORT).show()
                    }
                }
            }

            is ReadMessageResponse -> {
                if (!isResume){
                    if (event.code==200){
                        adapter.updateData(allDataList).notifyDataSetChanged()
                    }
                }
            }

        }
    }
}
