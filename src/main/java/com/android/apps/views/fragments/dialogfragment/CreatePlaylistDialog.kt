/*
 * A dialog built through getInstance, which hands it the Realm, the current playlist results and a
 * callback. On confirm it reads the typed name and checks it against the existing playlists. A
 * valid name is written as a new playlist in one transaction, passed to the callback, and then the
 * dialog closes. Cancel just closes.
 */
package com.android.apps.views.fragments.dialogfragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.android.apps.R
import com.android.apps.realm.createPlaylist
import com.android.apps.realm.models.RealmPlaylist
import io.realm.Realm
import io.realm.RealmResults

/**
 * Asks a name, creates a playlist of it and calls back with the name; empty and taken names are
 * refused with a toast.
 */
class CreatePlaylistDialog : DialogFragment() {
    /**
     * All three fields are set only by getInstance, before the dialog is shown.
     */
    private lateinit var realm: Realm
    private lateinit var realmResultPlaylist: RealmResults<RealmPlaylist>
    private lateinit var onCreated: (String) -> Unit

    companion object {
        fun getInstance(realm: Realm, playlist: RealmResults<RealmPlaylist>, onCreated: (String) -> Unit) =
            CreatePlaylistDialog().apply {
                this.realm = realm
                this.realmResultPlaylist = playlist
                this.onCreated = onCreated
            }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // No title bar is requested for the dialog's window; with no dialog, nothing is requested.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.dialog_rename, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Rebuilt by the system without the fields its factory sets: nothing to act on, so it closes
        if (!::onCreated.isInitialized) return dismiss()
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        requireView().findViewById<TextView>(R.id.tv_rename).setOnClickListener {
            val name = requireView().findViewById<EditText>(R.id.edt_rename).text.toString()
            when {
                // The name is taken as typed, so a name of only spaces passes this check, and "a "
                // and "a" are different names.
                name.isEmpty() -> Toast.makeText(context, "Empty", Toast.LENGTH_SHORT).show()
                // An exact, case-sensitive match against the results passed in rejects a
                // duplicate.
                realmResultPlaylist.any { it.name == name } ->
                    Toast.makeText(context, getString(R.string.playlist_already_exists, name), Toast.LENGTH_SHORT).show()
                else -> {
                    // The write is committed before onCreated hears the name.
                    realm.executeTransaction { it.createPlaylist(name) }
                    onCreated(name)
                    dismiss()
                }
            }
        }
    }
}
