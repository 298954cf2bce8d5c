/*
 * Holds one process-wide interstitial ad. init must run once before getInstance. prepare then sets
 * the unit id and starts a load, and showAd displays the ad only once it has loaded. After each
 * close the ad reloads itself while PlayVideoActivity.playVideoTimes stays below 4, so later
 * showAd calls find a fresh ad.
 */
package com.android.apps.components.ad

import android.content.Context
import com.android.apps.views.activities.main.PlayVideoActivity
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

class AdComponents private constructor(context: Context) {

    private val interstitialAd: InterstitialAd by lazy { InterstitialAd(context) }


    companion object {
        private var instance: AdComponents? = null
        /**
         * Later calls are ignored, so the Context from the first call is the one kept.
         */
        fun init(context: Context) {

            if (instance == null) {
                instance = AdComponents(context)
            }
        }

        /**
         * Calling this before init throws IllegalAccessException rather than returning null.
         */
        fun getInstance() = instance ?: throw IllegalAccessException("Instance has not been initialized")

    }

    fun prepare(adUnitId : String) {

        // The unit id is set only while it is still unset, so a second prepare with another id
        // keeps the first one.
        if (interstitialAd.adUnitId == null || interstitialAd.adUnitId.isEmpty()) {
            interstitialAd.adUnitId = adUnitId
        }

        interstitialAd.adListener = object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
            }

            override fun onAdClosed() {
                super.onAdClosed()
                // At 4 or more plays no new load starts, so showAd does nothing after that close.
                if (PlayVideoActivity.playVideoTimes < 4) {
                    interstitialAd.loadAd(createAdRequest())
                }
            }
        }

        interstitialAd.loadAd(createAdRequest())
    }

    fun showAd() {
        if (interstitialAd.isLoaded) {
            interstitialAd.show()
        }
    }

    fun getInterstitial() = interstitialAd

    fun createAdRequest() : AdRequest {
        return AdRequest.Builder().build()
    }


}
