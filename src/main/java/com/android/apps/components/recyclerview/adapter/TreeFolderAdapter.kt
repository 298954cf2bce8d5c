/*
 * Shows a directory's files and subfolders as rows and reacts to taps on them. Each bind fills a
 * row from its File: a file gets a Glide-loaded icon and its size, while a folder gets a folder
 * icon, an entry count and a more button. Tapping a file plays it through PlayVideoActivity, and
 * tapping a folder is handed to onClick by position. The folder's more button opens a bottom sheet
 * that can shuffle-play the folder's videos or add them to a playlist stored in Realm.
 */
package com.android.apps.components.recyclerview.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.android.apps.R
import com.android.apps.content.VideoModel
import com.android.apps.extensions.ByteCountSI
import com.android.apps.extensions.checkVideoExtension
import com.android.apps.extensions.FileManager
import com.android.apps.extensions.formatDateTime
import com.android.apps.realm.getAllPlaylist
import com.android.apps.realm.getPlaylistByName
import com.android.apps.realm.models.RealmVideo
import com.android.apps.views.activities.main.PlayVideoActivity
import com.android.apps.views.fragments.bottomsheet.FolderBottomSheetDialogFragment
import com.android.apps.views.fragments.dialogfragment.AddPlaylistDialog
import com.android.apps.views.fragments.dialogfragment.CreatePlaylistDialog
import com.bumptech.glide.Glide
import io.realm.Realm

import java.io.File

/**
 * Each row is the File at the same index of listFolder; fileManager decides which files count as
 * videos, both when counting entries and when building the sheet's list.
 */
