package com.zaltenia.main.app

import android.app.Application
import com.zaltenia.main.utils.SharedDB

/** Hands MainActivity its entries (res/raw/ani_list.json) and the app's store page on each start. */
class MainApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        val aniList = resources.openRawResource(R.raw.ani_list).bufferedReader().use { it.readText() }
        SharedDB.setValue(this, "SHARED_ANI_LIST", aniList)
        SharedDB.setValue(this, "SHARED_APP_URL", "market://details?id=$packageName")
    }
}
