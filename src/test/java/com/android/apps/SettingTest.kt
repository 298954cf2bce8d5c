/*
 * Opens the Settings tab and reads each preference row's title and summary, then checks the intent
 * that the Rate row starts. After a landscape configuration change, it checks that the same
 * activity instance remains and that its toolbar share action still sends the app's share text.
 */
package com.android.apps

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingTest {

    @Test
    fun settingTabRatesAndShares() {
        Host.useStorage()
        val main = Host.launchMain()
        main.findViewById<View>(R.id.navigation_setting).performClick()
        Host.idle()
        val prefs = main.findViewById<View>(R.id.fragment_setting).findViewById<RecyclerView>(R.id.recycler_view)
        // measure(0, 0) is unspecified in both directions, and the layout to 360x640 then creates
        // the preference rows as child views.
        prefs.measure(0, 0)
        prefs.layout(0, 0, 360, 640)
        val rows = (0 until prefs.childCount).map { prefs.getChildAt(it) }
        val texts = rows.map { row ->
            listOf(android.R.id.title, android.R.id.summary).map { row.findViewById<TextView>(it).text.toString() }
        }
        // Rate has an empty summary, and Version shows "1.0.0".
        assertEquals(listOf(listOf("Rate", ""), listOf("Version", "1.0.0")), texts)

        val app = RuntimeEnvironment.getApplication()
        rows[0].performClick()
        // Clicking the Rate row starts an ACTION_VIEW intent for the app's store page.
        val store = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=no1.video.player", store.dataString)

        // turning the phone keeps the activity and its toolbar's wiring
        RuntimeEnvironment.setQualifiers("+land")
        Host.mainController.configurationChange()
        assertSame(main, Host.mainController.get())
        // The share action is invoked after the change, showing that the existing toolbar menu
        // still starts ACTION_SEND with the text and link.
        main.findViewById<Toolbar>(R.id.toolbar_main).menu.performIdentifierAction(R.id.action_share, 0)
        val share = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals(
            "Hey, download this app!\nhttps://play.google.com/store/apps/details?id=no1.video.player",
            share.getStringExtra(Intent.EXTRA_TEXT)
        )
    }
}
