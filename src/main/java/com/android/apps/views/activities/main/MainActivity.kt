/*
 * Runs the app's main screen. A storage-permission check gates setup, and only once access is
 * granted does it build a four-page pager and wire the bottom navigation to it. Selecting a tab
 * moves the pager, the pager's page-change callback checks the matching tab, and each move
 * rebuilds the shared toolbar from the selected fragment. Permission results and returns from the
 * settings screen both loop back into the same check. Back presses are routed by page: a download
 * fragment found by its tag is popped, and the first page defers to onBackPressFolder.
 */
package com.android.apps.views.activities.main

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.MenuItem
import android.view.WindowManager
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.viewpager.widget.ViewPager
import com.android.apps.R
import com.android.apps.components.ad.AdComponents
import com.android.apps.components.viewpager.adapter.FragmentContentPagerAdapter
import com.android.apps.components.viewpager.views.NonSwipeableViewPager
import com.android.apps.extensions.isLollipopAbove
import com.android.apps.extensions.isMarshmallowAbove
import com.android.apps.extensions.isPermissionGranted
import com.android.apps.extensions.onConfirmed
import com.android.apps.extensions.onDenied
import com.android.apps.utils.confirm
import com.android.apps.utils.fragment.OnBackPressFolder
import com.android.apps.views.activities.BaseActivity
import com.android.apps.views.fragments.BaseFragment
import com.android.apps.views.fragments.download.DownloadFragment
import com.android.apps.views.fragments.folder.FolderFragment
import com.android.apps.views.fragments.playlist.PlaylistFragment
import com.android.apps.views.fragments.search.SearchFragment
import com.android.apps.views.fragments.setting.SettingFragment
import com.google.android.material.bottomnavigation.BottomNavigationMenu
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlin.system.exitProcess

class MainActivity : BaseActivity(), ViewPager.OnPageChangeListener {

    /**
     * One code serves both the runtime permission request and the settings-screen launch, so
     * either result path re-enters isStoragePermissionGranted.
     */
    private val REQUEST_PERMISSION_STORAGE_CODE = 1

    /**
     * Not assigned within this class; while it is null, a back press on the first page does
     * nothing at all.
     */
    var onBackPressFolder: OnBackPressFolder? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    /**
     * The pager and navigation are not built here; isStoragePermissionGranted builds them only
     * once access is granted or on versions that need no runtime grant.
     */
    override fun initializeViewComponent() {
        // initialize permission check
        isStoragePermissionGranted(false)

        // initialize ad
        initializeAds()
    }

    private fun initializeViewPager() {
        // The system bars are made transparent and the window background is drawn behind them.
        if (isLollipopAbove()) {
            val background = resources.getDrawable(R.drawable.background_app)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = resources.getColor(android.R.color.transparent)
            window.navigationBarColor = resources.getColor(android.R.color.transparent)
            window.setBackgroundDrawable(background)
        }


        // Initialize fragment
        val fragments = arrayOf<BaseFragment>(
            FolderFragment(),
            SearchFragment(),
            PlaylistFragment(),
            SettingFragment()
        )

        // Initialize FragmentPagerAdapter
        val adapterViewPager =
            FragmentContentPagerAdapter(
                supportFragmentManager,
                fragments
            )

        // attach adapter to viewPager
        val viewPager = findViewById<NonSwipeableViewPager>(R.id.viewpager_main)
        // With the limit equal to the page count (4), every page stays within range of whichever
        // page is current, so all four are kept rather than recreated when switching.
        viewPager.offscreenPageLimit = adapterViewPager.count
        viewPager.adapter = adapterViewPager
        viewPager.addOnPageChangeListener(this)

        // sync layout with the first fragment
        setupFragmentLayout(0)
    }

    /**
     * The cast to BottomNavigationMenu uses a class the Material library marks as restricted,
     * which this annotation silences.
     */
    @SuppressLint("RestrictedApi")
    private fun initializeNavigation() {
        // initialize navigation
        val navigation: BottomNavigationView = findViewById(R.id.navigation)
        // Tapping the third item gives index 2, which moves the pager to page 2; onPageSelected(2)
        // then checks that item.
        navigation.setOnNavigationItemSelectedListener { item: MenuItem ->
            val index: Int = (navigation.menu as BottomNavigationMenu).findItemIndex(item.itemId)
            setupFragmentLayout(index)
            // Returning false keeps the navigation view from checking the item itself, so the
            // checked state is set only through onPageSelected.
            false
        }
    }

