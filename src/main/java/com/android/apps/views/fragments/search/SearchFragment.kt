/*
 * Searches an online video service by typed query or suggestion tag, shows the hits or the tag
 * list, and runs downloads one at a time from a Realm-backed queue. Search text from the toolbar
 * goes through loadVideoFromServer to loadVideoSuccess, which refills the list the adapter holds.
 * The queue is a detached copy of the live Realm download rows, and its head is the active
 * download. A completion broadcast moves the head into the downloaded playlist and deletes its
 * row, and the change listener then reloads the queue and starts the next item. The lateinit
 * fields are set in initialVariable, so it must run before any other hook uses them.
 */
package com.android.apps.views.fragments.search

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.apps.R
import com.android.apps.components.recyclerview.adapter.TagsSuggestionAdapter
import com.android.apps.components.recyclerview.adapter.VideoOnlAdapter
import com.android.apps.extensions.Download
import com.android.apps.extensions.getAbsolutePathFile
import com.android.apps.extensions.toast
import com.android.apps.model.Hits
import com.android.apps.model.Video
import com.android.apps.realm.deleteRealmDownload
import com.android.apps.realm.findAllDownload
import com.android.apps.realm.getPlaylistByName
import com.android.apps.realm.models.RealmDownload
import com.android.apps.realm.models.RealmVideo
import com.android.apps.utils.API.apis.APIs
import com.android.apps.utils.RxSearch.RxSearch
import com.android.apps.utils.divider.CustomItemDecoration
import com.android.apps.utils.fragment.push
import com.android.apps.views.fragments.BaseFragment
import com.android.apps.views.fragments.download.DownloadFragment
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.library.android.appwall.library.AppWall
import com.library.android.appwall.library.AppWallActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.realm.OrderedCollectionChangeSet
import io.realm.OrderedRealmCollectionChangeListener
import io.realm.Realm
import io.realm.RealmResults
import java.util.LinkedList
import java.util.Queue

class SearchFragment : BaseFragment() {
    /**
     * Holds the search requests still in flight; it is cleared before each new search and disposed
     * in onDestroy.
     */
    private val composite: CompositeDisposable by lazy {
        CompositeDisposable()
    }

    /**
     * The same list instance is handed to VideoOnlAdapter, so it is changed in place and never
     * reassigned, or the adapter would keep showing the old list.
     */
    private lateinit var listVideo: ArrayList<Video>
    /**
     * Holds unmanaged copies of the download rows in query order, so entries are not updated live
     * and must be reloaded by getVideoDownload.
     */
    private lateinit var queueDownload: Queue<RealmDownload>
    /**
     * A live query of every download row; the change listener is attached in event and removed in
     * onDestroy.
     */
    private lateinit var resultDownload: RealmResults<RealmDownload>
    private lateinit var videoOnlAdapter: VideoOnlAdapter
    /**
     * This stays null until menuAction runs, which is why the tag click uses a safe call.
     */
    private var searchView: SearchView? = null

    private lateinit var tagsAdapter: TagsSuggestionAdapter

