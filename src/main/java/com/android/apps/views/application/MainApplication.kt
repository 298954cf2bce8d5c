/*
 * Runs once per process at app start: onCreate first sets up preferences and ads through
 * initializeHelper, then registers the app wall with its list address, then opens Realm with this
 * application. Keep this order when adding steps.
 */
package com.android.apps.views.application

import android.app.Application
import android.content.Context
import com.android.apps.R
import com.android.apps.components.ad.AdComponents
import com.android.apps.realm.initializeRealm
import com.android.apps.utils.prefs.Preferences
import com.google.android.gms.ads.MobileAds
import com.library.android.appwall.library.AppWall

class MainApplication : Application() {

    override fun onCreate() {
        super.onCreate()

        //Add inject to help prefs
        initializeHelper()

        //Initialize AppWall
        initializeAppWall()

        //Initialize Realm
        initializeRealm(this)

    }

    private fun initializeAppWall() {
        AppWall.initialize(
            "https://appwall.example/apps.json",
            this
        )
    }

    private fun initializeHelper() {
        // The application context is used rather than this, so whatever these singletons keep
        // lives as long as the process and not any screen.
        applicationContext.let {
            Preferences.inject(it)
            MobileAds.initialize(it, it.getString(R.string.admob_app_id))
            AdComponents.init(it)
        }
    }
}
