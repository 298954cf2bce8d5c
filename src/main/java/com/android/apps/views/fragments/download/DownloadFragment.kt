/*
 * Lists downloads stored in Realm in a vertical RecyclerView. initialVariable creates the list,
 * the live query results and an adapter bound to that same list. It has to run before event, load
 * and initialViewComponent, which use those lateinit fields. load, and every change reported by
 * the listener that event attaches, copy the results into the list again and notify the adapter.
 * The Realm instance opens on first use and closes in onDestroy.
 */
package com.android.apps.views.fragments.download

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.apps.R
import com.android.apps.components.recyclerview.adapter.DownloadAdapter
import com.android.apps.realm.findAllDownload
import com.android.apps.realm.models.RealmDownload
import com.android.apps.views.fragments.BaseFragment
import io.realm.Realm
import io.realm.RealmResults

class DownloadFragment : BaseFragment() {
    /**
     * First opened by the query in initialVariable. Once onDestroy closes it, the results and
     * their listener can no longer be used.
     */
    private val realm: Realm by lazy { Realm.getDefaultInstance() }
    private lateinit var resultDownload: RealmResults<RealmDownload>
    /**
     * The adapter holds this same list object, so getVideoDownload changes it in place instead of
     * replacing it.
     */
    private lateinit var listDownload: ArrayList<RealmDownload>
    private lateinit var downloadAdapter: DownloadAdapter

    /**
     * This callback runs after the fragment's view is created, so requireView inside
     * initializeMenu has a view to return.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initializeMenu()
    }

    override fun event() {
        // Each change to the query results triggers a full reload instead of an item-by-item
        // update.
        resultDownload.addChangeListener { _ -> getVideoDownload() }
    }

    override fun initialVariable() {
        listDownload = arrayListOf()
        resultDownload = realm.findAllDownload()
        downloadAdapter = DownloadAdapter(listDownload)
    }

    override fun getLayoutId(): Int = R.layout.fragment_download


    override fun load() {
        getVideoDownload()
    }

    private fun getVideoDownload() {
        listDownload.clear()
        // copyFromRealm produces detached copies. The adapter gets snapshots that do not update on
        // their own, which is why the change listener rebuilds the list.
        listDownload.addAll(realm.copyFromRealm(resultDownload))
        downloadAdapter.notifyDataSetChanged()
    }

    override fun initialViewComponent() {
        requireView().findViewById<RecyclerView>(R.id.list_video_downloading).apply {
            layoutManager = LinearLayoutManager(this@DownloadFragment.context, LinearLayoutManager.VERTICAL, false)
        }.also {
            it.adapter = downloadAdapter
        }
    }

    private fun initializeMenu() {
        requireView().findViewById<Toolbar>(R.id.toolbar_fragment_download).apply {
            setNavigationOnClickListener {
                // Pops the hosting activity's back stack. If the fragment is not attached,
                // activity is null and nothing happens.
                activity?.supportFragmentManager?.popBackStack()
            }
            inflateMenu(R.menu.menu_download)
            title = context.getString(R.string.downloading)
        }
    }

    override fun onDestroy() {
        realm.close()
        super.onDestroy()
    }


    override fun getToolbarMenuId(): Int = R.menu.menu_download

    override fun getTitle(): String = "Downloading"

    /**
     * Clicks on items from menu_download are not handled here, so they do nothing.
     */
    override fun onToolbarMenuItemClick(item: MenuItem) {
    }

    override fun menuAction(menu: Menu) {
    }
}
