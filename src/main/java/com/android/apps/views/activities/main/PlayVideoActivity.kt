/*
 * Hosts a full-screen video player that plays a list of VideoModel entries as one ExoPlayer
 * playlist, with custom controls around it. onCreate reads the list, start index and shuffle flag
 * from the intent, then builds the player before wiring the controls and toolbar, since every
 * control handler reads the lateinit player. positionVideo is the shared index kept equal to the
 * player's current window, so that toolbar titles and screenshots read the matching videoList
 * entry. For offline lists, entries whose file is missing are dropped from both the playlist and
 * videoList, which keeps window indices and list indices aligned. Lifecycle callbacks stop,
 * re-prepare and release the player, and a process-wide counter decides when an ad is shown.
 */
package com.android.apps.views.activities.main

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.KeyEvent
import android.view.View
import android.widget.AdapterView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.android.apps.R
import com.android.apps.components.ad.AdComponents
import com.android.apps.content.VideoModel
import com.android.apps.extensions.isLollipopAbove
import com.android.apps.extensions.toast
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.metadata.MetadataOutput
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlin.jvm.internal.Ref

import kotlinx.android.synthetic.main.activity_play_video.*
import kotlinx.android.synthetic.main.custom_play_video_controller.*

import wseemann.media.FFmpegMediaMetadataRetriever

