/*
 * Shows a list of App entries in a RecyclerView, one row per app. Each row loads the icon with
 * rounded corners through Glide and fills in the new badge, title, description and star rating.
 * Tapping the row or its install button opens the app's store page through goStore, then calls the
 * optional listener. DiffUtil treats entries with equal packageId as the same row.
 */
package com.library.android.appwall.library.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.library.android.appwall.library.R
import com.library.android.appwall.library.goStore
import com.library.android.appwall.library.model.App

import me.zhanghai.android.materialratingbar.MaterialRatingBar

internal class AppWallItemAdapter : ListAdapter<App, AppWallItemAdapter.ItemViewHolder>(DiffItemCallback()) {

    /**
     * Stays null until registerOnItemClickListener is called. Taps still open the store while it
     * is null.
     */
    private var onItemClickListener: ((App, Int) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(
                    R.layout.item_app, parent, false
                )
        )
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        getItem(position)?.let { app ->
            Glide.with(holder.itemView)
                .load(app.icon)
                .transform(RoundedCorners(12))
                .centerCrop()
                .into(holder.itemView.findViewById(R.id.image_icon))

            // Disabling the bar blocks touch input, so the stars only display the rating.
            holder.itemView.findViewById<MaterialRatingBar>(R.id.rating_bar)
                .isEnabled = false

            // GONE rather than INVISIBLE, so rows without the badge reserve no space for it.
            val isNewVisible = if (app.isNew) View.VISIBLE else View.GONE

            holder.itemView.findViewById<ImageView>(R.id.image_new).visibility = isNewVisible
            holder.itemView.findViewById<TextView>(R.id.text_title).text = app.localTitle
            holder.itemView.findViewById<TextView>(R.id.text_description).text = app.localDescription
            holder.itemView.findViewById<MaterialRatingBar>(R.id.rating_bar).rating = app.stars

            // The position is the one captured when the row was bound, and it is the value passed
            // to the listener.
            holder.itemView.setOnClickListener { onItemClick(it, app, position) }
            // The install button gets the same handler as the row, so both lead to the same store
            // page and the same listener call.
            holder.itemView.findViewById<Button>(R.id.button_install).setOnClickListener {
                onItemClick(
                    it,
                    app,
                    position
                )
            }
        }
    }

    // Opens the store page of the app, then notifies the registered listener
    private fun onItemClick(view: View, item: App, position: Int) {
        // An entry with an empty packageId does nothing: no store page opens and the listener is
        // not called.
        if (item.packageId.isEmpty()) return
        goStore(view.context, item.packageId)
        onItemClickListener?.invoke(item, position)
    }

    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view)

    class DiffItemCallback : DiffUtil.ItemCallback<App>() {
        /**
         * Identity is keyed on packageId alone, so an entry whose other fields changed is treated
         * as an update of the same row.
         */
        override fun areItemsTheSame(
            oldItem: App,
            newItem: App
        ) = oldItem.packageId == newItem.packageId

        /**
         * Relies on App's equals to decide whether the row must be rebound.
         */
        override fun areContentsTheSame(
            oldItem: App,
            newItem: App
        ) = oldItem == newItem
    }

    /**
     * Keeps only one listener, and a later call replaces the earlier one.
     */
    fun registerOnItemClickListener(action: (App, Int) -> Unit) {
        this.onItemClickListener = action
    }
}
