/*
 * Sends each message to Logcat at error level under one tag.
 */
package com.zaltenia.main.utils

import android.util.Log

object Dlog {
    private const val TAG = "zaltenia"

    fun e(message: String) {
        Log.e(TAG, message)
    }
}
