package com.zaltenia.main.app.databinding

import android.view.LayoutInflater
import android.widget.LinearLayout
import com.zaltenia.main.app.R

/** View binding for res/layout/activity_main.xml, written in the generator's form (no generator runs here). */
class ActivityMainBinding private constructor(val root: LinearLayout) {

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityMainBinding =
            ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false) as LinearLayout)
    }
}
