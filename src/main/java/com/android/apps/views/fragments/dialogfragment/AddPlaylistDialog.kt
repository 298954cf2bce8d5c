/*
 * Lets the user add a list of videos to a playlist. A dialog shows the playlists returned by
 * getAllPlaylist in a RecyclerView, and AddPlaylistAdapter also receives the videos to add. The
 * Realm instance opens lazily the first time the query is read in initializeRecyclerView, and it
 * closes in onDismiss, so the query results are valid only while the dialog is open. When the
 * adapter reports a click, the callback learns whether a new playlist was chosen, and the dialog
 * then closes.
 */
package com.android.apps.views.fragments.dialogfragment

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.apps.R
import com.android.apps.components.recyclerview.adapter.AddPlaylistAdapter
import com.android.apps.content.VideoModel
import com.android.apps.realm.getAllPlaylist
import com.android.apps.realm.models.RealmPlaylist

import io.realm.Realm
import io.realm.RealmResults

class AddPlaylistDialog : DialogFragment() {
    private val realm: Realm by lazy {
        Realm.getDefaultInstance()
    }
    /**
     * This is also lazy, so the query runs on first read, and that read is what opens realm.
     */
    private val realmResultsRealmPlaylist: RealmResults<RealmPlaylist> by lazy {
        realm.getAllPlaylist()
    }

    private lateinit var listVideo: List<VideoModel>
    private lateinit var onDismiss: (Boolean) -> Unit


    companion object {
        fun getInstance(
            listVideo: List<VideoModel>,
            onDismiss: (Boolean) -> Unit,
        ): AddPlaylistDialog {
            val dialog = AddPlaylistDialog()
            dialog.listVideo = listVideo
            dialog.onDismiss = onDismiss
            return dialog
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // The no-title feature must be requested before the dialog's content is set, so it is done
        // here. The safe calls skip it when there is no dialog or window.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.dialog_add_playlist, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Rebuilt by the system without the fields its factory sets: nothing to act on, so it closes
        if (!::listVideo.isInitialized) return dismiss()
        initializeRecyclerView()
    }

    private fun initializeRecyclerView() {
        val rv = requireView().findViewById<RecyclerView>(R.id.rv_add_playlist)
        rv.itemAnimator = DefaultItemAnimator()
        val layoutManager = LinearLayoutManager(rv.context)
        rv.layoutManager = layoutManager
        // The adapter gets the live RealmResults rather than a copy, so it depends on realm
        // staying open.
        val adapter = AddPlaylistAdapter()
        adapter.initData(realmResultsRealmPlaylist, listVideo)
        adapter.registerOnItemClickListener(object : AddPlaylistAdapter.OnItemClickListener {
            override fun onClick(isNewPlaylist: Boolean) {
                // The callback runs first. dismiss then leads to onDismiss, which closes realm.
                onDismiss.invoke(isNewPlaylist)
                dismiss()
            }
        })
        rv.adapter = adapter
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // This closes the instance the fragment opened. The RealmResults given to the adapter
        // cannot be used after this.
        realm.close()
    }
}
