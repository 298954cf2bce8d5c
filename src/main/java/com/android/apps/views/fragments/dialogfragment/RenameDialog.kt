/*
 * Lets the user rename either a playlist or a video file, depending on which factory built the
 * dialog. Both cases share one layout with an edit field, a cancel label and a rename label, and
 * both refuse an empty name. The playlist case checks the new name against the given results
 * before renaming. The video case renames the file on disk and keeps everything from its first dot
 * onward. It then rewrites matching RealmVideo records in a transaction, so their stored uri and
 * title follow the file.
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
import com.android.apps.realm.models.RealmPlaylist
import com.android.apps.realm.models.RealmVideo
import io.realm.Realm
import io.realm.RealmResults
import java.io.File

class RenameDialog : DialogFragment() {
    /**
     * Set, together with realmResultPlaylist, only by the playlist factory. When the video factory
     * is used, both stay uninitialized.
     */
    private lateinit var realmPlaylist: RealmPlaylist
    private lateinit var realmResultPlaylist: RealmResults<RealmPlaylist>
    /**
     * Non-null only when the video factory was used. onViewCreated uses this value to choose the
     * file-renaming path.
     */
    private var videoUri: String? = null
    private var videoName: String? = null

    companion object {
        fun getInstance(
            realmPlaylist: RealmPlaylist,
            playlist: RealmResults<RealmPlaylist>
        ): RenameDialog {
            val renameDialog = RenameDialog()
            renameDialog.realmPlaylist = realmPlaylist
            renameDialog.realmResultPlaylist = playlist
            return renameDialog
        }

        // Renames the video file at uri in its folder, keeping its extension
        fun getInstance(uri: String, name: String) = RenameDialog().apply {
            videoUri = uri
            videoName = name
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        // The layout is inflated with a null parent, so there is no container for its root layout
        // attributes to be resolved against.
        return inflater.inflate(R.layout.dialog_rename, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Rebuilt by the system without the fields its factory sets: nothing to act on, so it closes
        if (videoUri == null && !::realmPlaylist.isInitialized) return dismiss()
        // A video uri takes precedence. renameVideoFile wires up the labels itself, and the return
        // skips the playlist setup below, whose lateinit fields are unset in this case.
        videoUri?.let { return renameVideoFile(File(it)) }
        requireView().findViewById<EditText>(R.id.edt_rename).setText(realmPlaylist.name)

        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        requireView().findViewById<TextView>(R.id.tv_rename).setOnClickListener {
            val nameOfPlaylist = requireView().findViewById<EditText>(R.id.edt_rename).text.toString()
            if (nameOfPlaylist.isEmpty())
                Toast.makeText(context, "Empty", Toast.LENGTH_SHORT).show()
            else {
                // The match is exact and case-sensitive against every playlist in the results. Any
                // match shows the "already exists" toast and leaves the dialog open so the user
                // can edit the name.
                if (realmResultPlaylist.none { playlist -> playlist.name == nameOfPlaylist }) {
                    realmPlaylist.rename(nameOfPlaylist)
                    Toast.makeText(
                        context,
                        getString(R.string.reanamed_successfully),
                        Toast.LENGTH_SHORT
                    ).show()
                    dismiss()
                } else
                    Toast.makeText(
                        context,
                        getString(R.string.playlist_already_exists, nameOfPlaylist),
                        Toast.LENGTH_SHORT
                    ).show()
            }
        }
    }

    /**
     * Builds the target name from the typed text plus the old name's suffix, then tries to rename
     * the file.
     */
    private fun renameVideoFile(file: File) {
        val editText = requireView().findViewById<EditText>(R.id.edt_rename)
        editText.setText(videoName)
        requireView().findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        requireView().findViewById<TextView>(R.id.tv_rename).setOnClickListener {
            val newName = editText.text.toString()
            // Everything from the first dot is kept: "clip.final.mp4" splits to "clip" (length 4),
            // so the suffix is ".final.mp4", and typing "intro" gives "intro.final.mp4". A name
            // with no dot gets no suffix.
            val target = File(file.parentFile, newName + file.name.substring(file.name.split(".")[0].length))
            // The order of checks matters. An empty name is rejected first. An existing target is
            // rejected next, so renameTo is never tried over another file. renameTo runs only
            // after both checks pass, and if it returns false the last branch shows the failure
            // toast.
            when {
                newName.isEmpty() -> Toast.makeText(context, "Empty", Toast.LENGTH_SHORT).show()
                target.exists() -> Toast.makeText(context, "$newName already exists", Toast.LENGTH_SHORT).show()
                file.renameTo(target) -> {
                    // Playlist entries follow the file
                    Realm.getDefaultInstance().use { realm ->
                        realm.executeTransaction {
                            // Only records whose uri equals the old file's absolute path exactly
                            // are changed. Each one gets the typed name as its title and the
                            // target's absolute path as its uri.
                            it.where(RealmVideo::class.java).equalTo("uri", file.absolutePath).findAll().forEach { video ->
                                video.title = newName
                                video.uri = target.absolutePath
                            }
                        }
                    }
                    Toast.makeText(context, getString(R.string.reanamed_successfully), Toast.LENGTH_SHORT).show()
                    dismiss()
                }
                else -> Toast.makeText(context, "Rename $videoName failed", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
