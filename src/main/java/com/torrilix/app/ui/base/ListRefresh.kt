/*
 * One loading flag guards load-more. Either a pull or reaching the end sets the flag, and no
 * further load-more starts until the owner calls complete, which also hides the spinner. A pull is
 * not blocked by the flag.
 */
package com.torrilix.app.ui.base

import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

/**
 * Pull-to-refresh on refresh_layout and load-more when the list is scrolled to its end, for the list bases.
 */
class ListRefresh(recycler: RecyclerView?, private val refreshLayout: SwipeRefreshLayout?,
                  onRefresh: () -> Unit, onLoadMore: () -> Unit) {
    private var loading = false

    init {
        // A layout manager set beforehand is kept; otherwise a vertical linear one is used.
        if (recycler?.layoutManager == null) {
            recycler?.layoutManager = LinearLayoutManager(recycler?.context, LinearLayoutManager.VERTICAL, false)
        }
        refreshLayout?.setOnRefreshListener { loading = true; onRefresh() }
        recycler?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // dy > 0 limits this to downward scrolls, and canScrollVertically(1) being false
                // means the list cannot move further down.
                if (dy > 0 && !loading && !recyclerView.canScrollVertically(1)) {
                    loading = true
                    onLoadMore()
                }
            }
        })
    }

    fun complete() {
        loading = false
        refreshLayout?.isRefreshing = false
    }
}
