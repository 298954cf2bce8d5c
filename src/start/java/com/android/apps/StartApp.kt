package com.android.apps

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaMetadataRetriever
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.android.apps.utils.API.apis.APIs
import com.android.apps.views.activities.main.MainActivity
import com.android.apps.views.activities.main.SplashActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.library.android.appwall.library.AppWall
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.io.File
import java.nio.ByteBuffer
import java.nio.file.Files
import java.nio.file.Paths

/**
 * The start: plays the host's part (the stub server, the phone's storage, the permission dialog)
 * and lets Robolectric run the app from SplashActivity to MainActivity, then prints what the
 * screen shows: the Folder page, an Online search (-Dsearch, "ocean" by default) against the stub
 * server with the app wall's count, and the Playlist page; it writes
 * target/screenshots/main_activity.png of the Folder page.
 *
 *     mvn -B test -Dtest=StartApp [-Dstorage=/a/folder/to/show/as/phone/storage] [-Dsearch=words]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        // Native graphics caches java.nio classes on first buffer use; done on a Glide worker
        // thread that lookup can fail and abort the JVM, so use a buffer once here first.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4))
        val storage = Host.useStorage(System.getProperty("storage")?.takeIf { it.isNotEmpty() }?.let { File(it) })
        Host.startServer()
        val main = Host.launchMain()
        val toolbar = main.findViewById<Toolbar>(R.id.toolbar_main)
        val tabs = main.findViewById<BottomNavigationView>(R.id.navigation).menu
        println("Screen: ${main.javaClass.simpleName}, toolbar title: ${toolbar.title}")
        println("Tabs: " + (0 until tabs.size()).joinToString(" | ") { tabs.getItem(it).title })
        println("Phone storage: $storage")
        val rows = main.findViewById<RecyclerView>(R.id.list_folder)
        for (i in 0 until rows.childCount) {
            val row = rows.getChildAt(i)
            println("  " + listOf(R.id.name_folder, R.id.properties, R.id.lastModified)
                .joinToString("   ") { row.findViewById<TextView>(it).text })
        }
        val query = System.getProperty("search")?.takeIf { it.isNotEmpty() } ?: "ocean"
        main.findViewById<View>(R.id.navigation_online).performClick()
        (toolbar.menu.findItem(R.id.menu_video_search).actionView as SearchView).setQuery(query, true)
        val hits = main.findViewById<RecyclerView>(R.id.list_video)
        val wall = toolbar.menu.findItem(R.id.appWall)
        Host.waitFor { hits.adapter!!.itemCount > 0 && wall.isVisible }
        println("Online, search \"$query\": ${hits.adapter!!.itemCount} hits")
        for (i in 0 until hits.childCount) {
            val row = hits.getChildAt(i)
            println("  ${row.findViewById<TextView>(R.id.name_video).text}   ${row.findViewById<TextView>(R.id.tv_duration).text}")
        }
        println("App wall: ${if (wall.isVisible) "shown" else "hidden"}, new apps: " +
            wall.actionView.findViewById<TextView>(R.id.tv_number_new_item).text)
        main.findViewById<View>(R.id.navigation_playlist).performClick()
        Host.idle()
        println("${toolbar.title}:")
        val playlists = main.findViewById<RecyclerView>(R.id.list_playlist)
        // The pager's page change animates, so the rows are laid out a little later
        Host.waitFor { playlists.childCount == playlists.adapter!!.itemCount }
        for (i in 0 until playlists.childCount) {
            val row = playlists.getChildAt(i)
            println("  ${row.findViewById<TextView>(R.id.name_item_playlist).text}   ${row.findViewById<TextView>(R.id.count_item_playlist).text}")
        }
        main.findViewById<View>(R.id.navigation_folder).performClick()
        Host.idle()
        val decor = main.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val png = File(File(System.getProperty("screenshot.dir", "target/screenshots")).apply { mkdirs() }, "main_activity.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $png")
    }
}

/**
 * The host's part, shared with the tests.
 */
object Host {
    private var server: Process? = null
    private var serverUrl = ""

    /** The last launched MainActivity's controller (a rotation is its configurationChange). */
    lateinit var mainController: ActivityController<MainActivity>

    /**
     * Starts stubs/server/server.py once on a free port, points APIs and AppWall at it and returns
     * its url.
     */
    fun startServer(): String {
        if (server == null) {
            val process = ProcessBuilder("python3", "stubs/server/server.py", "0").redirectErrorStream(true).start()
            serverUrl = process.inputStream.bufferedReader().readLine().substringAfter("listening on ").trim()
            Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
            server = process
        }
        APIs.baseUrl = "$serverUrl/"
        AppWall.initialize("$serverUrl/apps.json", RuntimeEnvironment.getApplication())
        return serverUrl
    }

    /**
     * The phone's storage at /tmp/<new folder>/0, as deep as /storage/emulated/0: a sample folder
     * tree, or a link to the given folder. The host decodes every video as one minute long.
     */
    fun useStorage(folder: File? = null): File {
        val root = Files.createTempDirectory(Paths.get("/tmp"), "storage").resolve("0")
        if (folder != null) {
            Files.createSymbolicLink(root, folder.absoluteFile.toPath())
        } else {
            Files.createDirectories(root.resolve("Movies/Holiday"))
            Files.createDirectories(root.resolve("Music"))
            listOf("Movies/clip.mp4", "Movies/Holiday/beach.mp4", "Movies/Holiday/sea.mkv", "Movies/notes.txt")
                .forEach { Files.write(root.resolve(it), ByteArray(2048)) }
        }
        ShadowEnvironment.setExternalStorageDirectory(root)
        root.toFile().walk().filter { it.isFile }.forEach {
            ShadowMediaMetadataRetriever.addMetadata(it.absolutePath, MediaMetadataRetriever.METADATA_KEY_DURATION, "60000")
        }
        return root.toFile()
    }

    /**
     * Launches SplashActivity, follows it to MainActivity and answers the storage permission
     * dialog.
     */
    fun launchMain(grant: Boolean = true): MainActivity {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        idle()
        val next = shadowOf(app).nextStartedActivity
        mainController = Robolectric.buildActivity(MainActivity::class.java, next).setup()
        val main = mainController.get()
        val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if (grant) shadowOf(app).grantPermissions(*permissions)
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        main.onRequestPermissionsResult(1, permissions, intArrayOf(result, result))
        idle()
        return main
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Runs the main looper until the condition holds (for answers that come from other threads).
     */
    fun waitFor(condition: () -> Boolean): Boolean {
        repeat(100) {
            idle()
            if (condition()) return true
            Thread.sleep(50)
        }
        return false
    }
}
