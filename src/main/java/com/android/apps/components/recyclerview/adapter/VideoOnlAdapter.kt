/*
 * Binds a list of online videos to list rows, each showing a thumbnail, a title and a formatted
 * duration. Tapping a row opens PlayVideoActivity with every video in the list, each using its
 * medium-quality URL. The more button opens a quality picker, and the chosen quality's URL and
 * size are saved as a download record in a Realm transaction. Before saving,
 * createNameBeforeDownload and checkName find a free title by adding a numeric suffix to the video
 * id. Both rely on the shared nameSuffix counter, which must be 0 before each naming run.
 */
package com.android.apps.components.recyclerview.adapter

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.findFragment
import androidx.recyclerview.widget.RecyclerView

import com.android.apps.R
import com.android.apps.content.VideoModel
import com.android.apps.extensions.formatTime
import com.android.apps.model.Video
import com.android.apps.realm.createVideoDownload
import com.android.apps.realm.getPlaylistByName
import com.android.apps.views.activities.main.PlayVideoActivity
import com.android.apps.views.fragments.bottomsheet.VideoOnlBottomSheetDialogFragment
import com.bumptech.glide.Glide

import io.realm.Realm

import kotlinx.android.synthetic.main.item_list_video.view.*

class VideoOnlAdapter(private val listVideo: ArrayList<Video>, private val realm: Realm) :
    RecyclerView.Adapter<VideoOnlAdapter.ViewHolder>() {

    // The HD_ codes are the type values the bottom sheet passes back to its callback. nameSuffix
    // and localName sit in the companion, so every adapter instance shares them.
    companion object {
        const val HD_1080 = 0
        const val HD_720 = 1
        const val HD_480 = 2
        const val HD_320 = 3
        var nameSuffix = 0
        var localName = ""
        const val PLAYLIST_DOWNLOAD = "Downloaded"
    }
    // These hold the most recent quality pick and are overwritten by each one.
    var size: Int = 0
    // This list is rebuilt from scratch on every row tap, so it always mirrors listVideo in the
    // same order.
    private var listVideoModel = mutableListOf<VideoModel>()
    var urlVideo : String=""
    var name :String=""

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_list_video, parent, false)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {}

    override fun getItemCount(): Int {
        return listVideo.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        Glide.with(holder.itemView.context)
            .load(listVideo[position].videos.tiny.url)
            .into(holder.itemView.iv_thumbnail_video)

        holder.itemView.name_video.text = listVideo[position].title
        // Duration is multiplied by 1000 to get milliseconds for formatTime, for example 125
        // becomes 125000.
        holder.itemView.tv_duration.text =
            formatTime("HH:mm:ss", listVideo[position].duration * 1000L)

        // The lookup is lazy, so the enclosing fragment is found only when the menu is tapped;
        // findFragment throws if the view has no fragment.
        val fragmentManager by lazy {
            holder.itemView.findFragment<Fragment>().childFragmentManager
        }
        holder.itemView.iv_more_video.setOnClickListener {
            VideoOnlBottomSheetDialogFragment.getInstance(listVideo[position]) { type, _, _ ->
                val videos = listVideo[position].videos
                // A type matching no branch leaves the values from the previous pick in place.
                when (type) {
                    HD_1080 -> {
                        size = videos.large.size;urlVideo = videos.large.url; name = "1080"}
                    HD_720 -> {
                        size = videos.medium.size;urlVideo = videos.medium.url; name = "720" }
                    HD_480 -> { size = videos.small.size; urlVideo = videos.small.url; name = "480" }
                    HD_320 -> { size = videos.tiny.size; urlVideo = videos.tiny.url; name = "320" }


                }
                val model = listVideo[position]
                val title = createNameBeforeDownload(model.id, size)
                // The naming code counts up from whatever nameSuffix holds, so resetting it here
                // makes the next download start again from the bare id.
                nameSuffix = 0
                // Runs on a background thread, so it takes this pick's url and size, not the adapter
                // fields a later pick changes.
                val url = urlVideo
                val sizeVideo = size
                realm.executeTransactionAsync {
                    it.createVideoDownload(
                        model.id,
                        title,
                        url,
                        model.duration * 1000L,
                        sizeVideo
                    )
                }
            }.show(fragmentManager, VideoOnlBottomSheetDialogFragment::class.java.name)
        }

        holder.itemView.setOnClickListener {
            listVideoModel.clear()
            listVideo.forEach {
                listVideoModel.add(VideoModel(it.title.toString(), it.videos.medium.url, it.duration * 1000L))
            }
            val intent = Intent(holder.itemView.context, PlayVideoActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable("video_list",listVideoModel.toTypedArray())
            // The bound position indexes the serialized array, since that array is built from
            // listVideo in the same order.
            intent.putExtra("position_video", position)
            intent.putExtra(PlayVideoActivity.TYPE, "ONLINE")
            intent.putExtra("bundle",bundle)

            ContextCompat.startActivity(holder.itemView.context, intent, null)
        }

    }

    // With id 42 and downloads "42" and "42-1" of the same size, nameSuffix ends at 2 and the
    // result is "42-2".
    fun createNameBeforeDownload(id: Int?, size: Int?): String? {
        // A null id becomes the string "null".
        localName = id.toString()
        if (!checkName(id.toString(), size)) {
            // A nameSuffix of 0 means the bare id is free.
            if (nameSuffix in 1..3) localName += "-${nameSuffix}"
            return localName
        } else {
            // After four matches no new name is made; this returns the title of the existing
            // download with the bare id and this size, or null.
            val playList = realm.getPlaylistByName(PLAYLIST_DOWNLOAD)
            return playList?.findVideoByNameAndSize(localName, size)?.title
        }
    }

    // Counts up nameSuffix (at most to 4) while a downloaded video with the suffixed name and size already exists
    private fun checkName(name: String, size: Int?): Boolean {
        val video = realm.getPlaylistByName(PLAYLIST_DOWNLOAD)?.findVideoByNameAndSize(name, size)
        if (video == null) return false
        else {
            nameSuffix++
            if (nameSuffix == 4) return true
            else return checkName(localName + "-${nameSuffix}", size)
        }
    }
}
