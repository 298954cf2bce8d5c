/*
 * Feeds a RecyclerView from two lists: videoList holds every video added, and videoListFilter
 * holds what is shown, which filter rebuilds and sort reorders. Each holder binds itself from
 * videoListFilter at its adapter position and styles the row for the play screen or for browsing.
 * Outside the play screen, each row has a popup menu whose actions open dialogs or change Realm
 * data and files. A tap goes to the registered listener if there is one, otherwise it starts
 * playback of the shown list. One Realm instance is opened when the adapter is created, and every
 * menu action shares it.
 */
package com.android.apps.components.recyclerview.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.android.apps.R
import com.android.apps.content.VideoModel
import com.android.apps.extensions.formatTime
import com.android.apps.realm.models.RealmVideo
import com.android.apps.realm.removeVideoFromPlaylist
import com.android.apps.views.activities.main.PlayVideoActivity
import com.android.apps.views.fragments.dialogfragment.AddPlaylistDialog
import com.android.apps.views.fragments.dialogfragment.PropertiesDialog
import com.android.apps.views.fragments.dialogfragment.RenameDialog
import com.android.apps.views.fragments.video.VideoFragment
import com.bumptech.glide.Glide
import io.realm.Realm
import java.io.File
import java.util.Locale

/**
 * typeView picks the row layout, isPlaylist picks the popup menu, and title is the playlist name
 * used when a video is removed from a playlist. positionVideoPlaying is the shown-list index that
 * is highlighted, but only when inPlayVideoActivity is true.
 */
class VideoAdapter(var typeView: Int, private val isPlaylist: Boolean = false, private val title: String, private var positionVideoPlaying: Int = 0, private val inPlayVideoActivity: Boolean = false) : RecyclerView.Adapter<VideoAdapter.ItemVideo>() {
    /**
     * Full list, kept in insertion order; filter always rebuilds the shown list from it.
     */
    private val videoList = mutableListOf<VideoModel>()
    /**
     * Shown list; every position the adapter reports is an index into this list.
     */
    private val videoListFilter = mutableListOf<VideoModel>()
    /**
     * Holds the last search text, lowercased when not empty.
     */
    private var textSearch = ""
    private var onVideoItemClickListener: OnVideoItemClickListener? = null
    private val realm = Realm.getDefaultInstance()

    /**
     * Returns the full list itself rather than a copy, so it ignores any search or sort.
     */
    fun getList() = videoList

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemVideo {
        // The layout follows typeView, not viewType, so changing typeView only takes effect for
        // newly created holders. Unknown values fall back to the list layout.
        val itemVideo = when (typeView) {
            VideoFragment.LIST_VIEW -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_list_video, parent, false)
                ItemVideo(itemView)
            }

