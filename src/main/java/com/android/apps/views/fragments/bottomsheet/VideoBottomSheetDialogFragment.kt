/*
 * Shows a rounded bottom sheet of actions for one local video: its title goes in the toolbar, one
 * of two playlist entries (add or remove) is shown, and a properties entry is always offered.
 * Create it with getInstance, which sets the video, the playlist flag and the callback before the
 * view lifecycle reaches onActivityCreated, where initialize wires the views. Each tap passes an
 * action code from VideoAdapter, with the video's title and uri, to the callback and then closes
 * the sheet.
 */
package com.android.apps.views.fragments.bottomsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.android.apps.R
import com.android.apps.components.recyclerview.adapter.VideoAdapter
import com.android.apps.content.VideoModel
import com.android.apps.utils.bottomsheet.RoundedBottomSheetDialogFragment

class VideoBottomSheetDialogFragment : RoundedBottomSheetDialogFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.bottomsheet_video, container, false)
    }

    private lateinit var video: VideoModel
    private lateinit var onDismiss: (Int, String?, String?) -> Unit
    /**
     * Decides which playlist entry is visible. It stays false unless the factory sets it.
     */
    private var isPlaylist: Boolean = false
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Rebuilt by the system without the fields its factory sets: nothing to act on, so it closes
        if (!::video.isInitialized) return dismiss()
        initialize()
    }

    private fun initialize() {
        val nameItem = requireView().findViewById<Toolbar>(R.id.name_video)
        nameItem.title = video.title
        val menuAdd = requireView().findViewById<TextView>(R.id.add_playlist_bottomsheet_video)
        // The two entries are mutually exclusive. For isPlaylist = true, add becomes GONE and
        // takes no layout space, while remove becomes VISIBLE.
        menuAdd.visibility = if (!isPlaylist) View.VISIBLE else View.GONE
        val menuRemove =
            requireView().findViewById<TextView>(R.id.remove_playlist_bottomsheet_video)
        menuRemove.visibility = if (!isPlaylist) View.GONE else View.VISIBLE
        requireView().findViewById<TextView>(R.id.add_playlist_bottomsheet_video).setOnClickListener {
            // The callback runs before dismiss, so it gets the action while the sheet is still
            // attached.
            onDismiss.invoke(VideoAdapter.ADD_TO_PLAYLIST, video.title, video.uri)
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.remove_playlist_bottomsheet_video)
            .setOnClickListener {
                onDismiss.invoke(VideoAdapter.REMOVE_FROM_PLAYLIST, video.title, video.uri)

                dismiss()
            }
        requireView().findViewById<TextView>(R.id.properties_bottomsheet_video).setOnClickListener {
            onDismiss.invoke(VideoAdapter.PROPERTIES, video.title, video.uri)
            dismiss()
        }

    }


    /**
     * Sets the theme used when the dialog is built, so the sheet uses BottomSheetTheme rather than
     * the default one.
     */
    override fun getTheme(): Int {
        return R.style.BottomSheetTheme
    }

    companion object {
        fun getInstance(
            video: VideoModel,
            isPlaylist: Boolean,
            onDismiss: (Int, String?, String?) -> Unit,
        ): VideoBottomSheetDialogFragment {
            // apply assigns plain fields on the new instance, not fragment arguments, so they last
            // only as long as this object.
            return VideoBottomSheetDialogFragment().apply {
                this.video = video
                this.isPlaylist = isPlaylist
                this.onDismiss = onDismiss
            }
        }
    }
}
