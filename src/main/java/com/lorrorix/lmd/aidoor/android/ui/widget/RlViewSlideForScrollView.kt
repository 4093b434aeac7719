package com.lorrorix.lmd.aidoor.android.ui.widget

import android.content.Context
import android.util.AttributeSet

/** A SlideRecyclerView that takes the full height of its rows, so it can sit in a ScrollView. */
class RlViewSlideForScrollView : SlideRecyclerView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST))
    }
}
