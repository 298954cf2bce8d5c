/*
 * Robolectric tests for the app's standalone helpers, each run on its own inputs, with no activity
 * except in the fragment test. The tests assert the edge rules the helpers follow: what happens
 * before setup, on a wrong type, on null or missing entries, and on unmatched input. The time zone
 * and locale tests change a global default and put it back in a finally block, so later tests are
 * not affected.
 */
package com.android.apps

import android.os.Bundle
import android.os.Environment
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.android.apps.components.recyclerview.adapter.BreadCrumbAdapter
import com.android.apps.extensions.ByteCountSI
import com.android.apps.extensions.formatDateTime
import com.android.apps.extensions.formatTime
import com.android.apps.extensions.getAbsolutePathFile
import com.android.apps.extensions.iterator
import com.android.apps.utils.bundle.get
import com.android.apps.utils.bundle.init
import com.android.apps.utils.fragment.get
import com.android.apps.utils.fragment.pop
import com.android.apps.utils.fragment.push
import com.android.apps.utils.notification.NotificationCenter
import com.android.apps.utils.prefs.Preferences
import com.android.apps.utils.prefs.get
import com.android.apps.utils.prefs.prefsDefault
import com.android.apps.utils.prefs.put
import com.android.apps.utils.prefs.remove
import com.library.android.appwall.library.model.App
import org.json.JSONArray
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class SharedCodeTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun notificationCenterDeliversByKeyFromTheFirstAdd() {
        val center = NotificationCenter()
        val got = mutableListOf<String>()
        // A notify sent before any listener is added for that key is dropped and is not replayed
        // to later listeners.
        center.notify(1, "dropped")
        center.add<String>(1) { got += "a:$it" }
        center.add<String>(1) { got += "b:$it" }
        // add returns a handle, and disposing it stops key 2's listener, so "y" is never received.
        val other = center.add<String>(2) { got += "other:$it" }
        center.notify(1, "x")
        other.dispose()
        center.notify(2, "y")
        // Both key-1 listeners get "x", in the order they were added.
        assertEquals(listOf("a:x", "b:x"), got)
    }

    @Test
    fun preferencesNeedInjectThenPutGetRemove() {
        // Clearing prefsDefault forces the uninjected state, where reading default throws
        // IllegalAccessError until inject is called.
        prefsDefault = null
        assertThrows(IllegalAccessError::class.java) { Preferences.default }
        Preferences.inject(app)
        val prefs = Preferences.default
        prefs.put("n", 3)
        prefs.put("s", "text")
        prefs.put("set", setOf("a", 1))
        prefs.put("d", 1.5)
        assertEquals(3, prefs.get<Int>("n", 0))
        assertEquals("text", prefs.get("s", ""))
        // For the mixed set and the Double, get returns the default passed in, just as it does for
        // the removed key below.
        assertEquals("none", prefs.get("set", "none"))
        assertEquals(0.0, prefs.get("d", 0.0), 0.0)
        prefs.remove("n")
        assertEquals(7, prefs.get("n", 7))
        // Values end up in the SharedPreferences file named "default".
        assertEquals("text", app.getSharedPreferences("default", 0).getString("s", null))
    }

    @Test
    fun bundleInitSkipsUnlistedAndGetChecksType() {
        // init stores only some value types: the null and Double entries are skipped, as keySet
        // shows.
        val bundle = Bundle().init("i" to 1, "b" to 2.toByte(), "s" to "x", "a" to arrayOf("p"), "n" to null, "d" to 1.0)
        assertEquals(1, bundle.get<Int>("i", 0))
        assertEquals(2.toByte(), bundle.get<Byte>("b", 0))
        // Asking for a type that does not match the stored one returns the default: "i" holds an
        // Int, so asking for a String gives "def".
        assertEquals("def", bundle.get<String>("i", "def"))
        assertArrayEquals(arrayOf("p"), bundle.get<Array<String>>("a", null))
        assertEquals(setOf("i", "b", "s", "a"), bundle.keySet())
    }

    @Test
    fun pushAddsByClassNameAndPopRemovesTheTopEntry() {
        // setup drives the activity to the resumed state, so its fragment manager can commit.
        val manager = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get().supportFragmentManager
        // pop returns false when the back stack is empty.
        assertFalse(manager.pop())
        val fragment = Fragment()
        // push tags the fragment with its class simple name, which is why get("Fragment") finds
        // it.
        manager.push(fragment, container = android.R.id.content, allowAddToBackStack = true)
        Host.idle()
        assertSame(fragment, manager.get("Fragment"))
        assertTrue(manager.pop())
        Host.idle()
        assertFalse(fragment.isAdded)
        assertEquals(1, manager.backStackEntryCount)
    }

    @Test
    fun formatsSizesAndTimes() {
        // The unit steps by 1000 with one decimal: 1234567 gives 1.2 MB, 999999 is already shown
        // in MB as 1.0, and negative sizes keep their sign.
        assertEquals(listOf("999 B", "1.0 KB", "1.2 MB", "1.0 MB", "-1.0 KB"),
            listOf(999L, 1000L, 1234567L, 999999L, -1000L).map { ByteCountSI(it) })
        val zone = TimeZone.getDefault()
        // With a fixed GMT+5 zone, formatTime of 3723000 ms still reads 01:02:03, while
        // formatDateTime of epoch 0 is shifted to 05:00.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"))
        try {
            assertEquals("01:02:03", formatTime("HH:mm:ss", 3723000))
            assertEquals("05:00 01 Jan, 1970", formatDateTime("HH:mm dd MMM, yyyy", 0))
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun jsonArrayIteratesObjects() {
        // The iterator yields each element as a JSONObject.
        assertEquals(listOf(1, 2), JSONArray("[{\"a\":1},{\"a\":2}]").iterator().asSequence().map { it.getInt("a") }.toList())
        // A non-object element fails with ClassCastException when the loop reaches it.
        assertThrows(ClassCastException::class.java) { for (o in JSONArray("[1]")) o.length() }
    }

    @Test
    fun absolutePathFindsADownloadByTheNameBeforeTheFirstDot() {
        val folder = Environment.DIRECTORY_DOWNLOADS + "/" + app.getString(R.string.folder_downloaded)
        val dir = Environment.getExternalStoragePublicDirectory(folder)
        // With no matching file present, the lookup returns an empty string.
        assertEquals("", "url".getAbsolutePathFile(app, "12"))
        File(dir, "123.mp4").writeText("")
        File(dir, "12.mp4").writeText("")
        // "12.mp4" matches because the part before its first dot equals "12" exactly, while
        // "123.mp4" does not; "1" matches neither file.
        assertEquals(File(dir, "12.mp4").absolutePath, "url".getAbsolutePathFile(app, "12"))
        assertEquals("", "url".getAbsolutePathFile(app, "1"))
    }

    @Test
    fun breadCrumbDeletesAfterAPositionAndKeepsTheFirst() {
        val crumbs = arrayListOf("root", "a", "b", "c", "d")
        val adapter = BreadCrumbAdapter(crumbs)
        // deleteDataRange(1) keeps the items up to and including index 1 and drops the rest.
        adapter.deleteDataRange(1)
        assertEquals(listOf("root", "a"), crumbs)
        adapter.deleteData()
        // deleteData removes the last item but never the first, so the second call leaves only
        // "root".
        adapter.deleteData()
        assertEquals(listOf("root"), crumbs)
    }

    @Test
    fun appTitleFallsBackToDefaultThenEmpty() {
        val locale = Locale.getDefault()
        try {
            // With a French locale, the title is chosen by the "fr" language key, then the
            // "default" key, and otherwise an empty string.
            Locale.setDefault(Locale.FRANCE)
            assertEquals("Salut", titled(mapOf("fr" to "Salut", "default" to "Hi")).localTitle)
            assertEquals("Hi", titled(mapOf("en" to "Hello", "default" to "Hi")).localTitle)
            assertEquals("", titled(mapOf("en" to "Hello")).localTitle)
        } finally {
            Locale.setDefault(locale)
        }
    }

    /**
     * Only the title map changes between cases; the other App fields are fixed.
     */
    private fun titled(title: Map<String, String>) = App("p", 5f, "", title = title, description = mapOf())
}
