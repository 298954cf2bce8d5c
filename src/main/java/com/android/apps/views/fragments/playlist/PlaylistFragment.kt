/*
 * The Playlist page. It loads every playlist from the default Realm once on create, lists each
 * with its video count, and redraws all rows whenever those results change. A row opens that
 * playlist's VideoFragment over the main container. The row's more button opens a bottom sheet
 * whose action shuffles, renames or deletes the playlist. The toolbar's add action opens
 * CreatePlaylistDialog on the same results. The listener added in event is removed, and the Realm
 * closed, in onDestroy.
 */
package com.android.apps.views.fragments.playlist

import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.apps.R
import com.android.apps.components.recyclerview.adapter.VideoAdapter
import com.android.apps.content.VideoModel
import com.android.apps.realm.getAllPlaylist
import com.android.apps.realm.models.RealmPlaylist
import com.android.apps.realm.removePlaylist
import com.android.apps.utils.fragment.push
import com.android.apps.views.activities.main.PlayVideoActivity
import com.android.apps.views.fragments.BaseFragment
import com.android.apps.views.fragments.bottomsheet.PlaylistBottomSheetDialogFragment
import com.android.apps.views.fragments.dialogfragment.CreatePlaylistDialog
import com.android.apps.views.fragments.dialogfragment.RenameDialog
import com.android.apps.views.fragments.video.VideoFragment
import io.realm.Realm
import io.realm.RealmChangeListener
import io.realm.RealmResults

/**
 * The Playlist tab: every playlist with its number of videos, following Realm changes.
 */
class PlaylistFragment : BaseFragment() {

    /**
     * Opened on first use, which is initialVariable, and closed in onDestroy; the results, the
     * dialogs and the change listener all rely on it staying open until then.
     */
    private val realm: Realm by lazy { Realm.getDefaultInstance() }
    private lateinit var playlists: RealmResults<RealmPlaylist>
    private val playlistAdapter = PlaylistAdapter()
    /**
     * Fires on any change to the playlist results and redraws every row.
     */
    private val changeListener = RealmChangeListener<RealmResults<RealmPlaylist>> {
        playlistAdapter.notifyDataSetChanged()
    }

    override fun getLayoutId(): Int = R.layout.fragment_playlist

    override fun getTitle(): String = "Playlist"

    override fun getToolbarMenuId(): Int = R.menu.menu_playlist

    override fun onToolbarMenuItemClick(item: MenuItem) {
        if (item.itemId == R.id.action_add_playlist) {
            // The callback is empty because the change listener already redraws once the new
            // playlist is written.
            CreatePlaylistDialog.getInstance(realm, playlists) {}
                .show(childFragmentManager, CreatePlaylistDialog::class.java.name)
        }
    }

    override fun menuAction(menu: Menu) {}

    override fun initialVariable() {
        playlists = realm.getAllPlaylist()
    }

    override fun initialViewComponent() {
        requireView().findViewById<RecyclerView>(R.id.list_playlist).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = playlistAdapter
        }
    }

    override fun event() {
        playlists.addChangeListener(changeListener)
    }

    private fun onPlaylistAction(action: Int, playlist: RealmPlaylist) {
        when (action) {
            // Shuffle does nothing for an empty playlist; otherwise playback starts at a random
            // index, for example one of 0 to 4 for five videos.
            VideoAdapter.SHUFFLE -> if (playlist.videoList.isNotEmpty()) {
                // Null titles or uris become empty strings.
                val videos = playlist.videoList.map { VideoModel(it.title.orEmpty(), it.uri.orEmpty(), it.duration) }
                PlayVideoActivity.start(requireContext(), videos, videos.indices.random(), isShuffle = true)
            }
            // The rename dialog gets the same results so it can check the new name against the
            // other playlists.
            VideoAdapter.RENAME -> RenameDialog.getInstance(playlist, playlists)
                .show(childFragmentManager, RenameDialog::class.java.name)
            VideoAdapter.DELETE -> realm.removePlaylist(playlist)
        }
    }

    override fun onDestroy() {
        // The listener is removed before the Realm that owns the results is closed.
        playlists.removeChangeListener(changeListener)
        realm.close()
        super.onDestroy()
    }

    inner class PlaylistAdapter : RecyclerView.Adapter<PlaylistAdapter.ViewHolder>() {

        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_playlist, parent, false))

        /**
         * No extra rows, so an empty Realm gives an empty list.
         */
        override fun getItemCount(): Int = playlists.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val playlist = playlists[position]
            val count = playlist.videoList.size
            holder.itemView.findViewById<TextView>(R.id.name_item_playlist).text = playlist.name
            holder.itemView.findViewById<TextView>(R.id.count_item_playlist).text =
                "$count ${if (count > 1) "videos" else "video"}"
            holder.itemView.findViewById<ImageView>(R.id.more_item_playlist).setOnClickListener {
                // The sheet's other two callback values are ignored; the action always targets the
                // playlist bound to this row.
                PlaylistBottomSheetDialogFragment.getInstance(playlist.name) { action, _, _ -> onPlaylistAction(action, playlist) }
                    .show(childFragmentManager, PlaylistBottomSheetDialogFragment::class.java.name)
            }
            holder.itemView.setOnClickListener {
                // Pushed on the activity's manager with back stack, so the page covers
                // MainActivity and back returns to this list.
                requireActivity().supportFragmentManager.push(
                    VideoFragment.getInstance(playlist.name),
                    container = R.id.main,
                    allowAddToBackStack = true
                )
            }
        }
    }
}
