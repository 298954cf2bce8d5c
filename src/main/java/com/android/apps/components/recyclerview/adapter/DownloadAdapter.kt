/*
 * Shows one row per RealmDownload from the passed list. Each row gets the title, a progress bar,
 * current and total byte text, and the image at item.url loaded with Glide. The adapter reads the
 * list but does not change it.
 */
package com.android.apps.components.recyclerview.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.apps.R
import com.android.apps.realm.models.RealmDownload
import com.bumptech.glide.Glide

class DownloadAdapter(private var listProgress : ArrayList<RealmDownload>) : RecyclerView.Adapter<DownloadAdapter.ViewHolder>() {

    var cancelDownload : CancelDownload? = null

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_video_download, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return listProgress.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val view = holder.itemView
        val item = listProgress[position]
        view.findViewById<TextView>(R.id.title_video).text = item.title
        // The Int is set directly on the bar, so its scale follows the bar's max from the layout.
        view.findViewById<ProgressBar>(R.id.progress_download).progress = item.progress
        view.findViewById<TextView>(R.id.bytes_current).text = item.bytesCurrent
        // The slash prefix makes the two text views read together as current/total.
        view.findViewById<TextView>(R.id.bytes_total).text = "/" + item.bytesTotal
        // Glide is bound to the row's context, so the request follows that context's lifecycle.
        Glide.with(view.context)
            .load(item.url)
            .into(view.findViewById<ImageView>(R.id.img_video))


    }

    interface CancelDownload {
        fun onCancel(item : RealmDownload)
    }
}
