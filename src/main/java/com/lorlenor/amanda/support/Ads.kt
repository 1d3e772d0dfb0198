/*
 * Shows full-screen ads from one of two networks, chosen by a code string. An AdMob interstitial
 * is loaded into mInterstitialAd by admobIsActivated or loadInterstitialAdMob.
 * InterstitFullScreenCallback attaches only to an ad already held in that field, and it starts a
 * new load after each show or dismissal. showChoiceAds shows the held interstitial for code "1" or
 * a StartApp ad for "2".
 */
package com.lorlenor.amanda.support

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.lorlenor.amanda.activities.GameActivity
import com.startapp.sdk.adsbase.StartAppAd
import com.startapp.sdk.adsbase.StartAppSDK

class Ads  {

    /**
     * Null until a load succeeds, and cleared again when a load fails or an ad shows, so showing
     * from it does nothing in those states.
     */
    var mInterstitialAd: InterstitialAd? = null

    /**
     * Built once at construction and reused by every load.
     */
    private val adRequest: AdRequest = AdRequest.Builder().build()

    fun showChoiceAds(activity: Activity, code: String){
        Log.i(GameActivity.TAG, "Ads Code FromFirebase: " +code)
        // Any code other than "1" or "2" shows nothing. Code "1" with no loaded ad also shows
        // nothing.
        if (code == "1") {
            mInterstitialAd?.show(activity)
        } else if (code == "2"){
            StartAppAd.showAd(activity)
        }
    }

    fun admobIsActivated(
        context: Context,
        id: String
    ){
        // The load below starts right after initialize is called and does not wait for its
        // completion callback.
        MobileAds.initialize(context) {}
        InterstitialAd.load(context, id, adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.d(GameActivity.TAG, "(Interstitial) ${adError.message}")
                mInterstitialAd = null
            }
            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                Log.d(GameActivity.TAG, "(Interstitial) Ad was loaded")
                mInterstitialAd = interstitialAd
            }
        })
    }

    fun InterstFullScreenCallback(
        context: Context,
        id: String
    ) {
        // Attaches to the ad held right now, so an ad loaded later gets no callback unless this
        // runs again.
        mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                Log.d(GameActivity.TAG, "(Interstitial) Ad was dismissed")
                loadInterstitialAdMob(context, id)
            }
            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                Log.d(GameActivity.TAG, "(Interstitial) Ad Failed to show =$adError")
            }
            override fun onAdShowedFullScreenContent() {
                Log.d(GameActivity.TAG, "(Interstitial) Ad showed fullscreen content")
                // Clears the field as soon as the ad shows so it cannot be shown twice, then loads
                // the next one.
                mInterstitialAd = null
                loadInterstitialAdMob(context, id)
            }
        }
    }

    fun loadInterstitialAdMob(
        context: Context,
        id: String
    ) {
        InterstitialAd.load(context, id, adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                Log.d(GameActivity.TAG, "(Interstitial) ${adError.message}")
                mInterstitialAd = null
            }
            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                Log.d(GameActivity.TAG, "(Interstitial) Ad was loaded")
                mInterstitialAd = interstitialAd
            }
        })
    }

    fun startioIsActivated(
        context: Context,
        id: String
    ){
        StartAppSDK.init(context, id)
    }

}