    /**
     * The adapter is asked for the fragment at index; if that is not a BaseFragment, only the page
     * changes and the toolbar keeps its old menu and title.
     */
    private fun setupFragmentLayout(index: Int) {
        val viewPager = findViewById<NonSwipeableViewPager>(R.id.viewpager_main)
        viewPager.currentItem = index

        val fragment: BaseFragment? =
            (viewPager.adapter as FragmentContentPagerAdapter)
                .getItem(index) as? BaseFragment

        if (fragment != null) {
            val toolbar = findViewById<Toolbar>(R.id.toolbar_main)
            toolbar.run {
                // Clearing first keeps items from the previous page out of the menu before this
                // page's menu is inflated.
                menu.clear()
                inflateMenu(fragment.getToolbarMenuId())
                title = fragment.getTitle()
                setOnMenuItemClickListener { menuItem ->
                    fragment.onToolbarMenuItemClick(menuItem)
                    // Every click is reported as handled, whatever the fragment did with it.
                    return@setOnMenuItemClickListener true
                }
                // Runs after inflateMenu so the fragment works on this page's own items.
                fragment.menuAction(menu)
            }
        }
    }

    /**
     * On first entry (fromResult false) it requests both read and write access. After a result or
     * a return from settings (fromResult true) it asks again through a dialog while access is
     * still missing. For example, a user who denies the first prompt gets the dialog; confirming
     * re-requests access, or opens settings once the system will no longer prompt. Declining the
     * dialog ends the process.
     */
    private fun isStoragePermissionGranted(fromResult: Boolean) {
        if (isMarshmallowAbove() && !isPermissionGranted(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        ) {
            // This is read only when fromResult is true, so access has already been requested
            // once; false here then means the system will not show the prompt again.
            val shouldShowPermission =
                shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)

            if (!fromResult) {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), REQUEST_PERMISSION_STORAGE_CODE
                )
            } else {
                confirm(
                    this,
                    "Permission required",
                    "App require storage permission to read data form storage. Would you like to granted it"
                )
                    .onConfirmed {

                        // When no rationale should be shown, the system will not show the prompt
                        // again, so the user is sent to the app details settings screen instead. It is
                        // started in this task, so its result comes back when the user returns.
                        if (!shouldShowPermission) {
                            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            intent.data = Uri.fromParts("package", "no1.video.player", null)
                            startActivityForResult(intent, REQUEST_PERMISSION_STORAGE_CODE)
                        } else {
                            ActivityCompat.requestPermissions(
                                this,
                                arrayOf(
                                    Manifest.permission.READ_EXTERNAL_STORAGE
                                ), REQUEST_PERMISSION_STORAGE_CODE
                            )
                        }
                    }
                    .onDenied {

                        // Finishing and then ending the process keeps the app from running past
                        // this point without storage access.
                        finish()
                        exitProcess(0)
                    }.show()
            }
        } else {
            // The pager is built before the navigation because the navigation listener calls
            // setupFragmentLayout, which casts the pager's adapter.
            initializeViewPager()
            initializeNavigation()
        }

    }

    /**
     * grantResults is not read; the check re-queries the current permission state, so a grant or a
     * denial both go through the same path.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == REQUEST_PERMISSION_STORAGE_CODE) {
            isStoragePermissionGranted(true)
        }
    }

    /**
     * resultCode is ignored, since the settings screen reports no grant; the permission state is
     * checked again on return.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_PERMISSION_STORAGE_CODE) {
            isStoragePermissionGranted(true)
        }
    }

    override fun onBackPressed() {
        // get viewPager
        val viewPager = findViewById<NonSwipeableViewPager>(R.id.viewpager_main)
        // Away from the first page, a fragment tagged with DownloadFragment's simple class name is
        // popped off the back stack; otherwise default back handling applies.
        if (viewPager.currentItem != 0) {
            if (supportFragmentManager.findFragmentByTag(DownloadFragment::class.java.simpleName) is DownloadFragment) {
                supportFragmentManager.popBackStack()
            } else {
                super.onBackPressed()
            }
        } else {
            if (onBackPressFolder != null) {
                // On the first page the folder handler goes up one level while its stack count is
                // above 4; at 5 it calls backPress, at 4 or less default back handling runs.
                if (onBackPressFolder!!.getCountStackFile() > 4) {
                    onBackPressFolder?.backPress()
                } else {
                    super.onBackPressed()
                }
            }
        }
    }


    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {

    }

    /**
     * The position is used directly as a menu index, so the menu must list its items in the same
     * order as the fragments array.
     */
    override fun onPageSelected(position: Int) {
        val bottomNavigationView = findViewById<BottomNavigationView>(R.id.navigation)
        bottomNavigationView.menu.getItem(position).setChecked(true)
    }

    override fun getEnablePressAgainToExit(): Boolean {
        return true
    }

    private fun initializeAds() {
        // The interstitial unit ID comes from string resources, the same one SplashActivity loads.
        AdComponents.getInstance().prepare(getString(R.string.admob_interstitial_id))
    }
}
