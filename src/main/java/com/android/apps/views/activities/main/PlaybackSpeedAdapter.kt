/*
 * A spinner adapter for playback speeds. Its drop-down highlights and ticks the row at
 * ordinalSpeed.
 */
package com.android.apps.views.activities.main

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.android.apps.R
import kotlin.jvm.internal.Ref

/**
 * The speed labels of the player's spinner; the drop-down marks the selected speed.
 */
class PlaybackSpeedAdapter(
    context: Context,
    private val ordinalSpeed: Ref.IntRef,
    private val items: List<String>,
    private val activity: Activity,
    resource: Int,
    objects: List<String>
) : ArrayAdapter<String>(context, resource, objects) {

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getDropDownView(position, convertView, parent) as TextView
        // ordinalSpeed is a shared IntRef read at each bind, so a change made by its holder shows
        // the next time the drop-down is drawn; element 2 marks the third row.
        val selected = position == ordinalSpeed.element
        view.setBackgroundColor(ContextCompat.getColor(activity, if (selected) R.color.colorNavigation else R.color.colorTransparent))
        // Labels come from items, not from the adapter's objects, so the two lists must line up by
        // position.
        view.text = if (selected) "\u2713 ${items[position]}" else items[position]
        return view
    }
}
