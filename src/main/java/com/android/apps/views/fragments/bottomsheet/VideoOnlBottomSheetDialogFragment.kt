/*
 * Shows a rounded bottom sheet for an online video with four quality choices: 1080, 720, 480 and
 * 320. getInstance sets the video and the callback, and then onActivityCreated calls initialize.
 * initialize puts the title in the toolbar and gives each choice a click handler. A tap passes the
 * matching VideoOnlAdapter quality code and the title to the callback, then closes the sheet.
 */
package com.android.apps.views.fragments.bottomsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.android.apps.R
import com.android.apps.components.recyclerview.adapter.VideoOnlAdapter
import com.android.apps.model.Video
import com.android.apps.utils.bottomsheet.RoundedBottomSheetDialogFragment

class VideoOnlBottomSheetDialogFragment : RoundedBottomSheetDialogFragment() {
    private lateinit var video: Video
    private lateinit var onDismiss: (Int, String?, String?) -> Unit
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // attachToRoot is false; the fragment manager adds the view to the dialog.
        return inflater.inflate(R.layout.bottomsheet_video_online, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Rebuilt by the system without the fields its factory sets: nothing to act on, so it closes
        if (!::video.isInitialized) return dismiss()
        initialize()
    }

    private fun initialize() {
        val nameItem = requireView().findViewById<Toolbar>(R.id.name_video)
        // The toolbar title is set once here and is not refreshed if video changes later.
        nameItem.title = video.title
        requireView().findViewById<TextView>(
            R.id.HD1080_bottomsheet_online
        ).setOnClickListener {
            // The callback fires only when the title is non-null. With a null title the tap still
            // closes the sheet but reports nothing. The third argument is always an empty string
            // in this sheet.
            video.title?.let { title -> onDismiss.invoke(VideoOnlAdapter.HD_1080, title, "") }
            dismiss()
        }
        requireView().findViewById<TextView>(
            R.id.HD720_bottomsheet_online
        ).setOnClickListener {
            // The four handlers differ only in the quality code they pass.
            video.title?.let { title -> onDismiss.invoke(VideoOnlAdapter.HD_720, title, "") }
            dismiss()
        }
        requireView().findViewById<TextView>(R.id.HD480_bottomsheet_online)
            .setOnClickListener {
                video.title?.let { title -> onDismiss.invoke(VideoOnlAdapter.HD_480, title, "") }
                dismiss()
            }
        requireView().findViewById<TextView>(R.id.HD320_bottomsheet_online)
            .setOnClickListener {
                video.title?.let { title -> onDismiss.invoke(VideoOnlAdapter.HD_320, title, "") }
                dismiss()
            }


    }


    /**
     * Sets the dialog theme to BottomSheetTheme instead of the default.
     */
    override fun getTheme(): Int {
        return R.style.BottomSheetTheme
    }

    companion object {
        /**
         * Both fields are lateinit and read in initialize(); a fragment rebuilt without them
         * closes before that read.
         */
        fun getInstance(
            video: Video,
            onDismiss: (Int, String?, String?) -> Unit,
        ): VideoOnlBottomSheetDialogFragment {
            return VideoOnlBottomSheetDialogFragment().apply {
                // The order of these assignments does not matter, but both must happen before the
                // sheet is shown.
                this.onDismiss = onDismiss
                this.video = video
            }
        }
    }
}
