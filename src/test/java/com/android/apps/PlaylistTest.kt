/*
 * Robolectric tests that drive the Playlist tab and a playlist's video list through their real
 * views, menus and dialogs, and check both what the lists show and what Realm stores. Each UI test
 * first calls start, which seeds the files and the "My favorites" playlist, launches the main
 * activity and opens the Playlist tab. The helpers then lay the RecyclerView out at a fixed size
 * so its rows exist as child views. They click rows, bottom sheets, popups and dialogs, calling
 * Host.idle after each action before anything is asserted. start sets storage, main and tab, so
 * every helper that reads them needs start to have run first.
 */
package com.android.apps

import android.content.Intent
import android.view.View
import android.view.View.MeasureSpec
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.apps.content.VideoModel
import com.android.apps.realm.getPlaylistByName
import com.android.apps.realm.models.RealmPlaylist
import com.android.apps.realm.models.RealmVideo
import com.android.apps.views.activities.main.MainActivity
import com.android.apps.views.activities.main.PlayVideoActivity
import com.android.apps.views.fragments.bottomsheet.PlaylistBottomSheetDialogFragment
import com.android.apps.views.fragments.dialogfragment.AddPlaylistDialog
import com.android.apps.views.fragments.dialogfragment.CreatePlaylistDialog
import com.android.apps.views.fragments.dialogfragment.PropertiesDialog
import com.android.apps.views.fragments.dialogfragment.RenameDialog
import com.android.apps.views.fragments.playlist.PlaylistFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PlaylistTest {
    /**
     * Directory where start writes the video files; videoActions compares the properties location
     * and the renamed file names against it.
     */
    private lateinit var storage: File
    /**
     * Set by start; dialog falls back to this activity's fragment manager when no parent fragment
     * is given.
     */
    private lateinit var main: MainActivity
    /**
     * The attached PlaylistFragment; its child fragment manager holds the bottom sheet and the
     * playlist dialogs.
     */
    private lateinit var tab: Fragment
    /**
     * A getter, so each read returns the latest toast text at that moment rather than a value
     * captured once.
     */
    private val toast get() = ShadowToast.getTextOfLatestToast()

    // Files b, c, a (300, 200, 100 bytes; 3, 1, 2 s) in "My favorites", then the Playlist tab
    private fun start(): RecyclerView {
        // Storage is set up before any file is written, because every video path below is resolved
        // under it.
        storage = Host.useStorage()
        // Each triple is name, byte count and duration in ms, chosen so the three sort keys give
        // different orders: by name a, b, c; by duration c (1 s), a (2 s), b (3 s); by size a
        // (100), c (200), b (300).
        val videos = listOf(Triple("b", 300, 3000L), Triple("c", 200, 1000L), Triple("a", 100, 2000L)).map { (name, size, duration) ->
            RealmVideo.create(name, File(storage, "$name.mp4").apply { writeBytes(ByteArray(size)) }.path, duration)
        }
        // The `use` block closes the Realm instance after the add, and the !! fails the test at
        // once if the playlist is not there.
        Realm.getDefaultInstance().use { it.getPlaylistByName("My favorites")!!.addAllToPlaylist(videos) }
        main = Host.launchMain()
        // Selects the tab through the bottom navigation menu item, and Host.idle lets the fragment
        // attach before it is looked up.
        main.findViewById<BottomNavigationView>(R.id.navigation).menu.performIdentifierAction(R.id.navigation_playlist, 0)
        Host.idle()
        // first throws if no PlaylistFragment is attached, so a failed tab switch stops the test
        // here.
        tab = main.supportFragmentManager.fragments.first { it is PlaylistFragment }
        return tab.requireView().findViewById(R.id.list_playlist)
    }

    private fun rows(list: RecyclerView): List<View> {
        // Until it is measured and laid out, the RecyclerView has no child rows; an exact
        // 1080x4000 size leaves room for the few rows these tests create.
        list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(4000, MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        // Finishes pending item animations so rows that were just removed are not still counted as
        // children.
        list.itemAnimator?.endAnimations()
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    /**
     * Returns the text of the view with this id in each row, in screen order; a row without that
     * id makes the call throw.
     */
    private fun texts(list: RecyclerView, id: Int) = rows(list).map { it.findViewById<TextView>(id).text.toString() }

    /**
     * With the default NO_ID the view itself is clicked, otherwise its child with that id.
     */
    private fun click(view: View, id: Int = View.NO_ID) {
        (if (id == View.NO_ID) view else view.findViewById(id)).performClick()
        Host.idle()
    }

    /**
     * Dialogs are found by a tag equal to their class name, in the given fragment's child manager
     * or otherwise the activity's; the cast throws if no fragment has that tag.
     */
    private fun dialog(fragment: Fragment?, type: Class<*>) =
        (fragment?.childFragmentManager ?: main.supportFragmentManager).findFragmentByTag(type.name) as DialogFragment

    /**
     * The create and rename dialogs share the edt_rename and tv_rename ids, so one helper types
     * and confirms a name in either; a rejected name leaves the dialog open, which lets the tests
     * submit again to the same instance.
     */
    private fun submit(dialog: DialogFragment, name: String) {
        dialog.requireView().findViewById<EditText>(R.id.edt_rename).setText(name)
        click(dialog.requireView(), R.id.tv_rename)
    }

    /**
     * Reads Realm directly rather than the UI, and returns null when no playlist has that name.
     */
    private fun videos(name: String) = Realm.getDefaultInstance().use { realm ->
        realm.getPlaylistByName(name)?.videoList?.map { it.title }
    }

    /**
     * Opens the row's more button, then taps the action inside the bottom sheet that tab hosts.
     */
    private fun sheet(list: RecyclerView, row: Int, action: Int) {
        click(rows(list)[row], R.id.more_item_playlist)
        click(dialog(tab, PlaylistBottomSheetDialogFragment::class.java).requireView(), action)
    }

    /**
     * Row 0 is "My favorites", so this opens the seeded playlist and returns the toolbar and video
     * list of its VideoFragment.
     */
    private fun openFavorites(list: RecyclerView): Pair<Toolbar, RecyclerView> {
        click(rows(list)[0])
        val view = main.supportFragmentManager.findFragmentByTag("VideoFragment")!!.requireView()
        return view.findViewById<Toolbar>(R.id.toolbar_fragment_video) to view.findViewById(R.id.list_video_fragment)
    }

    // The started player's intent and the titles it plays
    @Suppress("UNCHECKED_CAST", "DEPRECATION")
    private fun played(): Pair<Intent, List<String>> {
        // nextStartedActivity takes the intent off Robolectric's queue, so each started activity
        // is checked only once.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(PlayVideoActivity::class.java.name, intent.component!!.className)
        assertEquals("OFFLINE", intent.getStringExtra("TYPE"))
        // The videos arrive as a serialized VideoModel array inside the "bundle" extra, and the
        // titles keep the order in which they were sent.
        return intent to (intent.getBundleExtra("bundle")!!.getSerializable("video_list") as Array<VideoModel>).map { it.title }
    }

    /**
     * The popup is never tapped on screen, so the shadow's click listener is called directly with
     * the menu item found by id.
     */
    private fun popup(list: RecyclerView, row: Int, action: Int) {
        click(rows(list)[row], R.id.iv_more_video)
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(action))
        Host.idle()
    }

    @Test
    fun playlists() {
        val list = start()
        assertEquals(listOf("My favorites", "Downloaded"), texts(list, R.id.name_item_playlist))
        // The seed gives "My favorites" three videos and "Downloaded" none, which is shown as "0
        // video".
        assertEquals(listOf("3 videos", "0 video"), texts(list, R.id.count_item_playlist))
        main.findViewById<Toolbar>(R.id.toolbar_main).menu.performIdentifierAction(R.id.action_add_playlist, 0)
        Host.idle()
        val create = dialog(tab, CreatePlaylistDialog::class.java)
        // An empty name is rejected with the "Empty" toast, and the same dialog is then reused for
        // the next tries.
        submit(create, "")
        assertEquals("Empty", toast)
        submit(create, "Downloaded")
        assertEquals("Playlist Downloaded already exists", toast)
        submit(create, "Trip")
        assertEquals(listOf("My favorites", "Downloaded", "Trip"), texts(list, R.id.name_item_playlist))

        // Row 2 is the new "Trip" playlist, and the rename dialog opens with its current name
        // filled in.
        sheet(list, 2, R.id.rename_bottomsheet_playlist)
        val rename = dialog(tab, RenameDialog::class.java)
        assertEquals("Trip", rename.requireView().findViewById<EditText>(R.id.edt_rename).text.toString())
        submit(rename, "")
        assertEquals("Empty", toast)
        submit(rename, "My favorites")
        assertEquals("Playlist My favorites already exists", toast)
        submit(rename, "Road")
        assertEquals(listOf("My favorites", "Downloaded", "Road"), texts(list, R.id.name_item_playlist))

        // Deleting through the bottom sheet removes the row from the list.
        sheet(list, 2, R.id.delete_bottomsheet_playlist)
        assertEquals(listOf("My favorites", "Downloaded"), texts(list, R.id.name_item_playlist))

        // Shuffle all on row 0 sets isShuffle, but the titles are still sent in the playlist's
        // stored order b, c, a.
        sheet(list, 0, R.id.shuffle_all_bottomsheet_playlist)
        val (intent, titles) = played()
        assertTrue(intent.getBooleanExtra("isShuffle", false))
        assertEquals(listOf("b", "c", "a"), titles)
    }

    @Test
    fun unmanagedPlaylistChangesItsOwnFields() {
        // The playlist is created and changed without being written to a Realm, and add, addAll
        // and rename still change its own fields.
        val playlist = RealmPlaylist.create("x")
        playlist.addToPlaylist(RealmVideo.create("a", "/a.mp4", 0))
        playlist.addAllToPlaylist(listOf(RealmVideo.create("b", "/b.mp4", 0)))
        playlist.rename("y")
        assertEquals("y" to listOf("a", "b"), playlist.name to playlist.videoList.map { it.title })
    }

    @Test
    fun dialogsRebuiltBySystemClose() {
        val list = start()
        // One dialog is left open in the Playlist tab's manager and a properties dialog in the
        // activity's, so the recreation starts with dialogs in two managers.
        sheet(list, 0, R.id.rename_bottomsheet_playlist)
        val (_, videos) = openFavorites(list)
        popup(videos, 0, R.id.action_properties)
        // recreate builds a new activity instance, which replaces main for the checks below.
        main = Host.mainController.recreate().get()
        Host.idle()
        // Collects top-level fragments and their direct children, because the dialogs can sit in
        // either manager.
        val fragments = main.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
        // No dialog fragment may survive recreation, while the VideoFragment comes back with its
        // title.
        assertEquals(listOf<Fragment>(), fragments.filterIsInstance<DialogFragment>())
        assertEquals("My favorites", main.supportFragmentManager.findFragmentByTag("VideoFragment")!!.requireView().findViewById<Toolbar>(R.id.toolbar_fragment_video).title)
    }

    @Test
    fun playlistVideos() {
        val (toolbar, list) = openFavorites(start())
        assertEquals("My favorites", toolbar.title)
        assertEquals(listOf("b", "c", "a"), texts(list, R.id.name_video))
        // Duration 3000 ms of "b" is shown as 00:00:03.
        assertEquals("00:00:03", texts(list, R.id.tv_duration)[0])
        // Each sort item is applied in turn, and the names are joined into one string to compare
        // with the orders derived from the seeded names, durations and sizes; descending is the
        // reverse of ascending.
        mapOf(
            R.id.action_sort_name_asc to "abc", R.id.action_sort_name_desc to "cba",
            R.id.action_sort_duration_asc to "cab", R.id.action_sort_duration_desc to "bac",
            R.id.action_sort_size_desc to "bca", R.id.action_sort_size_asc to "acb"
        ).forEach { (item, order) ->
            toolbar.menu.performIdentifierAction(item, 0)
            assertEquals(order, texts(list, R.id.name_video).joinToString(""))
        }
        // The last sort applied was size ascending, giving a, c, b, so row 1 is "c"; the player
        // receives position 1 and the whole list in the order shown.
        click(rows(list)[1])
        val (intent, titles) = played()
        assertEquals(1, intent.getIntExtra("position_video", -1))
        assertEquals(listOf("a", "c", "b"), titles)

        val search = toolbar.menu.findItem(R.id.action_search_video).actionView as SearchView
        // Query "A" matches only "a", so the search ignores case.
        search.setQuery("A", false)
        assertEquals(listOf("a"), texts(list, R.id.name_video))
        search.setQuery("", false)
        assertEquals(3, rows(list).size)

        // Grid mode uses a GridLayoutManager with rows that have no duration view; full-title mode
        // goes back to a linear layout without thumbnails; list mode shows both.
        toolbar.menu.performIdentifierAction(R.id.action_view_grid, 0)
        assertTrue(list.layoutManager is GridLayoutManager)
        assertNull(rows(list)[0].findViewById(R.id.img_duration))
        toolbar.menu.performIdentifierAction(R.id.action_view_full_title, 0)
        assertFalse(list.layoutManager is GridLayoutManager)
        assertNull(rows(list)[0].findViewById(R.id.iv_thumbnail_video))
        toolbar.menu.performIdentifierAction(R.id.action_view_list, 0)
        assertTrue(rows(list)[0].findViewById<View>(R.id.iv_thumbnail_video) != null && rows(list)[0].findViewById<View>(R.id.img_duration) != null)

        // Back pops the VideoFragment off the activity's manager.
        main.onBackPressed()
        Host.idle()
        assertNull(main.supportFragmentManager.findFragmentByTag("VideoFragment"))
    }

    @Test
    fun videoActions() {
        val (_, list) = openFavorites(start())
        // Row 0 is "b"; the add dialog has no parent fragment, and its list starts with "New
        // playlist", so row 2 is "Downloaded".
        popup(list, 0, R.id.action_add_to_playlist)
        val add = dialog(null, AddPlaylistDialog::class.java).requireView().findViewById<RecyclerView>(R.id.rv_add_playlist)
        assertEquals(listOf("New playlist", "My favorites", "Downloaded"), texts(add, R.id.name_add_playlist))
        click(rows(add)[2])
        assertEquals(listOf("b"), videos("Downloaded"))
        assertEquals("Added 1 video to Downloaded playlist", toast)
        // For row 1 ("c"), choosing "New playlist" opens CreatePlaylistDialog, and the playlist it
        // creates receives the video.
        popup(list, 1, R.id.action_add_to_playlist)
        click(rows(dialog(null, AddPlaylistDialog::class.java).requireView().findViewById(R.id.rv_add_playlist))[0])
        submit(dialog(null, CreatePlaylistDialog::class.java), "Trip")
        assertEquals(listOf("c"), videos("Trip"))

        // Removing from the playlist updates both the shown list and Realm, while the file stays
        // in "Trip".
        popup(list, 0, R.id.action_remove_from_playlist)
        assertEquals(listOf("c", "a"), texts(list, R.id.name_video))
        assertEquals(listOf("c", "a"), videos("My favorites"))

        // Properties for "c": name without extension, the storage directory as location, the
        // extension as format, 200 bytes as "200 B" and 1000 ms as "00:00:01".
        popup(list, 0, R.id.action_properties)
        val properties = dialog(null, PropertiesDialog::class.java).requireView()
        assertEquals(listOf("c", storage.path, "mp4", "200 B", "00:00:01"), listOf(
            R.id.tv_name_file_properties, R.id.tv_location_properties, R.id.tv_format_properties,
            R.id.tv_size_properties, R.id.tv_duration_properties
        ).map { properties.findViewById<TextView>(it).text.toString() })

        popup(list, 0, R.id.action_rename)
        val rename = dialog(null, RenameDialog::class.java)
        assertEquals("c", rename.requireView().findViewById<EditText>(R.id.edt_rename).text.toString())
        submit(rename, "")
        assertEquals("Empty", toast)
        // A name already used by another file is rejected with a toast.
        submit(rename, "a")
        assertEquals("a already exists", toast)
        // Renaming moves the file on disk and updates the title both in this list and in "Trip",
        // which holds the same video.
        submit(rename, "d")
        assertTrue(File(storage, "d.mp4").exists() && !File(storage, "c.mp4").exists())
        assertEquals(listOf("d", "a"), texts(list, R.id.name_video))
        assertEquals(listOf("d"), videos("Trip"))

        // Deleting removes the file and drops the video from every playlist that held it, here "My
        // favorites" and "Trip".
        popup(list, 0, R.id.action_delete)
        assertFalse(File(storage, "d.mp4").exists())
        assertEquals("d deleted", toast)
        assertEquals(listOf("a"), texts(list, R.id.name_video))
        assertEquals(listOf("a") to listOf<String>(), videos("My favorites") to videos("Trip"))
        // A video added through Realm outside the UI appears in the list after idle, so the list
        // follows database changes.
        Realm.getDefaultInstance().use { it.getPlaylistByName("My favorites")!!.addToPlaylist(RealmVideo.create("e", "/e.mp4", 0)) }
        Host.idle()
        assertEquals(listOf("a", "e"), texts(list, R.id.name_video))
    }
}
