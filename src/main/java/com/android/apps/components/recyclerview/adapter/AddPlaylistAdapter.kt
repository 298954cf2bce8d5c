/*
 * Builds the list shown when adding videos to a playlist. initData stores the playlists and the
 * videos to add, then redraws. Position 0 is a new-playlist row, so every playlist row is shifted
 * down by one. Clicking a playlist row copies the stored videos into that playlist and shows a
 * toast. The registered listener hears both outcomes: true from the new-playlist row, false after
 * an add.
 */
package com.android.apps.components.recyclerview.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.android.apps.R
import com.android.apps.content.VideoModel
import com.android.apps.realm.models.RealmPlaylist
import com.android.apps.realm.models.RealmVideo

/**
 * A new-playlist row, then a row per playlist; a playlist row adds the videos to that playlist.
 */
class AddPlaylistAdapter : RecyclerView.Adapter<AddPlaylistAdapter.ViewHolder>() {

    /**
     * Live playlist objects; the row click writes through the one bound at that position.
     */
    private var playlists: List<RealmPlaylist> = listOf()
    private var videos: List<VideoModel> = listOf()
    private var onItemClickListener: OnItemClickListener? = null

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    fun initData(playlists: List<RealmPlaylist>, videos: List<VideoModel>) {
        this.playlists = playlists
        this.videos = videos
        notifyDataSetChanged()
    }

    fun registerOnItemClickListener(action: OnItemClickListener) {
        onItemClickListener = action
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_add_playlist, parent, false)
        return ViewHolder(view)
    }

    /**
     * One extra row for the new-playlist entry, so with no playlists the list still shows that
     * single row.
     */
    override fun getItemCount(): Int = playlists.size + 1

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val name = holder.itemView.findViewById<TextView>(R.id.name_add_playlist)
        if (position == 0) {
            name.setText(R.string.new_playlist)
            holder.itemView.setOnClickListener { onItemClickListener?.onClick(true) }
        } else {
            // Row 1 shows playlists[0], row 2 shows playlists[1], and so on.
            val playlist = playlists[position - 1]
            name.text = playlist.name
            holder.itemView.setOnClickListener {
                // Each VideoModel is turned into a RealmVideo from its title, uri and duration,
                // and the whole list goes to the playlist in one call.
                playlist.addAllToPlaylist(videos.map { RealmVideo.create(it.title, it.uri, it.duration) })
                Toast.makeText(it.context, "Added ${videos.size} video to ${playlist.name} playlist", Toast.LENGTH_SHORT).show()
                onItemClickListener?.onClick(false)
            }
        }
    }

    interface OnItemClickListener {
        fun onClick(isNewPlaylist: Boolean)
    }
}
