/*
 * Fragment counterpart of the list activity. ListRefresh is built from the view's recycler and
 * refresh_layout in onViewCreated, ahead of the superclass's onViewCreated.
 */
package com.torrilix.app.ui.base

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.ui.activity.base.BaseFragment

abstract class BaseListFragment : BaseFragment() {
    /**
     * Looked up on each read, so it is null while the fragment has no view.
     */
    open val mRecyclerView: RecyclerView?
        get() = view?.findViewById(R.id.recycler)
    private var listRefresh: ListRefresh? = null

    abstract fun onRefresh()

    abstract fun onLoadMore()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        listRefresh = ListRefresh(view.findViewById(R.id.recycler), view.findViewById(R.id.refresh_layout), { onRefresh() }, { onLoadMore() })
        super.onViewCreated(view, savedInstanceState)
    }

    fun refreshComplete() {
        listRefresh?.complete()
    }
}
