/*
 * Adds refresh and load-more to BaseSidesLineListActivity the same way the list activity does,
 * after its onCreate, using the inherited recycler.
 */
package com.torrilix.app.ui.base

import android.os.Bundle
import com.lorrorix.lmd.aidoor.android.R

abstract class BaseSlidesLineListActivity : BaseSidesLineListActivity() {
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