            VideoFragment.GRID_VIEW -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_grid_video, parent, false)
                ItemVideo(itemView)
            }

            VideoFragment.FULL_TITLE_VIEW -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_full_title_video, parent, false)
                ItemVideo(itemView)
            }

            else -> {
                val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_list_video, parent, false)
                ItemVideo(itemView)
            }
        }
        return itemVideo
    }

    override fun getItemCount(): Int {
        return this.videoListFilter.size
    }

    override fun onBindViewHolder(holder: ItemVideo, position: Int) {
        // bind reads adapterPosition itself, so the position argument is not passed on.
        holder.bind()
    }

    fun clear() {
        videoList.clear()
        videoListFilter.clear()
        notifyDataSetChanged()
    }

    fun addVideos(videos: List<VideoModel>) {
        // New videos go into both lists without applying textSearch; the next filter call rebuilds
        // the shown list.
        videoList.addAll(videos)
        videoListFilter.addAll(videos)
        notifyDataSetChanged()
    }

    fun addVideo(video: VideoModel) {
        videoList.add(video)
        videoListFilter.add(video)
        notifyDataSetChanged()
    }

    /**
     * A null or empty text restores the full list. Otherwise the match is a case-insensitive
     * substring test in the default locale, so "Cat" matches "my cat.mp4". The result is rebuilt
     * from videoList, so any earlier sort order is lost.
     */
    fun filter(text: String?) {
        textSearch = if (text.isNullOrEmpty()) {
            ""
        } else {
            text
        }
        videoListFilter.clear()
        if (textSearch.isEmpty()) {
            videoListFilter.addAll(videoList)
        } else {
            // Lowercasing both sides in the same locale makes the contains test case-insensitive.
            textSearch = textSearch.lowercase(Locale.getDefault())
            val filter = mutableListOf<VideoModel>()
            videoList.forEach { item ->
                val name = item.title.lowercase(Locale.getDefault())
                if (name.contains(textSearch)) {
                    filter.add(item)
                }
            }
            videoListFilter.addAll(filter)
        }
        notifyDataSetChanged()
    }

    // Odd index sorts ascending, even index sorts descending by the same key.
    fun sort(index: Int) {
        // Titles use String ordering, so "Zoo" sorts before "apple" under 1, because uppercase
        // letters have lower code points. An index outside 1..6 returns before any notify call.
        when (index) {
            1 -> {
                videoListFilter.sortWith(compareBy { it.title })
            }

            2 -> {
                videoListFilter.sortWith(compareByDescending { it.title })
            }

            3 -> {
                videoListFilter.sortWith(compareBy { it.duration })
            }

            4 -> {
                videoListFilter.sortWith(compareByDescending { it.duration })
            }

            5 -> {
                videoListFilter.sortWith(compareBy { it.size })
            }

            6 -> {
                videoListFilter.sortWith(compareByDescending { it.size })
            }

            else -> return
        }
        // Sorting only permutes the same items, so the count stays fixed and every row is rebound.
        notifyItemRangeChanged(0, itemCount)
    }

    inner class ItemVideo(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind() {
            // The lazy cast runs only when a menu action needs a dialog, and it expects the
            // context to be an AppCompatActivity.
            val fragmentManager = lazy { (itemView.context as AppCompatActivity).supportFragmentManager }
            // Reads the holder's current position in videoListFilter rather than a stored one.
            val videoModel = videoListFilter[adapterPosition]

            val uriString = videoModel.uri
            val name = videoModel.title

            // Glide loads a thumbnail only into layouts that contain the thumbnail view.
            if (itemView.findViewById<ImageView>(R.id.iv_thumbnail_video) != null) {
                Glide.with(itemView.context).asBitmap().load(videoModel.uri).into(itemView.findViewById<ImageView>(R.id.iv_thumbnail_video))
            }

            itemView.findViewById<TextView>(R.id.name_video).text = name
            itemView.findViewById<TextView>(R.id.tv_duration).text = formatTime("HH:mm:ss", videoModel.duration)
            itemView.findViewById<TextView>(R.id.name_video).setTextColor(ContextCompat.getColor(itemView.context, if (inPlayVideoActivity) R.color.white else R.color.black))

            // The grid branch never touches img_duration, so only the other layouts need that
            // view.
            if (typeView == VideoFragment.GRID_VIEW) {
                itemView.findViewById<TextView>(R.id.tv_duration).setTextColor(ContextCompat.getColor(itemView.context, R.color.white))
            } else {
                itemView.findViewById<TextView>(R.id.tv_duration).setTextColor(ContextCompat.getColor(itemView.context, if (inPlayVideoActivity) R.color.white else R.color.blurText))
                itemView.findViewById<ImageView>(R.id.img_duration).setImageResource(if (inPlayVideoActivity) R.drawable.ic_duration_white else R.drawable.ic_duration)
            }

            // The else branch resets the background, because a recycled holder may still carry the
            // highlight.
            if (adapterPosition == positionVideoPlaying && inPlayVideoActivity) {
                itemView.findViewById<ConstraintLayout>(R.id.item_video).setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.colorNavigation))
            } else {

                itemView.findViewById<ConstraintLayout>(R.id.item_video).setBackgroundColor(ContextCompat.getColor(itemView.context, R.color.colorTransparent))
            }

            if (inPlayVideoActivity) {
                itemView.findViewById<ImageView>(R.id.iv_more_video).visibility = View.GONE
            } else {
                itemView.findViewById<ImageView>(R.id.iv_more_video).setOnClickListener {
                    val popup = PopupMenu(itemView.context, it)
                    popup.inflate(if (isPlaylist) R.menu.item_video_in_side_playlist_menu else R.menu.item_video_menu)
                    popup.setOnMenuItemClickListener {
                        when (it.itemId) {
                            R.id.action_add_to_playlist -> {
                                // A Realm with no objects can hold no playlist, so the create
                                // dialog opens directly. Otherwise the add dialog gets
                                // CreatePlaylistAction as its callback for the new-playlist
                                // choice.
                                if (realm.isEmpty) {
                                    CreatePlaylistAction(this, videoModel, fragmentManager).invoke(true)
                                } else {
                                    AddPlaylistDialog.getInstance(listOf(videoModel), CreatePlaylistAction(this, videoModel, fragmentManager)).show(fragmentManager.value, AddPlaylistDialog::class.java.name)
                                }
                            }
                            R.id.action_delete -> {
                                // The uri is used as a file path. File.delete returns false on
                                // failure, and in that case Realm and the lists are left as they
                                // are.
                                if (File(uriString).delete()) {
                                    // The file's entries leave every playlist
                                    realm.executeTransaction { r -> r.where(RealmVideo::class.java).equalTo("uri", uriString).findAll().forEach { v -> v.deleteFromRealm() } }
                                    Toast.makeText(itemView.context, name + " deleted", Toast.LENGTH_SHORT).show()
                                    // The lists must change before notifyItemRemoved. At this
                                    // point adapterPosition still reports the old index, because
                                    // the removal has not been dispatched yet.
                                    videoListFilter.remove(videoModel)
                                    videoList.remove(videoModel)
                                    notifyItemRemoved(adapterPosition)
                                } else {
                                    Toast.makeText(itemView.context, "Delete $name failed", Toast.LENGTH_SHORT).show()
                                }
                            }
                            R.id.action_rename -> {
                                RenameDialog.getInstance(uriString, name).show(fragmentManager.value, RenameDialog::class.java.name)
                            }
                            R.id.action_properties -> {
                                PropertiesDialog.getInstance(videoModel).show(fragmentManager.value, PropertiesDialog::class.java.name)
                            }
                            R.id.action_remove_from_playlist -> {
                                // Removes the video from the playlist named by the adapter's
                                // title.
                                realm.removeVideoFromPlaylist(videoModel, title)
                            }
                        }
                        // Returning true marks the menu click as handled.
                        return@setOnMenuItemClickListener true
                    }
                    popup.show()
                }
            }

            itemView.setOnClickListener {
                if (onVideoItemClickListener != null) {
                    // The listener receives the index in the shown list, not in videoList.
                    onVideoItemClickListener!!.onClick(adapterPosition)
                } else {
                    // Plays the shown list from the tapped video
                    PlayVideoActivity.start(itemView.context, videoListFilter, adapterPosition)
                }
            }
        }
    }

    fun registerOnVideoItemClickListener(action: OnVideoItemClickListener) {
        // Only one listener is kept, so a later call replaces the earlier one.
        onVideoItemClickListener = action
    }

    interface OnVideoItemClickListener {
        fun onClick(position: Int)
    }

    companion object {
        const val ADD_TO_PLAYLIST = 0
        const val DELETE = 1
        const val RENAME = 2
        const val PROPERTIES = 3
        const val SHUFFLE = 4
        const val REMOVE_FROM_PLAYLIST = 5
    }
}