class TreeFolderAdapter(
    private val listFolder: ArrayList<File>,
    private val fileManager: FileManager
) :
    RecyclerView.Adapter<TreeFolderAdapter.ViewHolder>() {

    /**
     * Gets taps on folder rows only, since taps on file rows start playback directly.
     */
    var onClick: OnItemClick? = null

    /**
     * Scratch list for clickToPlay, which adds the tapped video and builds the intent from it; the
     * click handler clears it right after, so each intent carries only one video.
     */
    private var videoList: ArrayList<VideoModel> = arrayListOf()

    interface OnItemClick {
        fun click(position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_folder, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listFolder.size
    }

    @SuppressLint("SimpleDateFormat")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // bind data
        holder.itemView.apply {

            // get data at position
            val data = listFolder[position]
            val nameFolder = findViewById<TextView>(R.id.name_folder)
            nameFolder.text = data.name

            val lastModified = findViewById<TextView>(R.id.lastModified)
            lastModified.text =
                formatDateTime("dd MMM, yyyy", data.lastModified())

            // Files and folders reuse the same views, so each branch sets the icon, the more
            // button's visibility and the properties text again to overwrite what an earlier bind
            // left.
            if (data.isFile) {
                val iconFolder = findViewById<ImageView>(R.id.icon_folder)

                // The file itself is given to Glide as the row icon.
                Glide.with(context)
                    .load(data.absoluteFile)
                    .into(iconFolder)

                val more = findViewById<ImageView>(R.id.item_folder_more)
                more.visibility = View.GONE

                val properties = findViewById<TextView>(R.id.properties)
                properties.text = ByteCountSI(data.length())
            } else {
                val iconFolder = findViewById<ImageView>(R.id.icon_folder)
                iconFolder.setImageResource(R.drawable.ic_folder_golden_yellow)

                val more = findViewById<ImageView>(R.id.item_folder_more)
                more.visibility = View.VISIBLE
                more.setOnClickListener { openFolderSheet(context, data) }

                val totalFile = countEntries(data)
                // A count of 0 or 1 reads "item", and anything higher reads "items".
                val item = if (totalFile > 1) "items" else "item"

                val properties = findViewById<TextView>(R.id.properties)
                properties.text = "$totalFile $item"
            }

            // set onClick on item view
            this.setOnClickListener {
                // Only this branch touches videoList, and it clears it once clickToPlay has put it
                // in the intent.
                if (data.isFile) {
                    clickToPlay(context,data)
                    videoList.clear()
                } else {
                    // The position is the one captured when the row was bound.
                    onClick?.click(position)
                }
            }
        }
    }

    // Counts the entries of a folder, leaving out files that are not videos
    private fun countEntries(path: File): Int {
        var totalFile = 0
        // When listFiles returns null, as for a path that is not a readable directory, the count
        // stays 0. Otherwise every entry counts and each non-video file takes one off: 2 folders,
        // 2 videos and 1 text file give 4.
        path.listFiles()?.also { files ->
            totalFile = files.size
            files.forEach {
                if (it.isFile && !fileManager.checkVideoExtension(it.absolutePath)) {
                    totalFile--
                }
            }
        }
        return totalFile
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // The folder sheet: shuffle-play or add to a playlist every video of the folder
    private fun openFolderSheet(context: Context, folder: File) {
        /**
         * Subfolders are left out here, unlike in countEntries. Titles keep the text before the
         * first dot, so "clip.final.mp4" becomes "clip".
         */
        val videos = folder.listFiles().orEmpty()
            .filter { it.isFile && fileManager.checkVideoExtension(it.absolutePath) }
            .map { VideoModel(it.name.split(".")[0], it.absolutePath, durationOf(it)) }
        /**
         * Requires the row's context to be an AppCompatActivity, or the cast throws.
         */
        val fragmentManager = (context as AppCompatActivity).supportFragmentManager
        FolderBottomSheetDialogFragment.getInstance(folder.name, folder.absolutePath, videos) { action, _, _ ->
            when (action) {
                // The empty check keeps random() from throwing on an empty range.
                VideoAdapter.SHUFFLE -> if (videos.isNotEmpty()) {
                    PlayVideoActivity.start(context, videos, videos.indices.random(), isShuffle = true)
                }
                VideoAdapter.ADD_TO_PLAYLIST -> AddPlaylistDialog.getInstance(videos) { isNewPlaylist ->
                    if (isNewPlaylist) {
                        val realm = Realm.getDefaultInstance()
                        CreatePlaylistDialog.getInstance(realm, realm.getAllPlaylist()) { name ->
                            realm.getPlaylistByName(name)
                                ?.addAllToPlaylist(videos.map { RealmVideo.create(it.title, it.uri, it.duration) })
                        }.show(fragmentManager, CreatePlaylistDialog::class.java.name)
                        realm.close()
                    }
                }.show(fragmentManager, AddPlaylistDialog::class.java.name)
            }
        }.show(fragmentManager, FolderBottomSheetDialogFragment::class.java.name)
    }

    // Released before the duration is returned, or when reading it throws, so the retriever's
    // native resources are freed.
    private fun durationOf(file: File): Long = MediaMetadataRetriever().let {
        try {
            it.setDataSource(file.absolutePath)
            // A file without a duration entry yields 0L, while a non-numeric value makes toLong
            // throw after release has run.
            it.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong() ?: 0L
        } finally {
            it.release()
        }
    }

    internal fun clickToPlay(context: Context, data: File) {
        val durationVideo = durationOf(data)

        videoList
            .add(
                VideoModel(
                    data.name.split(".")[0],
                    data.absolutePath,
                    durationVideo
                )
            )//Make a list to add video to VideoList

        //Send bundle to the video player
        val bundle = Bundle()
        // The player gets the list as an array under "video_list", with the shuffle flag, the
        // "OFFLINE" type and a start index.
        bundle.putSerializable("video_list", videoList.toTypedArray())

        val intent = Intent(context, PlayVideoActivity::class.java)
        intent.putExtra("isShuffle", true)
        intent.putExtra(PlayVideoActivity.TYPE, "OFFLINE")
        intent.putExtra("bundle",bundle)
        // With the single video in the list, this index is always 0.
        intent.putExtra("position_video", videoList.indices.random())
        ContextCompat.startActivity(context, intent, null)
    }
}
