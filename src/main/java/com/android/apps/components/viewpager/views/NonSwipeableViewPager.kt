/*
 * Shows pages only when code sets the current item, since both touch hooks return false and swipes
 * never move it. Each constructor swaps in a scroller whose every scroll lasts 200 ms.
 */
package com.android.apps.components.viewpager.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.animation.DecelerateInterpolator
import android.widget.Scroller
import androidx.viewpager.widget.ViewPager

class NonSwipeableViewPager : ViewPager {

    constructor(context: Context) : super(context) {
        setFixedDurationScroller()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setFixedDurationScroller()
    }

    // Replaces ViewPager's private scroller so page changes use a fixed duration
    private fun setFixedDurationScroller() {
        try {
            val viewpager = ViewPager::class.java
            val scroller = viewpager.getDeclaredField("mScroller")
            scroller.isAccessible = true
            scroller.set(this, FixedDurationScroller(context))
        } catch (e: Exception) {
            // If reflection fails, the pager keeps its default scroller and durations, and only
            // the stack trace is printed.
            e.printStackTrace()
        }
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return false
    }

    inner class FixedDurationScroller(context: Context) : Scroller(context, DecelerateInterpolator()) {

        override fun startScroll(startX: Int, startY: Int, dx: Int, dy: Int, duration: Int) {
            // Whatever duration ViewPager asks for is dropped in favour of 200 ms, with the
            // decelerating curve set in the constructor.
            super.startScroll(startX, startY, dx, dy, 200)
        }
    }
}
