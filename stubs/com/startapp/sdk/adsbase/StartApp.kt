// Stand-in for the Start.io ad SDK, which no registry here serves: it only logs what is asked.
package com.startapp.sdk.adsbase

import android.content.Context
import android.util.Log

object StartAppSDK {
    fun init(context: Context, appId: String) {
        Log.i("StartAppSDK", "init $appId (stand-in)")
    }

    fun setTestAdsEnabled(enabled: Boolean) {
        Log.i("StartAppSDK", "setTestAdsEnabled $enabled (stand-in)")
    }
}

object StartAppAd {
    fun showAd(context: Context) {
        Log.i("StartAppAd", "showAd (stand-in: nothing is shown)")
    }
}
