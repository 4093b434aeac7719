package com.lorrorix.lmd.aidoor.android.ui.widget

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup

/**
 * A RecyclerView whose rows reveal a menu when dragged sideways. A row with a menu is a ViewGroup
 * whose last child (e.g. `ll_delete`) is laid out past its right edge; dragging the row left scrolls
 * it by that child's width. A tap anywhere but on the shown menu, a list scroll or [closeMenu]
 * scrolls it back. Taps on a row's views work as usual while no menu is shown.
 */
open class SlideRecyclerView : RecyclerView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val minFlingVelocity = ViewConfiguration.get(context).scaledMinimumFlingVelocity
    private var velocityTracker: VelocityTracker? = null

    /** Row with a menu under the current gesture. */
    private var touchedRow: ViewGroup? = null
    /** Row whose menu is shown. */
    private var openRow: ViewGroup? = null
    private var animator: Animator? = null
    private var downX = 0f
    private var downY = 0f
    private var slideStartX = 0f
    private var slideStartScroll = 0
    private var sliding = false
    /** The gesture only closed a menu and is not passed on. */
    private var swallowing = false

    /** Closes the shown menu, if any. */
    fun closeMenu() {
        val row = openRow ?: return
        openRow = null
        smoothScrollRow(row, 0)
    }

    private fun menuWidth(row: View?): Int {
        if (row !is ViewGroup || row.childCount < 2) return 0
        val menu = row.getChildAt(row.childCount - 1)
        return if (menu.left >= row.width - row.paddingRight) menu.width else 0
    }

    private fun smoothScrollRow(row: View, x: Int) {
        animator?.end()
        animator = ObjectAnimator.ofInt(row, "scrollX", row.scrollX, x).setDuration(200).also { it.start() }
    }

    override fun dispatchTouchEvent(e: MotionEvent): Boolean {
        if (e.actionMasked == MotionEvent.ACTION_DOWN) {
            velocityTracker?.recycle()
            velocityTracker = VelocityTracker.obtain()
        }
        velocityTracker?.addMovement(e)
        return super.dispatchTouchEvent(e)
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                sliding = false
                swallowing = false
                downX = e.x
                downY = e.y
                val row = findChildViewUnder(e.x, e.y)
                val open = openRow
                if (open != null && (row !== open || e.x < open.right - open.scrollX)) {
                    closeMenu()
                    swallowing = true
                    return true
                }
                touchedRow = if (menuWidth(row) > 0) row as ViewGroup else null
            }
            MotionEvent.ACTION_MOVE -> if (startSlide(e)) return true
        }
        return super.onInterceptTouchEvent(e)
    }

    /** Starts sliding the touched row once the finger has moved far enough sideways. */
    private fun startSlide(e: MotionEvent): Boolean {
        val row = touchedRow ?: return false
        if (sliding) return true
        val dx = e.x - downX
        val dy = e.y - downY
        if (scrollState == SCROLL_STATE_DRAGGING || Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) return false
        if (dx > 0 && row.scrollX == 0) return false
        animator?.end()
        sliding = true
        slideStartX = e.x
        slideStartScroll = row.scrollX
        parent?.requestDisallowInterceptTouchEvent(true)
        return true
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        if (swallowing) {
            if (e.actionMasked == MotionEvent.ACTION_UP || e.actionMasked == MotionEvent.ACTION_CANCEL) swallowing = false
            return true
        }
        val row = touchedRow
        if (row != null && !sliding && e.actionMasked == MotionEvent.ACTION_MOVE && startSlide(e)) {
            // The list saw the start of this gesture; it gets a cancel now that the row takes it.
            val cancel = MotionEvent.obtain(e)
            cancel.action = MotionEvent.ACTION_CANCEL
            super.onTouchEvent(cancel)
            cancel.recycle()
            return true
        }
        if (row == null || !sliding) {
            return super.onTouchEvent(e)
        }
        val width = menuWidth(row)
        when (e.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                val x = slideStartScroll + (slideStartX - e.x).toInt()
                row.scrollTo(Math.max(0, Math.min(width, x)), 0)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val tracker = velocityTracker
                tracker?.computeCurrentVelocity(1000)
                val vx = tracker?.xVelocity ?: 0f
                val open = when {
                    vx < -minFlingVelocity -> true
                    vx > minFlingVelocity -> false
                    else -> row.scrollX * 2 >= width
                }
                if (open) {
                    openRow = row
                    smoothScrollRow(row, width)
                } else {
                    if (openRow === row) openRow = null
                    smoothScrollRow(row, 0)
                }
                sliding = false
                touchedRow = null
            }
        }
        return true
    }

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        if (state == SCROLL_STATE_DRAGGING) closeMenu()
    }
}
