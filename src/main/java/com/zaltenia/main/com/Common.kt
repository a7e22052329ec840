package com.zaltenia.main.com

import android.content.Context
import org.json.JSONArray

object Common {
    /** The text shown above the entry list. */
    const val APP_CONTENT = "보고 싶은 콘텐츠를 골라 주세요."

    /** "Y" turns the AppLovin and the AdMob code on. */
    const val APPLOVIN_YN = "Y"
    const val APPADMOB_YN = "Y"

    /** Every APPADMOB_CNT-th press made while an AdMob interstitial is loaded shows it. */
    const val APPADMOB_CNT = 3

    /** The entries; null until MainActivity parses them from the cache. */
    var ANI_LIST: JSONArray? = null

    fun PixelFromDP(context: Context, dp: Int): Int =
        (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
