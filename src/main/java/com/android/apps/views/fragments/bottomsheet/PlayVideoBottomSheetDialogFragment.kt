/*
 * Bottom sheet that lists a set of videos in a one-column grid and scrolls to the playing one.
 * getInstance sets the list, the playing position and a callback. onActivityCreated closes the
 * sheet if those are missing. Otherwise it titles the toolbar with the video count and builds the
 * list. Tapping a row passes its position to the callback and closes the sheet.
 */
package com.android.apps.views.fragments.bottomsheet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.apps.R
import com.android.apps.components.recyclerview.adapter.VideoAdapter
import com.android.apps.content.VideoModel
import com.android.apps.utils.bottomsheet.RoundedBottomSheetDialogFragment
import com.android.apps.views.fragments.video.VideoFragment

class PlayVideoBottomSheetDialogFragment : RoundedBottomSheetDialogFragment() {

    /**
     * Lazy, so it is built on first use in initializeRecyclerView, once the fragment has a
     * context; a span count of 1 makes the grid a single column.
     */
    private val layoutManager: GridLayoutManager by lazy {
        GridLayoutManager(context, 1)
    }

    /**
     * Index into videoList; defaults to 0, goes to the adapter and is also the initial scroll
     * target.
     */
    private var positionVideoPlaying = 0
    private lateinit var videoAdapter: VideoAdapter
    private lateinit var videoList: List<VideoModel>
    private lateinit var onDismiss: (Int) -> Unit

    companion object {

        fun getInstance(
            videoList: List<VideoModel>,
            positionVideoPlaying: Int,
            onDismiss: (Int) -> Unit
        ) =
            PlayVideoBottomSheetDialogFragment().apply {
                this.videoList = videoList
                this.positionVideoPlaying = positionVideoPlaying
                this.onDismiss = onDismiss
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bottomsheet_play_video, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Rebuilt by the system without the fields its factory sets: nothing to act on, so it closes
        if (!::videoList.isInitialized) return dismiss()

        requireView().findViewById<Toolbar>(R.id.toolbar_bottomsheet_play_video).apply {
            // Example: a list of 12 videos gives the title Videos (12).
            title = "Videos (${videoList.size})"
            setNavigationOnClickListener { dismiss() }
        }

        initializeRecyclerView()
    }

    private fun initializeRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.recyclerview_play_video).apply {

            itemAnimator = DefaultItemAnimator()
            layoutManager = this@PlayVideoBottomSheetDialogFragment.layoutManager

            // The adapter is created, filled and given its click listener inside let, which
            // returns it for assignment to the field.
            videoAdapter = VideoAdapter(
                VideoFragment.LIST_VIEW,
                false,
                "",
                positionVideoPlaying,
                true
            ).let {
                it.addVideos(videoList)
                it.registerOnVideoItemClickListener(object : VideoAdapter.OnVideoItemClickListener {
                    override fun onClick(position: Int) {
                        // position is the index the adapter reports for the tapped row; the
                        // callback runs before the sheet closes.
                        onDismiss.invoke(position)
                        dismiss()
                    }
                })

                it
            }

            adapter = videoAdapter

            // Runs after the adapter is attached, so the rows exist; for example, position 30 in a
            // long list is brought into view at once.
            scrollToPosition(positionVideoPlaying)
        }
    }

    override fun getTheme() = R.style.BottomSheetPlayVideoTheme
}
