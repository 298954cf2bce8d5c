/*
 * Starts PlayVideoActivity offline with files written under the directory from Host.useStorage,
 * and checks how it drives ExoPlayer and its custom controls. play builds an intent carrying a
 * type, a start position, a shuffle flag and a VideoModel array in a bundle, the same extras the
 * folder tests read from started intents. The fields storage, a and controller carry the current
 * activity between helper calls, and each call to play replaces a and controller. Controls are
 * tapped by id with Host.idle after each tap, and icons are compared by the resource id of their
 * drawable. Lifecycle steps go through the ActivityController.
 */
package com.android.apps

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.media.AudioManager
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.android.apps.content.VideoModel
import com.android.apps.views.activities.main.PlayVideoActivity
import com.android.apps.views.fragments.bottomsheet.PlayVideoBottomSheetDialogFragment
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var storage: File
    private lateinit var a: PlayVideoActivity
    private lateinit var controller: ActivityController<PlayVideoActivity>

    @Before
    fun setUp() {
        storage = Host.useStorage()
    }

    /** Plays the named videos; "gone" names a file that does not exist. */
    private fun play(position: Int, vararg names: String, shuffle: Boolean = false) {
        // Every entry points at storage/<name>.mp4 with duration 60000. Every file except "gone"
        // gets 1024 zero bytes so it exists.
        val videos = names.map { VideoModel(it, File(storage, "$it.mp4").path, 60000) }
        videos.filter { it.title != "gone" }.forEach { File(it.uri).writeBytes(ByteArray(1024)) }
        val intent = Intent(app, PlayVideoActivity::class.java).putExtra("TYPE", "OFFLINE")
            .putExtra("position_video", position).putExtra("isShuffle", shuffle)
            .putExtra("bundle", Bundle().apply { putSerializable("video_list", videos.toTypedArray()) })
        // setup runs create, start, resume and visible, so a.player exists by the time play
        // returns.
        controller = Robolectric.buildActivity(PlayVideoActivity::class.java, intent).setup()
        a = controller.get()
        Host.idle()
    }

    private fun click(id: Int) {
        a.findViewById<View>(id).performClick()
        Host.idle()
    }

    /**
     * Compares icon state as the drawable's source resource id.
     */
    private fun icon(id: Int) = shadowOf(a.findViewById<ImageView>(id).drawable).createdFromResId

    private fun title() = a.findViewById<TextView>(R.id.title_toolbar_play_video).text.toString()

    @Test
    fun offlineDropsMissingFilesAndFollowsWindows() {
        // Position 2 is "two" in the given list. Dropping "gone" shifts it to window 1, so the
        // player still starts on "two".
        play(2, "one", "gone", "two", "three")
        assertEquals(app.getString(R.string.can_not_play) + " gone", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("one", "two", "three"), a.videoList.map { it.title })
        assertEquals(1, a.player.currentWindowIndex)
        assertEquals("two", title())
        click(R.id.exo_next)
        assertEquals(2, a.player.currentWindowIndex)
        assertEquals("three", title())
        // the last window, repeat off: next has nowhere to go
        click(R.id.exo_next)
        assertEquals("three", title())
        click(R.id.exo_prev)
        // From window 2, two prevs reach window 0, where the prev icon turns grey.
        click(R.id.exo_prev)
        assertEquals(0, a.positionVideo)
        assertEquals(0, a.player.currentWindowIndex)
        assertEquals("one", title())
        assertEquals(R.drawable.ic_skip_previous_grey_700_24dp, icon(R.id.exo_prev))
        // the player moves on by itself: position and title follow
        a.player.seekTo(2, 0)
        Host.idle()
        assertEquals(2 to "three", a.positionVideo to title())
    }

    @Test
    fun offlineOpensWhenChosenOrAllFilesAreMissing() {
        // Position 1 is the missing file. It is dropped, and playback falls back to window 0,
        // "one".
        play(1, "one", "gone")
        assertEquals(0 to "one", a.player.currentWindowIndex to title())
        // With every file missing, the activity still opens, with an empty list and a blank title.
        play(0, "gone")
        assertEquals(0 to "", a.videoList.size to title())
    }

    @Test
    fun stoppedPlayerPlaysAgainOnReturnAndRebuiltListCloses() {
        play(0, "one", "two")
        // Stopping leaves the player idle. Restarting prepares it again, so the state becomes
        // BUFFERING.
        controller.pause().stop()
        assertEquals(Player.STATE_IDLE, a.player.playbackState)
        controller.restart()
        assertEquals(Player.STATE_BUFFERING, a.player.playbackState)
        controller.resume()
        // Opens the playlist sheet before recreate to show that the rebuilt activity does not
        // restore it.
        a.findViewById<Toolbar>(R.id.toolbar_play_video).menu.performIdentifierAction(R.id.action_play_list, 0)
        Host.idle()
        a = controller.recreate().get()
        Host.idle()
        assertNull(a.supportFragmentManager.findFragmentByTag(PlayVideoBottomSheetDialogFragment::class.java.name))
    }

    @Test
    fun repeatCycleAndShuffleSetModesAndIcons() {
        // The shuffle extra turns shuffle on from the start and shows the white icon.
        play(0, "one", "two", shuffle = true)
        assertTrue(a.player.shuffleModeEnabled)
        assertEquals(R.drawable.ic_shuffle_white_24dp, icon(R.id.exo_shuffle_list))
        click(R.id.exo_shuffle_list)
        assertFalse(a.player.shuffleModeEnabled)
        assertEquals(R.drawable.ic_shuffle_grey_700_24dp, icon(R.id.exo_shuffle_list))
        // At window 0 with shuffle and repeat off, prev is grey.
        assertEquals(R.drawable.ic_skip_previous_grey_700_24dp, icon(R.id.exo_prev))
        val cycle = listOf(
            Player.REPEAT_MODE_ALL to R.drawable.ic_repeat_white_24dp,
            Player.REPEAT_MODE_ONE to R.drawable.ic_repeat_one_white_24dp,
            Player.REPEAT_MODE_OFF to R.drawable.ic_repeat_grey_700_24dp
        )
        // Each tap steps OFF to ALL to ONE to OFF. Only ALL turns prev white, because repeat all
        // gives window 0 a previous window.
        for ((mode, drawable) in cycle) {
            click(R.id.exo_repeat_loop)
            assertEquals(mode, a.player.repeatMode)
            assertEquals(drawable, icon(R.id.exo_repeat_loop))
            val previous = if (mode == Player.REPEAT_MODE_ALL) R.drawable.ic_skip_previous_white_24dp else R.drawable.ic_skip_previous_grey_700_24dp
            assertEquals(previous, icon(R.id.exo_prev))
        }
        click(R.id.exo_shuffle_list)
        assertTrue(a.player.shuffleModeEnabled)
    }

    @Test
    fun speedVolumeOrientationAndMore() {
        play(0, "one")
        click(R.id.control_video_more)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.exo_playback_speed).visibility)
        assertEquals(R.drawable.ic_keyboard_arrow_left_white_24dp, icon(R.id.control_video_more))
        // Spinner position 4 sets the playback speed to 2.0.
        a.findViewById<Spinner>(R.id.exo_playback_speed).setSelection(4)
        Host.idle()
        assertEquals(2f, a.player.playbackParameters.speed)

        val audio = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Starting at volume 5 shows that unmuting restores that level.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0)
        click(R.id.exo_volume)
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertEquals(R.drawable.ic_volume_off_white_24dp, icon(R.id.exo_volume))
        click(R.id.exo_volume)
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC))
        assertEquals(R.drawable.ic_volume_up_white_24dp, icon(R.id.exo_volume))

        // Each tap advances portrait, then reverse landscape, then sensor.
        for (orientation in listOf(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_SENSOR)) {
            click(R.id.exo_orientation)
            assertEquals(orientation, a.requestedOrientation)
        }
        assertEquals(R.drawable.ic_screen_rotation_white_24dp, icon(R.id.exo_orientation))
        val player = a.player
        // After +land and configurationChange, the activity and the player are the same objects,
        // so the activity handles the change itself instead of being recreated.
        RuntimeEnvironment.setQualifiers("+land")
        controller.configurationChange()
        assertSame(a, controller.get())
        assertSame(player, controller.get().player)
    }

    @Test
    fun lockHidesControllerAndUnlockBringsItBack() {
        play(0, "one")
        val playerView = a.findViewById<PlayerView>(R.id.exo_player_view)
        val unlock = a.findViewById<View>(R.id.exo_unlock)
        click(R.id.control_video_more)
        // Lock turns the controller off, shows the unlock button and sets the fullscreen flag.
        click(R.id.exo_lock)
        assertFalse(playerView.useController)
        assertFalse(playerView.isControllerVisible)
        assertEquals(View.VISIBLE, unlock.visibility)
        @Suppress("DEPRECATION")
        assertTrue(a.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN != 0)
        // One tap on the root hides the unlock button, and a second tap comes before the unlock
        // press.
        click(R.id.activity_play_video)
        assertEquals(View.GONE, unlock.visibility)
        click(R.id.activity_play_video)
        click(R.id.exo_unlock)
        assertTrue(playerView.useController)
        assertTrue(playerView.isControllerVisible)
        assertEquals(View.GONE, unlock.visibility)
        @Suppress("DEPRECATION")
        assertTrue(a.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN == 0)
    }

    @Test
    fun screenshotSavesJpegOfCurrentFrame() {
        play(0, "one")
        click(R.id.control_video_more)
        click(R.id.exo_screenshot)
        // No frame is registered for the file yet, so the capture fails.
        assertEquals("screenshot failed", ShadowToast.getTextOfLatestToast())
        val frame = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        // The frame time is in microseconds: 10 000 000 µs equals the 10 000 ms where the seeks
        // below end.
        ShadowMediaMetadataRetriever.addFrame(File(storage, "one.mp4").path, 10_000_000, frame)
        a.player.seekTo(4000)
        // Rewinding from 4000 ms clamps at 0.
        click(R.id.exo_rew)
        assertEquals(0, a.player.currentPosition)
        click(R.id.exo_ffwd)
        click(R.id.exo_ffwd)
        click(R.id.exo_rew)
        assertEquals(10_000, a.player.currentPosition)
        click(R.id.exo_screenshot)
        assertEquals("screenshot successed", ShadowToast.getTextOfLatestToast())
        // Exactly one JPEG is saved under a folder named after app_name, named image_one_ followed
        // by digits and underscores.
        val shot = File(storage, app.getString(R.string.app_name)).listFiles()!!.single()
        assertTrue(shot.name, shot.name.matches(Regex("image_one_[0-9_]+\\.jpg")))
        assertTrue(shot.length() > 0)
    }

    @Test
    fun playerListPlaysPickedVideo() {
        // The static counter is set before launch, and the back press at the end depends on it.
        PlayVideoActivity.playVideoTimes = 1
        play(0, "one", "two", "three")
        a.findViewById<Toolbar>(R.id.toolbar_play_video).menu.performIdentifierAction(R.id.action_play_list, 0)
        Host.idle()
        val tag = PlayVideoBottomSheetDialogFragment::class.java.name
        val sheet = a.supportFragmentManager.findFragmentByTag(tag)!!
        val rows = sheet.requireView().findViewById<RecyclerView>(R.id.recyclerview_play_video)
        // An AT_MOST height lets the list size to its three rows, so position 2 gets a holder.
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST))
        rows.layout(0, 0, 720, rows.measuredHeight)
        rows.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        Host.idle()
        // Picking a row closes the sheet and moves the player and positionVideo to window 2.
        assertNull(a.supportFragmentManager.findFragmentByTag(tag))
        assertEquals(2, a.player.currentWindowIndex)
        assertEquals(2, a.positionVideo)
        assertEquals("three", title())
        // The second start: back shows the ad if one loaded; none does, and the player closes.
        a.onBackPressed()
        Host.idle()
        assertTrue(a.isFinishing)
    }
}
