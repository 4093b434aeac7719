package com.lorrorix.lmd.aidoor.android.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

/** A TextView used in layouts for icon-font glyphs; the screens set its typeface and text. */
class SupperTextView : TextView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
