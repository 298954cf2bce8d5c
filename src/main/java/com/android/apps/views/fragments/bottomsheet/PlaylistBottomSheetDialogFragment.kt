/*
 * Bottom sheet of actions on one playlist, created through getInstance with the playlist name and
 * a callback. Once the view exists, onActivityCreated checks that the name was set. initialize
 * then titles the toolbar and wires three actions: shuffle, rename and delete. Each action passes
 * a VideoAdapter code and the name to the callback, then closes the sheet.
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
import com.android.apps.utils.bottomsheet.RoundedBottomSheetDialogFragment

class PlaylistBottomSheetDialogFragment : RoundedBottomSheetDialogFragment() {

    private lateinit var namePlaylist: String
    /**
     * Same shape as the folder sheet's callback; this sheet always passes an empty string as the
     * third argument.
     */
    private lateinit var onDismiss: (Int, String, String) -> Unit

    companion object {
        /**
         * Create only through this factory; the fields it sets are not restored if the system
         * recreates the fragment, and onActivityCreated then closes the sheet.
         */
        fun getInstance(namePlaylist: String, onDismiss: (Int, String, String) -> Unit) =
            PlaylistBottomSheetDialogFragment().apply {
                this.namePlaylist = namePlaylist
                this.onDismiss = onDismiss
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottomsheet_playlist, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Rebuilt by the system without the fields its factory sets: nothing to act on, so it closes
        if (!::namePlaylist.isInitialized) return dismiss()

        initialize()
    }

    override fun onStart() {
        super.onStart()

        // Clears the window's default background, so only the sheet layout is drawn.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun getTheme() = R.style.BottomSheetTheme

    private fun initialize() {
        requireView().apply {

            // The toolbar shows the name exactly as it was passed to getInstance.
            findViewById<Toolbar>(R.id.name_playlist).apply { title = namePlaylist }

            findViewById<TextView>(R.id.shuffle_all_bottomsheet_playlist).setOnClickListener {
                onDismiss.invoke(VideoAdapter.SHUFFLE, namePlaylist, "")
                dismiss()
            }

            findViewById<TextView>(R.id.rename_bottomsheet_playlist).setOnClickListener {
                onDismiss.invoke(VideoAdapter.RENAME, namePlaylist, "")
                dismiss()
            }

            findViewById<TextView>(R.id.delete_bottomsheet_playlist).setOnClickListener {
                // The delete code goes straight to the callback without a prompt here; any
                // confirmation is up to the caller.
                onDismiss.invoke(VideoAdapter.DELETE, namePlaylist, "")
                dismiss()
            }
        }
    }
}
