/*
 * Shows read-only details of one video in a dialog with no title bar. The factory stores the
 * VideoModel in a field. Once the view exists, each label is filled either from the model or from
 * the file at the model's uri path. The OK label closes the dialog. Nothing else keeps the model,
 * so onViewCreated must check that the field was set before it reads it.
 */
package com.android.apps.views.fragments.dialogfragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.android.apps.R
import com.android.apps.content.VideoModel
import com.android.apps.extensions.ByteCountSI
import com.android.apps.extensions.formatDateTime
import com.android.apps.extensions.formatTime
import java.io.File

class PropertiesDialog : DialogFragment() {

    /**
     * Set only by getInstance. Reading it while unset throws, which is why onViewCreated checks
     * isInitialized first.
     */
    private lateinit var videoModel: VideoModel
    companion object {
        fun getInstance(videoModel: VideoModel): PropertiesDialog {
            val propertiesDialog = PropertiesDialog()
            propertiesDialog.videoModel = videoModel
            return propertiesDialog
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A window feature can only be requested before content is set, so the request is made
        // here, before the inflated layout becomes the window's content.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return inflater.inflate(R.layout.dialog_properties, container, false)
    }

    @SuppressLint("SimpleDateFormat")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Rebuilt by the system without the fields its factory sets: nothing to act on, so it closes
        if (!::videoModel.isInitialized) return dismiss()
        val filePath = videoModel.uri
        // The uri is used as a plain file path. If no file exists there, File.length() and
        // File.lastModified() both return 0, so the dialog shows a zero size and the epoch date
        // rather than failing.
        val file = File(filePath)
        val length = file.length()
        requireView().findViewById<TextView>(R.id.tv_name_file_properties).text = videoModel.title
        requireView().findViewById<TextView>(R.id.tv_location_properties).text = file.parent
        // The format is everything after the last dot: for "/a/clip.mp4", lastIndexOf gives 7,
        // index becomes 8 and the label shows "mp4". With no dot, lastIndexOf is -1, index is 0
        // and the whole path is shown.
        val index = filePath.lastIndexOf(".") + 1
        requireView().findViewById<TextView>(R.id.tv_format_properties).text =
            filePath.substring(index)
        requireView().findViewById<TextView>(R.id.tv_size_properties).text =
            ByteCountSI(length)
        val duration = videoModel.duration
        requireView().findViewById<TextView>(R.id.tv_duration_properties).text =
            formatTime("HH:mm:ss", duration)
        // Milliseconds since the epoch, formatted below as hour, minute and date.
        val date = file.lastModified()
        requireView().findViewById<TextView>(R.id.tv_date_properties).text =
            formatDateTime("HH:mm dd MMM, yyyy", date)

        requireView().findViewById<TextView>(R.id.tv_ok_properties).setOnClickListener {
            dismiss()
        }

    }

}
