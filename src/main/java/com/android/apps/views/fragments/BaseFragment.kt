package com.android.apps.views.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * A page of MainActivity: its layout, toolbar title and toolbar menu. initialVariable runs on
 * create; initialViewComponent, load and event run in that order once the view exists.
 */
abstract class BaseFragment : Fragment() {

    abstract fun getLayoutId(): Int

    abstract fun getTitle(): String

    abstract fun getToolbarMenuId(): Int

    abstract fun onToolbarMenuItemClick(item: MenuItem)

    abstract fun menuAction(menu: Menu)

    open fun initialVariable() {}

    open fun initialViewComponent() {}

    open fun load() {}

    open fun event() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initialVariable()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialViewComponent()
        load()
        event()
    }
}
