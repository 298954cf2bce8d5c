/*
 * Handles PlayVideoActivity's play-list toolbar action. It opens a bottom sheet of the activity's
 * videos. When one is picked, the player jumps to it and the activity's position and toolbar title
 * follow.
 */
package com.android.apps.views.activities.main

import android.view.MenuItem
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.android.apps.R
import com.android.apps.views.fragments.bottomsheet.PlayVideoBottomSheetDialogFragment
import com.google.android.exoplayer2.C

/**
 * The player's list: the picked video plays.
 */
class ToolbarMenuItemClickListener(private val activity: PlayVideoActivity) : Toolbar.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Returning false leaves every other menu item to other handlers.
        if (item.itemId != R.id.action_play_list) return false
        // The sheet is given the current position so it can start from the video now playing.
        PlayVideoBottomSheetDialogFragment.getInstance(activity.videoList, activity.positionVideo) { index ->
            activity.player.seekTo(index, C.TIME_UNSET)
            activity.positionVideo = index
            activity.findViewById<TextView>(R.id.title_toolbar_play_video).text = activity.videoList[index].title
        }.show(activity.supportFragmentManager, PlayVideoBottomSheetDialogFragment::class.java.name)
        return true
    }
}
