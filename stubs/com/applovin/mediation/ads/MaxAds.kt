// Stand-in for the AppLovin MAX SDK's banner and interstitial: a load fills at once on the main thread,
// the banner stays an empty view, and showAd reports the interstitial displayed, then hidden.
package com.applovin.mediation.ads

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdViewAdListener

class MaxAdView(adUnitId: String, context: Context) : FrameLayout(context) {
    private var listener: MaxAdViewAdListener? = null

    fun setListener(listener: MaxAdViewAdListener?) {
        this.listener = listener
    }

    fun loadAd() {
        Handler(Looper.getMainLooper()).post { listener?.onAdLoaded(object : MaxAd {}) }
    }

    fun destroy() {
        listener = null
    }
}

class MaxInterstitialAd(adUnitId: String, activity: Activity) {
    private var listener: MaxAdListener? = null
    private var ad: MaxAd? = null

    /** True between a load and the show that uses it. */
    val isReady: Boolean
        get() = ad != null

    fun setListener(listener: MaxAdListener?) {
        this.listener = listener
    }

    fun loadAd() {
        Handler(Looper.getMainLooper()).post {
            val loaded = object : MaxAd {}
            ad = loaded
            listener?.onAdLoaded(loaded)
        }
    }

    fun showAd(activity: Activity) {
        val shown = ad ?: return
        ad = null
        listener?.onAdDisplayed(shown)
        listener?.onAdHidden(shown)
    }

    fun destroy() {
        ad = null
        listener = null
    }
}
