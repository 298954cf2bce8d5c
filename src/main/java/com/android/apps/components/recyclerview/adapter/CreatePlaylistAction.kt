/*
 * Handles the choice to make a new playlist for one video. When invoked with true, it opens a
 * Realm instance and shows a dialog built from the existing playlists. With the name the dialog
 * passes back, it adds the video to the playlist of that name and shows a toast. The Realm
 * instance stays open until the dialog's lifecycle reaches ON_DESTROY. A false argument does
 * nothing.
 */
package com.android.apps.components.recyclerview.adapter

import android.widget.Toast
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.android.apps.content.VideoModel
import com.android.apps.realm.getAllPlaylist
import com.android.apps.realm.getPlaylistByName
import com.android.apps.realm.models.RealmVideo
import com.android.apps.views.fragments.dialogfragment.CreatePlaylistDialog
import io.realm.Realm
import kotlin.Lazy

class CreatePlaylistAction(private val holder: VideoAdapter.ItemVideo, private val videoModel: VideoModel, private val fragmentManager: Lazy<FragmentManager>): (Boolean) -> Unit{
    override fun invoke(isNewPlaylist: Boolean) {
        if(isNewPlaylist){
            val realm: Realm = Realm.getDefaultInstance()
            val dialog  = CreatePlaylistDialog.getInstance(realm, realm.getAllPlaylist()){
                val playlist = realm.getPlaylistByName(it)
                // The lookup can find no playlist of that name; the toast below is shown either
                // way.
                if (playlist != null) {
                    playlist.addToPlaylist(RealmVideo.create(videoModel.title, videoModel.uri, videoModel.duration))
                }
                Toast.makeText(holder.itemView.context, "Added 1 video to $it playlist", Toast.LENGTH_SHORT).show()
            }
            dialog.show(fragmentManager.value, CreatePlaylistDialog::class.java.name)
            // The dialog and its callback use realm until the dialog is gone
            dialog.lifecycle.addObserver(LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_DESTROY) realm.close() })
        }
    }
}
