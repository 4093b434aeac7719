/*
 * Gives list screens a RecyclerView with the id recycler and connects pull-to-refresh and
 * load-more, through ListRefresh, to the subclass's onRefresh and onLoadMore. Subclasses call
 * refreshComplete when a load ends.
 */
package com.torrilix.app.ui.base

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.ui.activity.base.BaseActivity

abstract class BaseListActivity : BaseActivity() {
    /**
     * Looked up on first read and kept once found; it is null before the layout exists.
     */
    var mRecyclerView: RecyclerView? = null
        get() = field ?: findViewById<RecyclerView?>(R.id.recycler).also { field = it }
    private var listRefresh: ListRefresh? = null

    abstract fun onRefresh()

    abstract fun onLoadMore()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        listRefresh = ListRefresh(mRecyclerView, findViewById(R.id.refresh_layout), { onRefresh() }, { onLoadMore() })
    }

    fun refreshComplete() {
        listRefresh?.complete()
    }
}
