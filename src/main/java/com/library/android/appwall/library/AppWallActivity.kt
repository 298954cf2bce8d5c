/*
 * The screen that lists the apps AppWall kept; the toolbar's back arrow finishes it.
 */
package com.library.android.appwall.library

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.library.android.appwall.library.adapter.AppWallItemAdapter

/**
 * Lists the apps of AppWall; a row or its Install button opens the store page.
 */
class AppWallActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_app_wall)
        findViewById<Toolbar>(R.id.toolbar_app_wall).setNavigationOnClickListener { finish() }
        findViewById<RecyclerView>(R.id.list_app_wall).apply {
            layoutManager = LinearLayoutManager(context)
            // AppWall.apps is read once, at creation, so apps that arrive later show only when the
            // screen is opened again.
            adapter = AppWallItemAdapter().also { it.submitList(AppWall.apps) }
        }
    }
}
