/*
 * Shows a native ad as an entry in a preference screen. The layout is set at construction, and
 * each bind finds the template view and gives it the ad passed to the constructor.
 */
package com.android.apps.components.ad

import android.content.Context
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import com.android.apps.R
import com.google.android.ads.nativetemplates.TemplateView
import com.google.android.gms.ads.formats.UnifiedNativeAd

class AdPreference(context: Context, private val ad: UnifiedNativeAd)
    : Preference(context) {

    init {
        layoutResource = R.layout.layout_native_ad
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val template = holder.itemView.findViewById<TemplateView>(R.id.my_template)
        template.setNativeAd(ad)
    }
}
