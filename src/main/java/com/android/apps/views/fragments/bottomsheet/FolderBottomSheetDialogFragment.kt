/*
 * Bottom sheet of actions for one video folder, created through getInstance with the folder name,
 * its uri, the videos and a callback. After the view is inflated, onActivityCreated checks that
 * the factory fields are set, and initialize then titles the toolbar and wires two actions. Each
 * action hands a VideoAdapter code, the name and the uri to the callback, then closes the sheet.
 * The caller decides what each code does.
 */
package com.android.apps.views.fragments.bottomsheet

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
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

class FolderBottomSheetDialogFragment : RoundedBottomSheetDialogFragment() {

    /**
     * Shown as the toolbar title and passed back unchanged with every action.
     */
    private lateinit var nameFolder: String
    /**
     * Never displayed; only handed back to onDismiss so the caller can identify the folder.
     */
    private lateinit var uriFolder: String
    /**
     * Takes a VideoAdapter action code, then the folder name and uri; always invoked just before
     * dismiss.
     */
    private lateinit var onDismiss: (Int, String, String) -> Unit
    private lateinit var videoList: List<VideoModel>

    companion object {
        // Create only through this factory. The lateinit fields are set here; a sheet rebuilt
        // without them closes.
        fun getInstance(
            nameFolder: String,
            uriFolder: String,
            videoList: List<VideoModel>,
            onDismiss: (Int, String, String) -> Unit
        ) =
            FolderBottomSheetDialogFragment().apply {
                this.nameFolder = nameFolder
                this.uriFolder = uriFolder
                this.videoList = videoList
                this.onDismiss = onDismiss
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottomsheet_folder, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Rebuilt by the system without the fields its factory sets: nothing to act on, so it closes
        if (!::nameFolder.isInitialized) return dismiss()

        initialize()
    }

    override fun onStart() {
        super.onStart()

        // Clears the window's default background, so only the sheet's own layout is drawn behind
        // its content.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun getTheme() = R.style.BottomSheetTheme

    private fun initialize() {
        requireView().apply {

            findViewById<Toolbar>(R.id.name_folder).apply { title = nameFolder }

            findViewById<TextView>(R.id.shuffle_all_bottomsheet_folder).setOnClickListener {
                // The callback runs first, while the fragment is still attached; dismiss follows.
                onDismiss.invoke(VideoAdapter.SHUFFLE, nameFolder, uriFolder)
                dismiss()
            }

            findViewById<TextView>(R.id.add_all_to_playlist_bottomsheet_folder).setOnClickListener {
                onDismiss.invoke(
                    VideoAdapter.ADD_TO_PLAYLIST,
                    nameFolder,
                    uriFolder
                )
                dismiss()
            }
        }
    }
}
