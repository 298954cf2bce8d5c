/*
 * Drives the folder browser on the main screen under Robolectric, using the storage tree returned
 * by Host.useStorage, and reads back what the folder list, the breadcrumb bar and started intents
 * show. The private helpers lay out a RecyclerView so every row has a view, index rows by their
 * name text, and turn each row into a "name properties" string. Assertions can then compare plain
 * strings in name order. Each test taps rows, more buttons or crumbs, calls Host.idle after each
 * tap, and then checks the next started PlayVideoActivity intent or the playlists stored in Realm.
 */
package com.android.apps

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.android.apps.content.VideoModel
import com.android.apps.extensions.FileManager
import com.android.apps.extensions.checkVideoExtension
import com.android.apps.realm.getPlaylistByName
import com.android.apps.views.activities.main.PlayVideoActivity
import com.android.apps.views.fragments.bottomsheet.FolderBottomSheetDialogFragment
import com.android.apps.views.fragments.dialogfragment.AddPlaylistDialog
import com.android.apps.views.fragments.dialogfragment.CreatePlaylistDialog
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
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Stack

@RunWith(RobolectricTestRunner::class)
class FolderTest {

    /**
     * Idles first, then lays the list out at a fixed 1080 by 1920 so each row gets a view holder.
     * The !! throws if a row falls outside that area.
     */
    private fun rowsOf(list: RecyclerView): List<View> {
        Host.idle()
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    /**
     * A sorted map orders rows by String order, not adapter order, so capitals sort first and
     * "Holiday" comes before "clip.mp4". If two rows share a name, only the last one is kept.
     */
    private fun rows(main: AppCompatActivity) =
        rowsOf(main.findViewById(R.id.list_folder)).associateBy { text(it, R.id.name_folder) }.toSortedMap()

    private fun shown(main: AppCompatActivity) = rows(main).map { (name, row) -> "$name ${text(row, R.id.properties)}" }

    private fun crumbs(main: AppCompatActivity) = rowsOf(main.findViewById(R.id.mBreadcrumb)).map { text(it, R.id.title_folder) }

    private fun click(view: View) {
        view.performClick()
        Host.idle()
    }

    /**
     * Pops the next intent recorded as started by the shadowed application, so each tap's intent
     * is read once.
     */
    private fun started(): Intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /**
     * The player intent carries its queue as a VideoModel array under "video_list" inside the
     * "bundle" extra. The cast is not checked.
     */
    @Suppress("UNCHECKED_CAST")
    private fun videos(intent: Intent) = intent.getBundleExtra("bundle")!!.getSerializable("video_list") as Array<VideoModel>

    @Test
    fun browseOpensFoldersAndMovesBack() {
        val storage = Host.useStorage()
        // A fixed modification time makes the formatted text asserted on the Movies row
        // independent of when the test runs.
        File(storage, "Movies").setLastModified(1584273600000)
        val main = Host.launchMain()
        assertEquals(listOf("Movies 2 items", "Music 0 item"), shown(main))
        assertEquals("15 Mar, 2020", text(rows(main).getValue("Movies"), R.id.lastModified))
        click(rows(main).getValue("Movies"))
        assertEquals(listOf("Holiday 2 items", "clip.mp4 2.0 KB"), shown(main))
        // File rows hide their more button, while the more button on the Holiday folder row opens
        // the folder sheet in a later test.
        assertEquals(View.GONE, rows(main).getValue("clip.mp4").findViewById<View>(R.id.item_folder_more).visibility)
        click(rows(main).getValue("Holiday"))
        assertEquals(listOf("beach.mp4 2.0 KB", "sea.mkv 2.0 KB"), shown(main))
        assertEquals(listOf("Phone Storage", "Movies", "Holiday"), crumbs(main))

        // Back climbs one level and drops the last crumb instead of leaving the screen.
        main.onBackPressed()
        assertEquals(listOf("Holiday 2 items", "clip.mp4 2.0 KB"), shown(main))
        assertEquals(listOf("Phone Storage", "Movies"), crumbs(main))
        click(rows(main).getValue("Holiday"))
        // Tapping the first crumb jumps from Holiday straight to the root and removes both deeper
        // crumbs.
        click(rowsOf(main.findViewById(R.id.mBreadcrumb))[0])
        assertEquals(listOf("Movies 2 items", "Music 0 item"), shown(main))
        assertEquals(listOf("Phone Storage"), crumbs(main))

        // At the root, back keeps the listing, shows the press-again toast and leaves the activity
        // running.
        main.onBackPressed()
        assertEquals(listOf("Movies 2 items", "Music 0 item"), shown(main))
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
    }

    @Test
    fun fileTapPlaysThatFile() {
        val storage = Host.useStorage()
        val main = Host.launchMain()
        click(rows(main).getValue("Movies"))
        // Two rounds show that tapping the same file again starts a new intent holding only that
        // file at position 0, not the whole folder.
        repeat(2) {
            click(rows(main).getValue("clip.mp4"))
            val intent = started()
            assertEquals(PlayVideoActivity::class.java.name, intent.component!!.className)
            assertEquals("OFFLINE", intent.getStringExtra("TYPE"))
            assertEquals(0, intent.getIntExtra("position_video", -1))
            assertEquals(listOf(VideoModel("clip", File(storage, "Movies/clip.mp4").absolutePath, 60000)), videos(intent).toList())
        }
    }

    @Test
    fun folderSheetShufflesAndAddsAllToPlaylists() {
        val storage = Host.useStorage()
        val main = Host.launchMain()
        click(rows(main).getValue("Movies"))
        // The sheet is looked up by its class-name tag on every call, because every call reopens
        // it from the Holiday row.
        fun sheet(action: Int) {
            click(rows(main).getValue("Holiday").findViewById(R.id.item_folder_more))
            val sheet = main.supportFragmentManager.findFragmentByTag(FolderBottomSheetDialogFragment::class.java.name) as DialogFragment
            click(sheet.requireView().findViewById(action))
        }
        fun dialogRow(tag: String, i: Int) {
            val dialog = main.supportFragmentManager.findFragmentByTag(tag) as DialogFragment
            click(rowsOf(dialog.requireView().findViewById(R.id.rv_add_playlist))[i])
        }
        // Expected entries: the title is the file name before its first dot, and the duration is
        // 60000, as the assertions expect.
        val holiday = listOf("beach.mp4", "sea.mkv").map { VideoModel(it.substringBefore("."), File(storage, "Movies/Holiday/$it").absolutePath, 60000) }

        sheet(R.id.shuffle_all_bottomsheet_folder)
        val intent = started()
        assertEquals(PlayVideoActivity::class.java.name, intent.component!!.className)
        assertEquals("OFFLINE", intent.getStringExtra("TYPE"))
        assertTrue(intent.getBooleanExtra("isShuffle", false))
        assertEquals(holiday, videos(intent).sortedBy { it.title })
        // Shuffle only promises a start index inside the two-item queue.
        assertTrue(intent.getIntExtra("position_video", -1) in 0..1)

        val realm = Realm.getDefaultInstance()
        // Sorting makes the comparison ignore insertion order. The beach, sea order of holiday
        // already matches it.
        fun uris(name: String) = realm.getPlaylistByName(name)!!.videoList.mapNotNull { it.uri }.sorted()
        sheet(R.id.add_all_to_playlist_bottomsheet_folder)
        // Row 1 is the existing "My favorites" playlist, which receives both Holiday videos.
        dialogRow(AddPlaylistDialog::class.java.name, 1)
        assertEquals(holiday.map { it.uri }, uris("My favorites"))

        sheet(R.id.add_all_to_playlist_bottomsheet_folder)
        // Row 0 opens the create dialog instead. Naming the playlist "Trip" and confirming creates
        // it with both videos.
        dialogRow(AddPlaylistDialog::class.java.name, 0)
        val create = main.supportFragmentManager.findFragmentByTag(CreatePlaylistDialog::class.java.name) as DialogFragment
        create.requireView().findViewById<EditText>(R.id.edt_rename).setText("Trip")
        click(create.requireView().findViewById(R.id.tv_rename))
        assertEquals(holiday.map { it.uri }, uris("Trip"))
        realm.close()
    }

    @Test
    fun folderSheetRebuiltBySystemCloses() {
        Host.useStorage()
        val main = Host.launchMain()
        click(rows(main).getValue("Movies"))
        click(rows(main).getValue("Holiday").findViewById(R.id.item_folder_more))
        // After recreate, the folder sheet is gone and the listing is back at the root, not inside
        // Movies.
        val rebuilt = Host.mainController.recreate().get()
        Host.idle()
        assertNull(rebuilt.supportFragmentManager.findFragmentByTag(FolderBottomSheetDialogFragment::class.java.name))
        assertEquals(listOf("Movies 2 items", "Music 0 item"), shown(rebuilt))
    }

    @Test
    fun extensionRules() {
        val files = FileManager.getInstance(Stack())
        // The extension runs from the last dot and keeps both the dot and the letter case. A path
        // whose name has no dot gives null.
        assertEquals(".MP4", files.getExtension("/a/b.c.MP4"))
        assertNull(files.getExtension("/a/clip"))
        // The check is case-sensitive and needs a dot: "a.MP4" and a bare "mp4" fail.
        assertEquals(listOf(true, true, false, false, false), listOf("a.mp4", "b.c.webm", "a.MP4", "a.txt", "mp4").map { files.checkVideoExtension(it) })
    }
}
