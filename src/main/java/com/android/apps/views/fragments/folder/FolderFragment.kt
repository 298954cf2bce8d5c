/*
 * Browses device storage as a folder tree that lists only subfolders and files passing the video
 * extension check, with a breadcrumb row naming each opened level. Opening a folder refills
 * listFolder and then pushes that folder onto the FileManager path stack. Going back pops that
 * stack and relists the popped folder's parent. Back presses arrive from MainActivity through the
 * OnBackPressFolder callback set in event, and breadcrumb taps climb by repeating the same
 * one-level step.
 */
package com.android.apps.views.fragments.folder

import android.os.Environment
import android.view.Menu
import android.view.MenuItem

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.apps.R
import com.android.apps.components.recyclerview.adapter.BreadCrumbAdapter
import com.android.apps.components.recyclerview.adapter.TreeFolderAdapter
import com.android.apps.extensions.checkVideoExtension
import com.android.apps.extensions.FileManager
import com.android.apps.utils.fragment.OnBackPressFolder
import com.android.apps.views.activities.main.MainActivity
import com.android.apps.views.fragments.BaseFragment
import com.google.android.gms.ads.AdRequest

import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.fragment_folder.view.*

import java.io.File
import java.util.Stack

class FolderFragment : BaseFragment() {

  private val composite by lazy { CompositeDisposable() }
  private lateinit var listFolder: ArrayList<File>
  private lateinit var listFolderSearch: ArrayList<File>
  private lateinit var listBreadCrumb: ArrayList<String>
  private lateinit var stackFolder: Stack<File>
  private lateinit var fileManager: FileManager
  private lateinit var treeFolderAdapter: TreeFolderAdapter
  private lateinit var breadcrumbAdapter: BreadCrumbAdapter
  private lateinit var path: File

  override fun getLayoutId(): Int {
    return R.layout.fragment_folder
  }

  override fun getTitle(): String {
    return "Folder"
  }

  override fun getToolbarMenuId(): Int {
    return R.menu.menu_folder
  }

  override fun onToolbarMenuItemClick(item: MenuItem) {}

  override fun menuAction(menu: Menu) {}

  override fun initialVariable() {
    listFolder = arrayListOf()
    stackFolder = Stack()
    // The same Stack instance is handed to FileManager.getInstance, and after this the path stack
    // is only changed through fileManager calls.
    fileManager = FileManager.getInstance(stackFolder)
    treeFolderAdapter = TreeFolderAdapter(listFolder, fileManager)
    path = File(Environment.getExternalStorageDirectory().toString())
    listBreadCrumb = arrayListOf()
    breadcrumbAdapter = BreadCrumbAdapter(listBreadCrumb)
    listFolderSearch = arrayListOf()
  }

  override fun initialViewComponent() {
    requireView().list_folder.layoutManager =
      LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    requireView().list_folder.adapter = treeFolderAdapter
    requireView().mBreadcrumb.layoutManager =
      LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    requireView().mBreadcrumb.adapter = breadcrumbAdapter
    initializeAdBanner()
  }

  private fun initializeAdBanner() {
    val adRequest: AdRequest = AdRequest.Builder().build()
    requireView().adView.loadAd(adRequest)
  }

  override fun load() {
    // The stack is prepared from the root path before open(path) pushes the root as the shown
    // folder, and the root crumb is added only here.
    fileManager.initializePathStackWithAbsolutePath(path)
    open(path)
    listBreadCrumb.add("Phone Storage")
    breadcrumbAdapter.notifyDataSetChanged()
  }

  override fun event() {
    treeFolderAdapter.onClick = object : TreeFolderAdapter.OnItemClick {
      override fun click(position: Int) {
        // position indexes listFolder, which populateList refills and notifies for each folder
        // shown.
        val file = listFolder[position]
        open(file)
        breadcrumbAdapter.addData(file.name)
        requireView().mBreadcrumb.smoothScrollToPosition(breadcrumbAdapter.itemCount)
      }
    }

    // MainActivity hands back presses on the Folder tab to this
    (context as MainActivity).onBackPressFolder = object : OnBackPressFolder {
      override fun getCountStackFile(): Int {
        return fileManager.pathStackItemCount
      }

      override fun backPress() {
        // The shown folder is popped and its parent relisted first, then the last crumb is dropped
        // to match.
        moveUpDirectory()
        breadcrumbAdapter.deleteData()
      }
    }

    breadcrumbAdapter.onClick = object : BreadCrumbAdapter.OnClickBreadCrumb {
      override fun click(position: Int) {
        // Climbing runs before deleteDataRange because moveToCurrentFolder counts its steps from
        // listBreadCrumb.size.
        moveToCurrentFolder(position)
        breadcrumbAdapter.deleteDataRange(position)
      }
    }
  }

  private fun open(file: File) {
    populateList(file)
    fileManager.pushToPathStack(file)
  }

  private fun populateList(file: File) {
    listFolder.clear()
    // listFiles returns null for an unreadable path or a non-directory, which leaves the list
    // empty; entries keep listFiles order without sorting.
    val files = file.listFiles()
    files?.let {
      for (item in it) {
        if (item.isDirectory) {
          listFolder.add(item)
        } else {
          if (fileManager.checkVideoExtension(item.absolutePath)) {
            listFolder.add(item)
          }
        }
      }
    }
    treeFolderAdapter.notifyDataSetChanged()
  }

  private fun moveUpDirectory() {
    val parentFile =
      fileManager
        .popFromPathStack()
        .parentFile

    // The popped entry is the folder on screen, so its parentFile is the one to show; a null
    // parent changes nothing on screen, though the pop has still happened.
    parentFile?.let { populateList(it) }
  }

  private fun moveToCurrentFolder(position: Int) {
    // Climbs one level per crumb right of the tapped one: with four crumbs (Phone Storage, A, B,
    // C) and position 1, i runs 3 then 2, so two pops land on A.
    for (i in listBreadCrumb.size - 1 downTo position + 1) moveUpDirectory()
  }
}
