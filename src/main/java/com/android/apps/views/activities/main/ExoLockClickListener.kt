package com.android.apps.views.activities.main

import android.view.View
import android.widget.ImageView
import com.android.apps.R
import com.google.android.exoplayer2.ui.PlayerView

/**
 * Locks the player: its controller off and hidden, the system bars hidden, the unlock button shown.
 */
class ExoLockClickListener(private val activity: PlayVideoActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        val playerView = activity.findViewById<PlayerView>(R.id.exo_player_view)
        playerView.hideController()
        playerView.useController = false
        activity.hideSystemUI()
        activity.findViewById<ImageView>(R.id.exo_unlock).visibility = View.VISIBLE
    }
}