class PlayVideoActivity : AppCompatActivity(), MetadataOutput {
    /**
     * Index of the playing entry, used both as a videoList index and as a player window index.
     */
    var positionVideo = 0
    lateinit var videoList: MutableList<VideoModel>
    // 0 = repeat off, 1 = repeat all, 2 = repeat one
    private var repeatLoop = 0
    /**
     * Built in initializeExoPlayerVideo before any addItem call, which reads it.
     */
    private lateinit var dataSourceFactory: DataSource.Factory
    lateinit var player: SimpleExoPlayer
    private lateinit var concatenatedSource: ConcatenatingMediaSource
    private lateinit var audio: AudioManager
    /**
     * Stream volume to restore on unmute; setVolumeImage replaces the 100 with the real volume at
     * start.
     */
    private var valueVolume = 100
    private var isShuffle = false
    /**
     * Only "OFFLINE" turns on the file existence check when the playlist is built.
     */
    private var type = ""
    /**
     * Title of the chosen entry, read before missing files are removed, so updatePositionVideo can
     * find it again afterwards.
     */
    private var nameAtPosition: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_play_video)
        // Keys read here match those written by start in the companion object.
        positionVideo = intent.getIntExtra("position_video", 0)
        type = intent.getStringExtra(TYPE)
        val bundle = intent.getBundleExtra("bundle")

        videoList = (bundle.getSerializable("video_list") as Array<VideoModel>).toMutableList()
        // Captured by title rather than index because the index can shift once missing files are
        // removed.
        nameAtPosition = videoList[positionVideo].title
        isShuffle = intent.getBooleanExtra("isShuffle", false)
        // Counts activity creations in this process; onStop and onBackPressed compare it to pick
        // when an ad is shown.
        playVideoTimes++

        initializeExoPlayerVideo()
        transparentStatusBarNavBar()
        initializeControlVideo()
        initializeToolBar()
    }

    private fun initializeControlVideo() {
        // Must be set before setVolumeImage, which reads it on the next calls.
        audio = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        changeShuffleMode()
        setVolumeImage()
        setPreviousImage()
        setNextAction()
        setPreviousAction()
        setRewAction()
        setFfwdAction()
        setExoVolumeAction()
        setExoLockAction()
        setExoUnlockAction()
        setControlVideoMoreAction()
        setScreenshotAction()
        setRepeatLoopAction()
        setShuffleAction()
        setSpinnerPlaybackSpeed()
        setOrientation()
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private fun setOrientation() {
        // Starts in SENSOR, the first state of the three-step cycle the button moves through.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
        exo_orientation.setOnClickListener {
            // Each tap moves SENSOR to PORTRAIT, PORTRAIT to REVERSE_LANDSCAPE, and
            // REVERSE_LANDSCAPE back to SENSOR, with the icon showing the new lock.
            when {
                requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT -> {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                    exo_orientation.setImageResource(R.drawable.ic_screen_lock_landscape_white_24dp)
                }
                requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR -> {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    exo_orientation.setImageResource(R.drawable.ic_screen_lock_portrait_white_24dp)
                }
                requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE -> {
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
                    exo_orientation.setImageResource(R.drawable.ic_screen_rotation_white_24dp)
                }
            }
        }
    }

    private fun setSpinnerPlaybackSpeed() {
        // The same IntRef is handed to the adapter, and onItemSelected writes the chosen index
        // into it, so the adapter and this listener share one value.
        val ordinalSpeed = Ref.IntRef()
        ordinalSpeed.element = 2
        val items = listOf("0.25", "0.5", "Normal", "1.5", "2.0", "4.0")
        val spinnerAdapter = PlaybackSpeedAdapter(
            this@PlayVideoActivity, ordinalSpeed, items, this,
            R.layout.simple_spinner_item, items
        )
        spinnerAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown)
        exo_playback_speed.adapter = spinnerAdapter
        exo_playback_speed.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Positions follow the order of items, so index 2 is the "Normal" entry at speed
                // 1.
                when (position) {
                    0 -> {
                        player.playbackParameters = PlaybackParameters(0.25f)
                    }
                    1 -> {
                        player.playbackParameters = PlaybackParameters(0.5f)
                    }
                    2 -> {
                        player.playbackParameters = PlaybackParameters(1f)
                    }
                    3 -> {
                        player.playbackParameters = PlaybackParameters(1.5f)
                    }
                    4 -> {
                        player.playbackParameters = PlaybackParameters(2f)
                    }
                    5 -> {
                        player.playbackParameters = PlaybackParameters(4f)
                    }
                }
                ordinalSpeed.element = position
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        // Selecting index 2 at start sets normal speed through the listener above.
        exo_playback_speed.setSelection(2)
    }

    private fun setShuffleAction() {
        exo_shuffle_list.setOnClickListener {
            // The icon shows the state after the toggle: shuffle on before the tap gives the grey
            // icon.
            val isShuffleOn = player.shuffleModeEnabled
            if (isShuffleOn) {
                exo_shuffle_list.setImageResource(R.drawable.ic_shuffle_grey_700_24dp)
            } else {
                exo_shuffle_list.setImageResource(R.drawable.ic_shuffle_white_24dp)
            }
            player.shuffleModeEnabled = !isShuffleOn
            // The previous window depends on the shuffle order, so the previous icon is refreshed
            // after the change.
            exo_prev.setImageResource(if (player.previousWindowIndex >= 0) R.drawable.ic_skip_previous_white_24dp else R.drawable.ic_skip_previous_grey_700_24dp)
        }
    }

    private fun setRepeatLoopAction() {
        exo_repeat_loop.setOnClickListener {
            // Cycles OFF to ALL to ONE and back to OFF, keeping repeatLoop in step with
            // player.repeatMode.
            when (repeatLoop) {
                0 -> {
                    player.repeatMode = Player.REPEAT_MODE_ALL
                    exo_repeat_loop.setImageResource(R.drawable.ic_repeat_white_24dp)
                    repeatLoop = 1
                }
                1 -> {
                    player.repeatMode = Player.REPEAT_MODE_ONE
                    exo_repeat_loop.setImageResource(R.drawable.ic_repeat_one_white_24dp)
                    repeatLoop = 2
                }
                2 -> {
                    player.repeatMode = Player.REPEAT_MODE_OFF
                    exo_repeat_loop.setImageResource(R.drawable.ic_repeat_grey_700_24dp)
                    repeatLoop = 0
                }
            }
            // With repeat all, the first window has a previous window because the playlist wraps,
            // so the icon is refreshed here.
            exo_prev.setImageResource(if (player.previousWindowIndex >= 0) R.drawable.ic_skip_previous_white_24dp else R.drawable.ic_skip_previous_grey_700_24dp)
        }
    }

    private fun setScreenshotAction() {
        exo_screenshot.setOnClickListener {
            // Any failure, including a missing frame, ends in the failure toast instead of a
            // crash.
            try {
                screenshotVideo()
            } catch (e: Exception) {
                Toast.makeText(this@PlayVideoActivity, "screenshot failed", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun setControlVideoMoreAction() {
        control_video_more.setOnClickListener {
            // The five extra controls flip together; the arrow icon then follows exo_lock as the
            // marker of whether they are showing.
            exo_screenshot.visibility = if (exo_screenshot.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            exo_lock.visibility = if (exo_lock.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            exo_shuffle_list.visibility = if (exo_shuffle_list.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            exo_playback_speed.visibility = if (exo_playback_speed.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            exo_orientation.visibility = if (exo_orientation.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            if (exo_lock.visibility == View.VISIBLE) {
                control_video_more.setImageResource(R.drawable.ic_keyboard_arrow_left_white_24dp)
            } else {
                control_video_more.setImageResource(R.drawable.ic_keyboard_arrow_right_white_24dp)
            }
        }
    }

    private fun setExoUnlockAction() {
        // Unlocking turns the controller back on and shows it along with the system bars.
        exo_unlock.setOnClickListener {
            exo_player_view.useController = true
            exo_player_view.showController()
            showSystemUI()
            it.visibility = View.GONE
        }

        // While locked, the controller is off, so a tap on the root view only flips the unlock
        // button and keeps the bars hidden.
        activity_play_video.setOnClickListener {
            if (!exo_player_view.useController) {
                hideSystemUI()
                exo_unlock.visibility = if (exo_unlock.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            }
        }
    }

    private fun setExoLockAction() {
        exo_lock.setOnClickListener(ExoLockClickListener(this))
    }

    fun hideSystemUI() {
        val decorView = window.decorView
        // Hides the status and navigation bars, while the layout flags keep content laid out as if
        // the bars were there.
        @Suppress("DEPRECATION") val uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
        decorView.systemUiVisibility = uiOptions
        if (isLollipopAbove()) {
            window.navigationBarColor = Color.TRANSPARENT
            window.statusBarColor = Color.TRANSPARENT
        }
    }

    private fun showSystemUI() {
        val decorView = window.decorView
        // Keeps the layout flags of hideSystemUI so the video does not jump when the bars come
        // back.
        @Suppress("DEPRECATION") val uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        decorView.systemUiVisibility = uiOptions
    }

    private fun setExoVolumeAction() {
        exo_volume.setOnClickListener {
            // When muted, the tap restores valueVolume, or 80 if that is 0; otherwise it saves the
            // current volume and mutes.
            val volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
            if (volume == 0) {
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, if (valueVolume != 0) valueVolume else 80, 0)
                exo_volume.setImageResource(R.drawable.ic_volume_up_white_24dp)
            } else {
                valueVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0)
                exo_volume.setImageResource(R.drawable.ic_volume_off_white_24dp)
            }
            valueVolume = volume
        }
    }

    private fun setFfwdAction() {
        exo_ffwd.setOnClickListener {
            val currentPosition = player.currentPosition
            // Moves 10000 ms, which is 10 seconds, ahead of the current position.
            player.seekTo(currentPosition + 10000)
        }
    }

    private fun setRewAction() {
        exo_rew.setOnClickListener {
            val currentPosition = player.currentPosition
            // 10000 ms, which is 10 seconds back, stopping at the start of the video.
            player.seekTo(maxOf(0L, currentPosition - 10000))
        }
    }

    private fun setPreviousAction() {
        exo_prev.setOnClickListener {
            // previousWindowIndex already takes repeat and shuffle into account and is negative
            // when there is no previous window.
            if (player.previousWindowIndex >= 0) {
                // TIME_UNSET starts the target window at its default position instead of keeping
                // the current offset.
                player.seekTo(player.previousWindowIndex, C.TIME_UNSET)
                // Read back from the player after the seek so positionVideo follows the actual
                // window, including shuffle order.
                positionVideo = player.currentWindowIndex
                title_toolbar_play_video.text = videoList[positionVideo].title
            }
            exo_prev.setImageResource(if (player.previousWindowIndex >= 0) R.drawable.ic_skip_previous_white_24dp else R.drawable.ic_skip_previous_grey_700_24dp)
        }
    }

    private fun setNextAction() {
        exo_next.setOnClickListener {
            // nextWindowIndex is C.INDEX_UNSET (-1) on the last window with repeat and shuffle off
            if (player.nextWindowIndex < 0) return@setOnClickListener
            // With three entries and the second playing, the seek goes to window 2 and the title
            // becomes videoList[2].title.
            player.seekTo(player.nextWindowIndex, C.TIME_UNSET)
            positionVideo = player.currentWindowIndex
            title_toolbar_play_video.text = videoList[positionVideo].title
            if (player.previousWindowIndex >= 0) exo_prev.setImageResource(R.drawable.ic_skip_previous_white_24dp)
        }
    }

    private fun setPreviousImage() {
        // The icon is grey only on window 0 with shuffle off and repeat off, the one case with no
        // previous window; the repeat check sees the player default here, since repeat is changed
        // later by its button.
        exo_prev.setImageResource(if (player.currentWindowIndex != 0) R.drawable.ic_skip_previous_white_24dp else if (player.shuffleModeEnabled) R.drawable.ic_skip_previous_white_24dp else if (player.repeatMode == Player.REPEAT_MODE_OFF) R.drawable.ic_skip_previous_grey_700_24dp else R.drawable.ic_skip_previous_white_24dp)
    }

    private fun setVolumeImage() {
        // Sets the icon from the real stream volume at start and seeds valueVolume with it.
        val volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
        if (volume == 0) {
            exo_volume.setImageResource(R.drawable.ic_volume_off_white_24dp)
        } else {
            exo_volume.setImageResource(R.drawable.ic_volume_up_white_24dp)
        }
        valueVolume = volume
    }

    private fun changeShuffleMode() {
        if (isShuffle) {
            exo_shuffle_list.setImageResource(R.drawable.ic_shuffle_white_24dp)
        } else {
            exo_shuffle_list.setImageResource(R.drawable.ic_shuffle_grey_700_24dp)
        }
        // Runs after the player is built, so the intent's shuffle flag reaches the player before
        // the first skip.
        player.shuffleModeEnabled = isShuffle
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> {
                // Records the volume so an unmute tap can restore it.
                valueVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
                exo_volume.setImageResource(R.drawable.ic_volume_up_white_24dp)
            }
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                val volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC)
                // The check uses <= 1 because a down press from 1 leaves the stream at 0.
                if (volume <= 1) {
                    exo_volume.setImageResource(R.drawable.ic_volume_off_white_24dp)
                }
                valueVolume = volume
            }
        }
        // Returns the default handling so the system still changes the volume.
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Registered at player setup, but metadata events are ignored.
     */
    override fun onMetadata(metadata: Metadata) {}

    private fun initializeToolBar() {
        // Back in the toolbar goes through onBackPressed, so it stops the player and runs the ad
        // check too.
        toolbar_play_video.setNavigationOnClickListener { onBackPressed() }
        toolbar_play_video.inflateMenu(R.menu.menu_play_video)
        toolbar_play_video.setOnMenuItemClickListener(ToolbarMenuItemClickListener(this))
        // An offline list whose files are all missing is empty and has no title to show
        title_toolbar_play_video.text = videoList.getOrNull(positionVideo)?.title
    }

    private fun addItem(uri: Uri) {
        // Each URI becomes one progressive source, and its window index is the order in which it
        // was added.
        val mediaSource: MediaSource = ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri)
        concatenatedSource.addMediaSource(mediaSource)
    }

    private fun initializeExoPlayerVideo() {
        concatenatedSource = ConcatenatingMediaSource()
        dataSourceFactory = DefaultDataSourceFactory(this, Util.getUserAgent(this, "ExoPlayerInfo"))
        // Holds the entries that will stay in videoList, so list indices match the playlist
        // windows.
        val keptVideos = mutableListOf<VideoModel>()
        // Starts as a full copy; entries whose file is missing are taken out.
        keptVideos.addAll(videoList)
        // For a list of a, b, c with b missing, only a and c become windows, and videoList shrinks
        // to a and c.
        if (type == "OFFLINE") {
            for (videoModel in videoList) {
                val file = File(videoModel.uri)
                if (file.exists()) {
                    val uri = Uri.parse(videoModel.uri)
                    addItem(uri)
                } else {
                    toast(getString(R.string.can_not_play) + " " + videoModel.title)
                    keptVideos.remove(videoModel)
                }
            }
            videoList.clear()
            videoList.addAll(keptVideos)
            // Finds the chosen entry again by title; in the example above, starting at c moves
            // positionVideo from 2 to 1.
            if (positionVideo != -1) updatePositionVideo()
        } else {
            // Other types add every entry without checking the file.
            for (videoModel in videoList) {
                val uri = Uri.parse(videoModel.uri)
                addItem(uri)
            }
        }
        player = SimpleExoPlayer.Builder(this).build()
        exo_player_view.player = player
        player.addMetadataOutput(this)
        // The whole playlist is prepared first, then the seek picks the starting window.
        player.prepare(concatenatedSource)
        player.seekTo(positionVideo, C.TIME_UNSET)
        player.playWhenReady = true
        // Follows the window the player moves to by itself, such as the next video when one ends
        player.addListener(object : Player.Listener {
            // Also fires for seeks made by the buttons, so title and index stay right however the
            // window changes.
            override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                positionVideo = player.currentWindowIndex
                title_toolbar_play_video.text = videoList.getOrNull(positionVideo)?.title
            }
        })
        // Ties the system bars to the controller: hidden bars while controls are gone, shown while
        // they are visible.
        exo_player_view.setControllerVisibilityListener(object : PlayerControlView.VisibilityListener {
            override fun onVisibilityChange(visibility: Int) {
                when (visibility) {
                    View.GONE -> {
                        hideSystemUI()
                    }
                    View.VISIBLE -> {
                        showSystemUI()
                    }
                }
            }
        })
    }

    private fun updatePositionVideo() {
        // If no title matches, as when the chosen file is missing, playback starts at the first
        // kept entry.
        positionVideo = 0
        for (videoModel in videoList) {
            // Matches by title, and the loop keeps going, so with duplicate titles the last match
            // wins.
            if (videoModel.title == nameAtPosition) positionVideo = videoList.indexOf(videoModel)
        }
    }

    @Throws(IOException::class)
    private fun screenshotVideo() {
        // Opens the file separately from the player and reads one frame at the player's current
        // position.
        val retriever = FFmpegMediaMetadataRetriever()
        // The frame is taken from the entry at positionVideo, so that index must track the playing
        // window.
        // Released even when reading the file throws
        val bitmap = try {
            retriever.setDataSource(videoList[positionVideo].uri)
            retriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_ALBUM)
            retriever.extractMetadata(FFmpegMediaMetadataRetriever.METADATA_KEY_ARTIST)
            // The retriever expects microseconds, the player reports milliseconds
            retriever.getFrameAtTime(player.currentPosition * 1000, FFmpegMediaMetadataRetriever.OPTION_CLOSEST)
        } finally {
            retriever.release()
        }
        // Images go to a folder named after the app in external storage, made on first use.
        val path = Environment.getExternalStorageDirectory()
        val appName = getString(R.string.app_name)
        val dir = File(path, appName)
        if (!dir.exists()) dir.mkdirs()
        // The time-of-day and date stamp keeps screenshots of the same video from overwriting each
        // other.
        val date = SimpleDateFormat("HH_mm_ss_dd_MM_yyyy", Locale.getDefault()).format(Calendar.getInstance().time)
        // If no frame was extracted, the !! throws before any file is made. setScreenshotAction
        // catches it and shows the failure toast.
        val frame = bitmap!!
        // A title of "clip.mp4" gives a file named image_clip_ followed by the stamp and ".jpg";
        // use closes the stream even if compress throws.
        FileOutputStream(dir.absolutePath + "/image_" + videoList[positionVideo].title?.substringBeforeLast(".mp4") + "_" + date + ".jpg").use {
            frame.compress(Bitmap.CompressFormat.JPEG, 100, it)
        }
        Toast.makeText(this@PlayVideoActivity, "screenshot successed", Toast.LENGTH_SHORT).show()
    }

    private fun transparentStatusBarNavBar() {
        // Sticky immersive mode and transparent bars are the starting look before the controller
        // listener takes over.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
        if (isLollipopAbove()) {
            window.navigationBarColor = Color.TRANSPARENT
            window.statusBarColor = Color.TRANSPARENT
        }
    }

    override fun onStop() {
        // Stopped rather than paused; onRestart prepares it again if the activity comes back.
        player.stop()
        // With back pressed on the second creation, onBackPressed shows the ad and the onStop that
        // follows does not, since each count matches only one of the two checks.
        if (playVideoTimes == 1 || playVideoTimes == 3)
            AdComponents.getInstance().showAd()
        super.onStop()
    }

    override fun onRestart() {
        super.onRestart()
        // onStop stopped the player; preparing it again plays on from where it stopped
        player.prepare()
    }

    override fun onDestroy() {
        // After release the player cannot be used again, so this must come last in the lifecycle.
        player.release()
        super.onDestroy()
    }

    override fun onBackPressed() {
        player.stop()
        if (playVideoTimes == 2 || playVideoTimes == 4)
            AdComponents.getInstance().showAd()
        super.onBackPressed()
    }

    companion object {
        /**
         * Held in the companion object, so the count is shared by every instance and lasts for the
         * process.
         */
        var playVideoTimes = 0
        const val TYPE = "TYPE"

        // Plays the files of videoList from position, as the lists of the app start it
        fun start(context: Context, videoList: List<VideoModel>, position: Int, isShuffle: Boolean = false) {
            val bundle = Bundle()
            // Sent as an array because onCreate casts the "video_list" value back to
            // Array<VideoModel>.
            bundle.putSerializable("video_list", videoList.toTypedArray())
            val intent = Intent(context, PlayVideoActivity::class.java)
            intent.putExtra("isShuffle", isShuffle)
            // Always marks the list offline, so every launch through here checks that the files
            // exist.
            intent.putExtra(TYPE, "OFFLINE")
            intent.putExtra("bundle", bundle)
            intent.putExtra("position_video", position)
            ContextCompat.startActivity(context, intent, null)
        }
    }
}
