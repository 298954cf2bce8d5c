/*
 * Settings screen that fills BaseFragment's hooks with a title, layout and toolbar menu. It hosts
 * the preference list as a child fragment and turns toolbar menu clicks into a plain-text share.
 */
package com.android.apps.views.fragments.setting

import android.content.Intent
import android.view.Menu
import android.view.MenuItem
import com.android.apps.R
import com.android.apps.utils.fragment.push
import com.android.apps.views.fragments.BaseFragment

class SettingFragment : BaseFragment() {

    override fun getTitle(): String = "Setting"

    override fun getLayoutId(): Int = R.layout.fragment_setting

    override fun getToolbarMenuId(): Int = R.menu.menu_setting

    override fun menuAction(menu: Menu) {

    }

    /**
     * The item is never inspected, so every menu entry triggers the same share.
     */
    override fun onToolbarMenuItemClick(item: MenuItem) {
        val sendIntent: Intent = Intent().apply {
            action = Intent.ACTION_SEND
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            putExtra(Intent.EXTRA_TEXT, "Hey, download this app!\n"+"https://play.google.com/store/apps/details?id=no1.video.player")
            type = "text/plain"
        }
        startActivity(sendIntent)
    }

    override fun initialViewComponent() {
        // The child manager places the preference list inside this fragment's own fragment_setting
        // container.
        childFragmentManager.push(PrefsFragment(), container = R.id.fragment_setting)
    }
}