    // Reloads the download queue whenever downloads are added or removed
    private val changeListener = OrderedRealmCollectionChangeListener {
            _: RealmResults<RealmDownload>?, changeSet: OrderedCollectionChangeSet ->
        if (!changeSet.insertions.isEmpty() || !changeSet.deletions.isEmpty()){
            // This is read before getVideoDownload, because that call overwrites the queue.
            val wasEmpty = queueDownload.isEmpty()
            getVideoDownload()
            // Only insertions and deletions reload the queue; changes to existing rows are
            // ignored. Only a new head starts: the queue was empty, or the finished head (row 0)
            // was deleted, which starts the next download.
            if (queueDownload.size>0 && (wasEmpty || 0 in changeSet.deletions)) startDownload()
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_search

    override fun getToolbarMenuId(): Int = R.menu.menu_search_screen


    @SuppressLint("CheckResult")
    override fun menuAction(menu: Menu) {
        // The cast throws if this menu item's action view is not a SearchView.
        searchView = menu.findItem(R.id.menu_video_search).actionView as SearchView
        searchView?.queryHint = "Search video"
        // distinctUntilChanged drops a query equal to the previous one, so repeating the same text
        // sends no new request.
        RxSearch.fromSearchView(searchView)
            .distinctUntilChanged()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe ({ q ->
                if (q.isEmpty()){
                    requireView().findViewById<RecyclerView>(R.id.tags_list).visibility = VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.list_video).visibility = GONE
                    requireView().findViewById<TextView>(R.id.no_result).visibility = GONE
                }
                else{
                    // Each request is kept in composite so onDestroy can dispose it before its
                    // callback touches the view; a new one disposes the earlier ones, whose
                    // answers are stale.
                    composite.clear()
                    composite.add(loadVideoFromServer(q))
                }
        }, {})

        // The callback gets whether the wall is ready, and the menu item is shown only when it is.
        AppWall.observerWhenReadyForUse(this){
            val wall = menu.findItem(R.id.appWall)
            if (it){
                wall.isVisible = true
                val iv = wall.actionView
                if (iv != null){
                    iv.setOnClickListener {v ->
                        startActivity(Intent(v.context, AppWallActivity::class.java))
                    }

                    val tv = iv.findViewById<TextView?>(R.id.tv_number_new_item)
                    if (tv!=null){
                        val number = AppWall.getNumberOfNewItem()
                        // A count of zero hides the badge, though its text is still set to "0".
                        if (number==0) tv.isVisible = false
                        tv.text = number.toString()
                    }
                }
            }
            else{
                wall.isVisible = false
            }
        }
    }

    override fun onToolbarMenuItemClick(item: MenuItem) {
        when(item.itemId){
            R.id.downloadFragment -> activity?.supportFragmentManager?.push(DownloadFragment(), container = R.id.main, allowAddToBackStack = true)
        }
    }

    /**
     * This starts only the head and leaves it in the queue; the head leaves when its row is
     * deleted in onComplete, or below when it has no url. Example: with queue [A without url, B],
     * A's row is deleted at index 0, the listener reloads [B] and starts B.
     */
    private fun startDownload(){
        if (queueDownload.size>0){
            val realmDownload = queueDownload.peek()
            if (!realmDownload.url.isNullOrEmpty()){
                activity?.let {
                    Download.getInstance(realmDownload, it, realm).downloadVideo()
                }
            }
            else{
                context?.toast(getString(R.string.can_not_download, realmDownload.title))
                realm.deleteRealmDownload(realmDownload)
            }
        }
    }

    override fun getTitle(): String = "Online"

    override fun initialVariable() {
        listVideo = ArrayList()
        queueDownload = LinkedList()
        videoOnlAdapter = VideoOnlAdapter(listVideo, realm)
        resultDownload = realm.findAllDownload()
        // The receiver is registered on the activity and unregistered in onDestroy, so the two
        // calls must stay paired.
        activity?.registerReceiver(onComplete, IntentFilter(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        tagsAdapter = TagsSuggestionAdapter(listTags)
    }

    override fun initialViewComponent() {
        requireView().findViewById<RecyclerView>(R.id.list_video).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.list_video).adapter = videoOnlAdapter

        // Wrapping in rows lets the tag chips flow onto the next line when a row is full.
        val manager = FlexboxLayoutManager(context)
        manager.flexWrap = FlexWrap.WRAP
        manager.flexDirection = FlexDirection.ROW
        requireView().findViewById<RecyclerView>(R.id.tags_list).layoutManager = manager
        requireView().findViewById<RecyclerView>(R.id.tags_list).adapter = tagsAdapter

        context?.let { requireView().findViewById<RecyclerView>(R.id.list_video).addItemDecoration(
            CustomItemDecoration(it)) }

        initialAdBanner()
    }

    /**
     * This resumes downloads whose rows already exist when the screen opens; later rows start
     * through the change listener.
     */
    override fun load() {
        getVideoDownload()
        if (queueDownload.size>0){
            startDownload()
        }
    }

    override fun event() {
        resultDownload.addChangeListener(changeListener)

        tagsAdapter.onClick = object : TagsSuggestionAdapter.OnItemClick{
            override fun click(key: String) {
                // A tag click acts like a typed query: it drops earlier requests and takes focus
                // from the search field.
                composite.clear()
                composite.add(loadVideoFromServer(key))
                searchView?.clearFocus()
            }
        }
    }

    private fun initialAdBanner(){
        val adView = requireView().findViewById<AdView>(R.id.adView)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    /**
     * Opened on first use and closed in onDestroy, after the listener and receiver that use it are
     * removed.
     */
    private val realm: Realm by lazy {
        Realm.getDefaultInstance()
    }

    /**
     * The queue is rebuilt from scratch, and copyFromRealm detaches the entries so they are not
     * live-updated.
     */
    private fun getVideoDownload(){
        queueDownload.clear()
        queueDownload.addAll(realm.copyFromRealm(resultDownload))
    }

    /**
     * Returns the subscription so callers can keep it in composite; results come back on the main
     * thread because both handlers touch views.
     */
    private fun loadVideoFromServer(q: String): Disposable {
        return APIs.videoService.loadVideoFromURL(q = q)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ data ->
                loadVideoSuccess(data)
            }, { error ->
                error.printStackTrace()
                Log.e("err", error.message.toString())
                // An error without a message is passed on as the text "null".
                loadVideoFail(error.message.toString())
            })
    }

    private fun loadVideoSuccess(data: Hits){
        requireView().findViewById<RecyclerView>(R.id.list_video).visibility = VISIBLE
        requireView().findViewById<RecyclerView>(R.id.tags_list).visibility = GONE
        // Example: zero hits shows an empty list with the no-result text visible; one or more hits
        // hide that text.
        requireView().findViewById<TextView>(R.id.no_result).visibility = if (data.listVideo.size>0) GONE else VISIBLE
        listVideo.clear()
        listVideo.addAll(data.listVideo)
        videoOnlAdapter.notifyDataSetChanged()
    }

    private fun loadVideoFail(error: String){
        // Only the results list is hidden; the tag list and no-result text keep their current
        // visibility.
        requireView().findViewById<RecyclerView>(R.id.list_video).visibility = GONE
        context?.toast(resId = R.string.load_fail)
    }

    // Moves the finished download into the "downloaded" playlist and drops it from the queue
    private val onComplete = object : BroadcastReceiver() {
        override fun onReceive(p0: Context?, p1: Intent?) {
            // A completion broadcast that arrives while the queue is empty changes nothing.
            if (queueDownload.size>0){
                // The completed broadcast is credited to the queue head, matching the item
                // startDownload started. The Intent's download id is not read.
                queueDownload.peek()?.let {
                    context?.let { cxt ->
                        val playlist = realm.getPlaylistByName(getString(R.string.downloaded))
                        // The file path is built only when the entry has a url; otherwise the
                        // video is created with a null path.
                        playlist?.addToPlaylist(RealmVideo.create(it.title, it.url?.let { url -> url.getAbsolutePathFile(cxt, it.title) },
                            it.duration))
                        playlist?.updateSizeVideoByName(it.title, it.size)
                    }
                    // Deleting the head row reports a deletion at index 0 to changeListener, which
                    // reloads the queue and starts the next download.
                    realm.deleteRealmDownload(it)
                }
            }
        }
    }

    override fun onDestroy() {
        // Requests, the receiver and the Realm listener are all stopped before realm.close,
        // because each of them can use realm.
        composite.dispose()
        activity?.unregisterReceiver(onComplete)
        resultDownload.removeChangeListener(changeListener)
        realm.close()
        super.onDestroy()
    }

    companion object{
        /**
         * A fixed list of suggestion terms, shared by every instance of the fragment.
         */
        private val listTags = arrayListOf<String>("hello", "ocean", "animal", "scenary",
        "nature", "island", "city")
    }
}
