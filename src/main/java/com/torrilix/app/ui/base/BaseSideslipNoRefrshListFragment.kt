/*
 * A list fragment without refresh or load-more. onViewCreated only stores the recycler and gives
 * it a vertical LinearLayoutManager, before calling the superclass.
 */
package com.torrilix.app.ui.base

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.ui.activity.base.BaseFragment

abstract class BaseSideslipNoRefrshListFragment : BaseFragment() {
    /**
     * Null until onViewCreated runs.
     */
    var mRecyclerView: RecyclerView? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mRecyclerView = view.findViewById(R.id.recycler)
        mRecyclerView?.layoutManager = LinearLayoutManager(activity)
        super.onViewCreated(view, savedInstanceState)
    }
}
