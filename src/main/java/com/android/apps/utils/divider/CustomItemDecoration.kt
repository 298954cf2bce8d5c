/*
 * Draws a divider drawable beneath each visible row of a RecyclerView except the last visible one,
 * indented to start at each row's second child view and ending at the parent's right padding edge.
 */
package com.android.apps.utils.divider

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.android.apps.R

class CustomItemDecoration(context: Context) : RecyclerView.ItemDecoration() {
    private val mDivider: Drawable = context.resources.getDrawable(R.drawable.custom_divider)
    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft
        val right = parent.width - parent.paddingRight
        val childCount = parent.childCount
        for (i in 0 until childCount) {

            val child = parent.getChildAt(i)

            val container=child as ViewGroup

            // Each row must be a ViewGroup whose child at index 1 is a TextView, or these casts
            // throw ClassCastException.
            val tvName=container.getChildAt(1) as TextView

            val leftAlign=tvName.left

            val layoutParams = child.layoutParams as RecyclerView.LayoutParams
            // For example, a row bottom of 200, a margin of 8 and an intrinsic height of 2 give a
            // divider from 208 to 210.
            val top: Int = child.bottom + layoutParams.bottomMargin
            val bottom: Int = top + mDivider.intrinsicHeight

            if (i != childCount - 1) {

                mDivider.setBounds(leftAlign, top, right, bottom)

                mDivider.draw(c)
            }

        }
    }
}
