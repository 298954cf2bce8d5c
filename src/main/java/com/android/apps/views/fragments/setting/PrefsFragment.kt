/*
 * Builds the settings list from an XML resource in onCreatePreferences, then wires its entries in
 * onViewCreated, once they exist. The "rate" entry opens a store page through goStore, "version"
 * gets a fixed summary, and a native ad is requested and appended to the list when it arrives.
 */
package com.android.apps.views.fragments.setting

import android.os.Bundle
import android.view.View
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.android.apps.R
import com.android.apps.components.ad.AdPreference
import com.library.android.appwall.library.goStore
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.UnifiedNativeAd

class PrefsFragment : PreferenceFragmentCompat(){

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.setting_pref, rootKey)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The "rate" key must be present in the XML, since the non-null assertion throws
        // otherwise. Returning true marks the click as handled.
        findPreference<Preference>("rate")!!.setOnPreferenceClickListener {
            context?.let { goStore(it, "no1.video.player") }
            true
        }
        // Unlike "rate", a missing "version" entry is tolerated and simply gets no summary.
        findPreference<Preference>("version")?.summary = "1.0.0"
        
        // Appends a native ad entry to the preference list once it has loaded
        AdLoader.Builder(context, getString(R.string.admob_ad_native_advanced))
            .forUnifiedNativeAd { ad: UnifiedNativeAd ->
                // Once the screen is gone there is no context, and nothing to add to
                context?.let { preferenceScreen.addPreference(AdPreference(it, ad)) }
            }
            .build()
            .loadAd(AdRequest.Builder().build())
    }

}
