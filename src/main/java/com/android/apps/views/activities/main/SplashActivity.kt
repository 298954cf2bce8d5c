/*
 * Shows a splash layout while an interstitial ad loads, shows the ad as soon as it loads, and
 * opens MainActivity once the ad is closed or fails to load. Both of those paths also finish this
 * activity, so the splash screen does not stay behind MainActivity.
 */
package com.android.apps.views.activities.main

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.android.apps.R
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        initialize()

    }

    private fun initialize() {
        val interstitialAd = InterstitialAd(this)
        interstitialAd.adUnitId = getString(R.string.admob_interstitial_id)
        // All navigation happens in these callbacks.
        interstitialAd.adListener = object : AdListener() {
            override fun onAdClosed() {
                super.onAdClosed()
                startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                finish()
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                finish()
            }

            // The ad is shown only from this callback, after loading is done.
            override fun onAdLoaded() {
                super.onAdLoaded()
                interstitialAd.show()
            }
        }
        interstitialAd.loadAd(AdRequest.Builder().build())

    }
}
