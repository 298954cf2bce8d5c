/*
 * Robolectric tests for the main activity shell: startup on the folder page, the flow when storage
 * permission is refused, bottom-navigation switching, and the order of back presses. Private
 * extensions on MainActivity find the pager, the toolbar and a list's item count, and tap clicks a
 * view and then idles. dialog takes the latest shown dialog as an AlertDialog, and press clicks
 * one of its buttons and then idles, so every assertion sees the state after that work has run.
 */
package com.android.apps

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.android.apps.realm.getAllPlaylist
import com.android.apps.views.activities.main.MainActivity
import com.android.apps.views.application.MainApplication
import com.google.android.material.bottomnavigation.BottomNavigationView
import io.realm.Realm
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.security.Permission

@RunWith(RobolectricTestRunner::class)
class ShellTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun MainActivity.pager() = findViewById<ViewPager>(R.id.viewpager_main)
    private fun MainActivity.toolbar() = findViewById<Toolbar>(R.id.toolbar_main)
    /**
     * Returns null when the list has no adapter yet.
     */
    private fun MainActivity.rows(id: Int) = findViewById<RecyclerView>(id).adapter?.itemCount
    private fun MainActivity.tap(id: Int) = findViewById<View>(id).performClick().also { Host.idle() }

    /**
     * The cast throws if the latest dialog is not an AlertDialog.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun AlertDialog.press(which: Int) = getButton(which).performClick().also { Host.idle() }

    @Test
    fun startOpensMainActivityOnFolderPage() {
        Host.useStorage()
        val main = Host.launchMain()
        assertTrue(app is MainApplication)
        // After launch exactly these two playlists exist, in this order.
        assertEquals(listOf("My favorites", "Downloaded"), Realm.getDefaultInstance().getAllPlaylist().map { it.name })
        assertEquals(0, main.pager().currentItem)
        assertEquals("Folder", main.toolbar().title)
        assertEquals(2, main.rows(R.id.list_folder))
    }

    @Test
    fun refusedPermissionAsksToConfirm() {
        Host.useStorage()
        val main = Host.launchMain(grant = false)
        assertEquals("Permission required", dialog().findViewById<TextView>(R.id.alertTitle)!!.text)
        // While permission is refused the pager gets no adapter, so no page is built.
        assertNull(main.pager().adapter)

        dialog().press(DialogInterface.BUTTON_POSITIVE)
        // The positive button starts the app-details settings screen for a result.
        val settings = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        // in this task, or its result would come back at once
        assertEquals(0, settings.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
        assertEquals("package:" + app.packageName, settings.dataString)
        assertEquals("no1.video.player", app.packageName)
        // The permission is granted before the result is delivered, so the activity carries on
        // with startup and fills the folder page.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE)
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null)
        Host.idle()
        assertEquals("Folder", main.toolbar().title)
        assertEquals(2, main.rows(R.id.list_folder))

        // With the permission denied and a rationale due, the result callback shows the dialog
        // again, and this time the positive button requests the permission directly.
        shadowOf(app).denyPermissions(READ_EXTERNAL_STORAGE)
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(READ_EXTERNAL_STORAGE, true)
        main.onRequestPermissionsResult(1, arrayOf(), intArrayOf())
        dialog().press(DialogInterface.BUTTON_POSITIVE)
        assertEquals(listOf(READ_EXTERNAL_STORAGE), shadowOf(main).lastRequestedPermission.requestedPermissions.toList())

        // Cancel ends the process: a security manager turns exitProcess into an exception
        main.onRequestPermissionsResult(1, arrayOf(), intArrayOf())
        System.setSecurityManager(object : SecurityManager() {
            // checkPermission does nothing, so installing and later removing this manager is
            // allowed.
            override fun checkPermission(perm: Permission) {}
            // Throwing from checkExit stops exitProcess from ending the test JVM and carries the
            // exit status in the message.
            override fun checkExit(status: Int) = throw SecurityException("exit $status")
        })
        try {
            dialog().press(DialogInterface.BUTTON_NEGATIVE)
            fail("Cancel did not exit")
        } catch (e: SecurityException) {
            assertEquals("exit 0", e.message)
        } finally {
            // The manager is removed in finally, so later tests run without it.
            System.setSecurityManager(null)
        }
        // The activity is already finishing when the exit is attempted.
        assertTrue(main.isFinishing)
    }

    @Test
    fun bottomNavigationSwitchesPageTitleAndMenu() {
        Host.useStorage()
        val main = Host.launchMain()
        val tabs = main.findViewById<BottomNavigationView>(R.id.navigation).menu
        // Playlist is pager page 2 and Online is page 1, and each tab swaps the title and the
        // toolbar menu items.
        main.tap(R.id.navigation_playlist)
        assertEquals(2, main.pager().currentItem)
        assertEquals("Playlist", main.toolbar().title)
        assertNotNull(main.toolbar().menu.findItem(R.id.action_add_playlist))
        assertTrue(tabs.findItem(R.id.navigation_playlist).isChecked)

        main.tap(R.id.navigation_online)
        assertEquals(1, main.pager().currentItem)
        assertEquals("Online", main.toolbar().title)
        assertNotNull(main.toolbar().menu.findItem(R.id.downloadFragment))
        assertNull(main.toolbar().menu.findItem(R.id.action_add_playlist))
        assertTrue(tabs.findItem(R.id.navigation_online).isChecked)
    }

    @Test
    fun backMovesUpClosesDownloadsThenNeedsTwoPresses() {
        Host.useStorage()
        val main = Host.launchMain()
        // Tapping the first folder opens one level down, which adds a second breadcrumb.
        main.findViewById<RecyclerView>(R.id.list_folder).getChildAt(0).performClick()
        Host.idle()
        assertEquals(2, main.rows(R.id.mBreadcrumb))
        // The first back moves up one folder level with no exit toast.
        main.onBackPressed()
        assertEquals(1, main.rows(R.id.mBreadcrumb))
        assertEquals(2, main.rows(R.id.list_folder))
        assertNull(ShadowToast.getTextOfLatestToast())

        main.tap(R.id.navigation_online)
        main.toolbar().menu.performIdentifierAction(R.id.downloadFragment, 0)
        Host.idle()
        assertNotNull(main.supportFragmentManager.findFragmentByTag("DownloadFragment"))
        // Back closes the open DownloadFragment before anything else.
        main.onBackPressed()
        Host.idle()
        assertNull(main.supportFragmentManager.findFragmentByTag("DownloadFragment"))
        assertNull(ShadowToast.getTextOfLatestToast())

        // At the top level the first back only warns with a toast, and the second finishes the
        // activity.
        main.onBackPressed()
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
