/*
 * Shows one playlist's videos, found by the name kept in its arguments. On create it queries
 * playlists with that name and builds a VideoAdapter. Once the view exists it sets up the toolbar,
 * starts in list view and fills the adapter from the first match. It then listens to the query and
 * refills on every change. Toolbar items switch among three view types or pass a sort code to the
 * adapter, and the search field filters the adapter. The listener and the Realm are released in
 * onDestroy.
 */
package com.android.apps.views.fragments.video

import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.apps.R
import com.android.apps.components.recyclerview.adapter.VideoAdapter
import com.android.apps.content.VideoModel
import com.android.apps.realm.models.RealmPlaylist
import com.android.apps.views.fragments.BaseFragment
import io.realm.Realm
import io.realm.RealmChangeListener
import io.realm.RealmResults

/**
 * The videos of one playlist, pushed over MainActivity; its toolbar goes back, switches the view
 * type, sorts and filters.
 */
class VideoFragment : BaseFragment() {

    /**
     * Values for videoAdapter.typeView; only GRID_VIEW also changes the layout manager, to two
     * columns.
     */
    companion object {
        const val LIST_VIEW = 0
        const val GRID_VIEW = 1
        const val FULL_TITLE_VIEW = 2

        // The name goes in the arguments, so a fragment the system rebuilds still has it
        fun getInstance(namePlaylist: String) = VideoFragment().apply { arguments = bundleOf("namePlaylist" to namePlaylist) }
    }

    private val realm: Realm by lazy { Realm.getDefaultInstance() }
    /**
     * Read once on first use; a fragment made without getInstance's argument fails here.
     */
    private val namePlaylist: String by lazy { requireArguments().getString("namePlaylist")!! }
    private lateinit var playlist: RealmResults<RealmPlaylist>
    private lateinit var videoAdapter: VideoAdapter
    private val changeListener = RealmChangeListener<RealmResults<RealmPlaylist>> { loadVideos() }

    override fun getLayoutId(): Int = R.layout.fragment_video

    override fun getTitle(): String = namePlaylist

    override fun getToolbarMenuId(): Int = R.menu.menu_video

    override fun onToolbarMenuItemClick(item: MenuItem) {
        when (item.itemId) {
            R.id.action_view_list -> setViewType(LIST_VIEW)
            R.id.action_view_grid -> setViewType(GRID_VIEW)
            R.id.action_view_full_title -> setViewType(FULL_TITLE_VIEW)
            // Each sort item sends a fixed code from 1 to 6 to VideoAdapter.sort.
            R.id.action_sort_name_asc -> videoAdapter.sort(1)
            R.id.action_sort_name_desc -> videoAdapter.sort(2)
            R.id.action_sort_duration_asc -> videoAdapter.sort(3)
            R.id.action_sort_duration_desc -> videoAdapter.sort(4)
            R.id.action_sort_size_asc -> videoAdapter.sort(5)
            R.id.action_sort_size_desc -> videoAdapter.sort(6)
        }
    }

    override fun menuAction(menu: Menu) {
        (menu.findItem(R.id.action_search_video).actionView as SearchView)
            .setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    // Submit and each text change both filter, so the list follows the field as it
                    // is typed.
                    videoAdapter.filter(query)
                    return true
                }

                override fun onQueryTextChange(newText: String): Boolean {
                    videoAdapter.filter(newText)
                    return true
                }
            })
    }

    override fun initialVariable() {
        // A live query by exact name; only its first result is used, and if no playlist has that
        // name the list stays empty.
        playlist = realm.where(RealmPlaylist::class.java).equalTo("name", namePlaylist).findAll()
        // Made here, before the view exists, because initialViewComponent and load both use it.
        videoAdapter = VideoAdapter(LIST_VIEW, isPlaylist = true, title = namePlaylist)
    }

    override fun initialViewComponent() {
        requireView().findViewById<Toolbar>(R.id.toolbar_fragment_video).apply {
            // The back arrow pops the activity's back stack, undoing the push that showed this
            // page.
            setNavigationOnClickListener { activity?.supportFragmentManager?.popBackStack() }
            inflateMenu(getToolbarMenuId())
            title = namePlaylist
            setOnMenuItemClickListener {
                onToolbarMenuItemClick(it)
                true
            }
            // Runs after inflateMenu, because it looks up the search item in the menu.
            menuAction(menu)
        }
        // Sets the first layout manager and attaches the adapter before load fills it.
        setViewType(LIST_VIEW)
    }

    override fun load() {
        loadVideos()
    }

    override fun event() {
        playlist.addChangeListener(changeListener)
    }

    private fun loadVideos() {
        // Cleared first so that a refill after a change replaces the old rows instead of adding to
        // them.
        videoAdapter.clear()
        playlist.firstOrNull()?.let { found ->
            videoAdapter.addVideos(found.videoList.map { VideoModel(it.title.orEmpty(), it.uri.orEmpty(), it.duration) })
        }
    }

    // New holders take the new layout, so the adapter is set again
    private fun setViewType(type: Int) {
        videoAdapter.typeView = type
        requireView().findViewById<RecyclerView>(R.id.list_video_fragment).apply {
            // Two columns for grid; both other types use a vertical list.
            layoutManager = if (type == GRID_VIEW) GridLayoutManager(context, 2) else LinearLayoutManager(context)
            adapter = videoAdapter
        }
    }

    override fun onDestroy() {
        // The listener is removed before closing the Realm that owns the query.
        playlist.removeChangeListener(changeListener)
        realm.close()
        super.onDestroy()
    }
}
