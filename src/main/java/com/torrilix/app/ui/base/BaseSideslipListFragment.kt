/*
 * A list fragment whose recycler getter returns the view typed as SlideRecyclerView, so the
 * layout's recycler must be one.
 */
package com.torrilix.app.ui.base

import com.lorrorix.lmd.aidoor.android.R
import com.lorrorix.lmd.aidoor.android.ui.widget.SlideRecyclerView

abstract class BaseSideslipListFragment : BaseListFragment() {
    override val mRecyclerView: SlideRecyclerView?
        get() = view?.findViewById(R.id.recycler)
}
