/*
 * Exercises the online tab of the main screen against a local HTTP server that each test instance
 * starts. The server answers search queries with fixed hit JSON and serves an app list at
 * /apps.json. Tests point APIs.baseUrl at the server, switch the bottom navigation to the online
 * tab, type into the toolbar SearchView and poll with Host.waitFor until lists change. Downloads
 * go through Robolectric's shadow DownloadManager: the test marks requests finished, writes the
 * finished file and sends the completion broadcast itself, then reads the result from Realm. The
 * server counts search requests in an AtomicInteger, and stop shuts the server down after each
 * test.
 */
package com.android.apps

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.android.apps.content.VideoModel
import com.android.apps.realm.createVideoDownload
import com.android.apps.realm.findAllDownload
import com.android.apps.realm.getPlaylistByName
import com.android.apps.utils.API.apis.APIs
import com.android.apps.views.activities.main.MainActivity
import com.android.apps.views.activities.main.PlayVideoActivity
import com.android.apps.views.fragments.bottomsheet.VideoOnlBottomSheetDialogFragment
import com.android.apps.views.fragments.search.SearchFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.library.android.appwall.library.AppWall
import com.library.android.appwall.library.AppWallActivity
import com.sun.net.httpserver.HttpServer
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class OnlineTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Two entries are new and one is old. The app wall test installs b.installed, so a.new is the
     * only entry that is both new and not installed.
     */
    private val apps = """[{"packageId":"a.new","stars":4,"icon":"","isNew":true,"title":{"default":"A"},"description":{}},
        {"packageId":"b.installed","stars":4,"icon":"","isNew":true,"title":{"default":"B"},"description":{}},
        {"packageId":"c.old","stars":3,"icon":"","isNew":false,"title":{"default":"C"},"description":{}}]"""
    private val searches = AtomicInteger()
    /**
     * Port 0 lets the system choose a free port, and url reads the bound port back. Every path
     * reaches this single handler.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { ex ->
            val q = ex.requestURI.query.orEmpty().substringAfter("q=").substringBefore("&")
            // The app list request is excluded, so the count reflects only searches.
            if (ex.requestURI.path != "/apps.json") searches.incrementAndGet()
            val body = when (q) {
                "ocean" -> hits(hit(42, "ocean, sea", 75), hit(7, "ocean, wave", 5))
                "hello" -> hits(hit(9, "hello", 1))
                else -> if (ex.requestURI.path == "/apps.json") apps else hits()
            }.toByteArray()
            // For "fail" the server sends status 500 with an empty hits body.
            ex.sendResponseHeaders(if (q == "fail") 500 else 200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        start()
    }
    private val url = "http://127.0.0.1:${server.address.port}/"

    private fun hits(vararg hit: String) = """{"hits":[${hit.joinToString()}]}"""

    /**
     * Each hit carries four renditions, and the tests map their sizes back to qualities: large
     * 4000, medium 2000, small 1000, tiny 500. Each URL names the id and the rendition, for
     * example 42medium.mp4.
     */
    private fun hit(id: Int, tags: String, duration: Int) = """{"id":$id,"tags":"$tags","duration":$duration,"videos":{""" +
        listOf("large" to 4000, "medium" to 2000, "small" to 1000, "tiny" to 500)
            .joinToString { (k, size) -> """"$k":{"url":"http://127.0.0.1:1/$id$k.mp4","size":$size}""" } + "}}"

    @After
    fun stop() = server.stop(0)

    private fun online(): MainActivity {
        // Set before launch so the very first search already goes to the local server.
        APIs.baseUrl = url
        val main = Host.launchMain()
        main.findViewById<BottomNavigationView>(R.id.navigation).selectedItemId = R.id.navigation_online
        Host.idle()
        return main
    }

    private fun MainActivity.toolbar() = findViewById<Toolbar>(R.id.toolbar_main)

    private fun MainActivity.search(q: String) =
        (toolbar().menu.findItem(R.id.menu_video_search).actionView as SearchView).setQuery(q, false)

    private fun MainActivity.list(id: Int) = findViewById<RecyclerView>(id)

    /**
     * Lays the list out before the lookup so row i has a holder. The !! fails if the row lies
     * outside 1080 by 1920.
     */
    private fun RecyclerView.row(i: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun MainActivity.searchOcean(): RecyclerView {
        search("ocean")
        // The reply comes over a real socket, so the test polls instead of only idling the main
        // looper.
        assertTrue(Host.waitFor { list(R.id.list_video).adapter!!.itemCount == 2 })
        return list(R.id.list_video)
    }

    @Test
    fun searchListsHitsOrNoResultOrFailureAndEmptyShowsTags() {
        val main = online()
        // typed one letter at a time: one request once typing pauses
        "ocean".indices.forEach { main.search("ocean".substring(0, it + 1)) }
        val videos = main.list(R.id.list_video)
        assertTrue(Host.waitFor { videos.adapter!!.itemCount == 2 })
        // Five setQuery calls, one per prefix, yielded exactly one request.
        assertEquals(1, searches.get())
        assertEquals(View.VISIBLE, videos.visibility)
        assertEquals(View.GONE, main.list(R.id.tags_list).visibility)
        assertEquals("ocean, sea", videos.row(0).text(R.id.name_video))
        // A duration of 75 seconds renders as 00:01:15.
        assertEquals("00:01:15", videos.row(0).text(R.id.tv_duration))
        val noResult = main.findViewById<TextView>(R.id.no_result)
        main.search("nothing")
        assertTrue(Host.waitFor { noResult.visibility == View.VISIBLE && videos.adapter!!.itemCount == 0 })
        main.search("fail")
        assertTrue(Host.waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.load_fail) })
        // A failed search also hides the video list.
        assertEquals(View.GONE, videos.visibility)
        main.search("")
        assertTrue(Host.waitFor { main.list(R.id.tags_list).visibility == View.VISIBLE })
        // An empty query shows only the tag list: both the video list and the no-result text are
        // hidden.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), listOf(main.list(R.id.tags_list), videos, noResult).map { it.visibility })
        // Only q=hello returns a single hit, so this tag tap must have searched for "hello".
        main.list(R.id.tags_list).row(0).performClick()
        assertTrue(Host.waitFor { videos.visibility == View.VISIBLE && videos.adapter!!.itemCount == 1 })
        assertEquals("hello", videos.row(0).text(R.id.name_video))
    }

    @Test
    fun rowTapPlaysAllHitsOnline() {
        val main = online()
        // Tapping row 1 starts the player online at position 1 with both hits, each hit using its
        // medium URL.
        main.searchOcean().row(1).performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(PlayVideoActivity::class.java.name, intent.component!!.className)
        assertEquals("ONLINE", intent.getStringExtra("TYPE"))
        assertEquals(1, intent.getIntExtra("position_video", 0))
        val list = intent.getBundleExtra("bundle")!!.getSerializable("video_list") as Array<*>
        assertEquals(listOf("http://127.0.0.1:1/42medium.mp4", "http://127.0.0.1:1/7medium.mp4"), list.map { (it as VideoModel).uri })
    }

    @Test
    fun qualityPickNamesQueuesDownloadsAndCompletionMovesToDownloaded() {
        val main = online()
        val videos = main.searchOcean()
        val search = main.supportFragmentManager.fragments.first { it is SearchFragment }
        val manager = shadowOf(app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        val realm = Realm.getDefaultInstance()
        // The quality sheet belongs to SearchFragment's child manager, not the activity's.
        fun pick(row: Int, quality: Int) {
            videos.row(row).findViewById<View>(R.id.iv_more_video).performClick()
            Host.idle()
            val sheet = search.childFragmentManager.findFragmentByTag(VideoOnlBottomSheetDialogFragment::class.java.name)!!
            sheet.requireView().findViewById<View>(quality).performClick()
            Host.idle()
        }
        // Returns the destination of the newest request, found at index requestCount - 1.
        fun lastRequest() = shadowOf(manager.getRequest(manager.requestCount - 1L)).destination.path!!
        // Reads the title of the first pending download, marks the newest request successful,
        // writes an empty "<title>.mp4" beside its destination, then broadcasts completion. The
        // title is returned so callers can compare names.
        fun complete(): String {
            val title = realm.findAllDownload().first()!!.title!!
            shadowOf(manager.getRequest(manager.requestCount - 1L)).status = DownloadManager.STATUS_SUCCESSFUL
            File(File(lastRequest()).parentFile, "$title.mp4").apply { parentFile!!.mkdirs() }.writeText("")
            app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
            Host.idle()
            return title
        }
        val folder = "Download/" + app.getString(R.string.folder_downloaded)
        // Picks video 42 at 720, 1080, 480 and then 720 again. Every request targets 42.mp4 in the
        // Downloaded folder, whatever title it ends up with.
        val names = listOf(R.id.HD720_bottomsheet_online, R.id.HD1080_bottomsheet_online, R.id.HD480_bottomsheet_online, R.id.HD720_bottomsheet_online)
            .map { pick(0, it); assertTrue(lastRequest().endsWith("$folder/42.mp4")); complete() }
        // Each further quality of the same video gets a -1 or -2 suffix, and repeating 720 reuses
        // "42".
        assertEquals(listOf("42", "42-1", "42-2", "42"), names)
        val downloaded = realm.getPlaylistByName("Downloaded")!!.videoList
        // The size reveals the rendition: 720 is 2000 (medium), 1080 is 4000 (large), 480 is 1000
        // (small). The repeated 720 adds no fourth entry.
        assertEquals(listOf("42" to 2000, "42-1" to 4000, "42-2" to 1000), downloaded.map { it.title to it.size })
        assertTrue(downloaded.first()!!.uri!!.endsWith("$folder/42.mp4"))
        assertEquals(0, realm.findAllDownload().size)
        // two picks in a row: one request at a time, each completion lands its own video
        val requests = manager.requestCount
        pick(1, R.id.HD320_bottomsheet_online)
        pick(0, R.id.HD320_bottomsheet_online)
        // While the first pick is pending, the second pick queues no request of its own.
        assertEquals(requests + 1, manager.requestCount)
        assertEquals("7", complete())
        // Completing "7" lets the waiting pick for 42 enqueue its request.
        assertEquals(requests + 2, manager.requestCount)
        assertTrue(lastRequest().endsWith("$folder/42.mp4"))
        val second = complete()
        // Each completion stores the file named after its own title, and both HD320 picks map to
        // the tiny 500 rendition.
        assertEquals(listOf("7", second), downloaded.drop(3).map { File(it.uri!!).name.substringBefore(".") })
        assertEquals(listOf("7" to 500, second to 500), downloaded.drop(3).map { it.title to it.size })
    }

    @Test
    fun downloadsScreenListsProgressAndCloses() {
        Realm.getDefaultInstance().executeTransaction {
            // Seeded progress that is not zero, so the test can see the app overwrite it.
            it.createVideoDownload(5, "5", "http://127.0.0.1:1/5.mp4", 0, 10).apply { bytesCurrent = "1 kB"; bytesTotal = "2 kB"; progress = 50 }
        }
        val main = online()
        // the download manager reports 0 of 0 bytes (a size not known yet): progress 0
        val stored = { Realm.getDefaultInstance().use { it.findAllDownload().first()!!.run { listOf(bytesCurrent, bytesTotal, "$progress") } } }
        assertTrue(Host.waitFor { stored() == listOf("0 B", "0 B", "0") })
        val fm = main.supportFragmentManager
        // Finds the toolbar's navigation button as its ImageButton child.
        val navigationIcon = { v: View ->
            v.findViewById<Toolbar>(R.id.toolbar_fragment_download).run { (0 until childCount).map { getChildAt(it) } }
                .first { it is ImageButton }.performClick()
        }
        // Closes the screen once with the navigation icon and once with back. Each close removes
        // the fragment without finishing the activity.
        for (close in listOf(navigationIcon, { _: View -> main.onBackPressed() })) {
            main.toolbar().menu.performIdentifierAction(R.id.downloadFragment, 0)
            Host.idle()
            val view = fm.findFragmentByTag("DownloadFragment")!!.requireView()
            val row = view.findViewById<RecyclerView>(R.id.list_video_downloading).row(0)
            // The bytes_total text carries a leading slash.
            assertEquals(listOf("5", "0 B", "/0 B"), listOf(R.id.title_video, R.id.bytes_current, R.id.bytes_total).map { row.text(it) })
            assertEquals(0, row.findViewById<ProgressBar>(R.id.progress_download).progress)
            close(view)
            Host.idle()
            assertNull(fm.findFragmentByTag("DownloadFragment"))
        }
        assertTrue(!main.isFinishing)
        // a failed download ends the polling
        val manager = shadowOf(app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        shadowOf(manager.getRequest(manager.requestCount - 1L)).status = DownloadManager.STATUS_FAILED
        // Polls every thread's stack until no frame named saveProgress remains.
        assertTrue(Host.waitFor { Thread.getAllStackTraces().keys.none { t -> t.stackTrace.any { it.methodName == "saveProgress" } } })
    }

    @Test
    fun appWallCountsNewAppsLeavesInstalledOutAndOpensStore() {
        // Marks b.installed as installed so the wall must leave it out.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "b.installed"; applicationInfo = ApplicationInfo().apply { packageName = "b.installed" }
        })
        // Points the wall at the local app list before the main screen starts.
        AppWall.initialize("${url}apps.json", app)
        val main = online()
        val wall = main.toolbar().menu.findItem(R.id.appWall)
        // The count is 1: a.new is new and not installed, b.installed is installed, and c.old is
        // not new.
        assertTrue(Host.waitFor { wall.isVisible && wall.actionView!!.text(R.id.tv_number_new_item) == "1" })
        wall.actionView!!.performClick()
        val intent = shadowOf(app).nextStartedActivity
        val rows = Robolectric.buildActivity(AppWallActivity::class.java, intent).setup().get()
            .findViewById<RecyclerView>(com.library.android.appwall.library.R.id.list_app_wall)
        assertEquals(2, rows.adapter!!.itemCount)
        val title = com.library.android.appwall.library.R.id.text_title
        assertEquals(listOf("A", "C"), listOf(0, 1).map { rows.row(it).text(title) })
        // Both a row tap on A and the install button on C open the store page for that package.
        for ((id, view) in listOf("a.new" to rows.row(0), "c.old" to rows.row(1).findViewById<Button>(com.library.android.appwall.library.R.id.button_install))) {
            view.performClick()
            val store = shadowOf(app).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW to "market://details?id=$id", store.action to store.dataString)
        }
    }
}
