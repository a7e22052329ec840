/*
 * Drives MainActivity under Robolectric and checks, through its views, the intents it starts and
 * SharedDB values, the entry list and its locale filter, what each entry opens, the web screen's
 * script rule, ad counting and the exit dialog. Private ad fields are reached by reflection, and a
 * delegating listener counts AppLovin displays. Common.ANI_LIST is a static field, so resetList
 * clears it after each test to keep one test's list out of the next.
 */
package com.zaltenia.main.app

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Looper
import android.view.View
import android.view.WindowInsetsController
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.google.android.gms.ads.AdView
import com.zaltenia.main.com.Common
import com.zaltenia.main.utils.SharedDB
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @After
    fun resetList() {
        Common.ANI_LIST = null
    }

    /**
     * setup() runs create, start, resume and visible, so the returned activity has already built
     * its list.
     */
    private fun launch(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()

    private fun entries(activity: MainActivity) = activity.findViewById<LinearLayout>(R.id.layout)!!

    /**
     * Assumes every child of the list is a TextView; any other view would throw
     * ClassCastException.
     */
    private fun labels(activity: MainActivity) =
        (0 until entries(activity).childCount).map { (entries(activity).getChildAt(it) as TextView).text.toString() }

    /**
     * Runs every task queued on the main looper, such as posted ad-load callbacks.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun mainScreenShowsContentUnderLightStatusBarWithEdgeToEdgePadding() {
        val activity = launch().get()
        assertEquals(Common.APP_CONTENT, activity.findViewById<TextView>(R.id.app_content)!!.text.toString())
        assertEquals(ContextCompat.getColor(activity, R.color.colorPrimaryDark), activity.window.statusBarColor)
        val appearance = activity.window.insetsController!!.systemBarsAppearance
        // Masking with the flag checks only the light-status-bar bit, whatever other appearance
        // bits are set.
        assertEquals(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, appearance and WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS)

        val root = activity.findViewById<LinearLayout>(R.id.contentView)!!
        // A different value on each side shows each inset lands on its own padding side, so left 3
        // and right 5 cannot be swapped unnoticed.
        val bars = Insets.of(3, 24, 5, 48)
        ViewCompat.dispatchApplyWindowInsets(root, WindowInsetsCompat.Builder().setInsets(WindowInsetsCompat.Type.systemBars(), bars).build())
        assertEquals(listOf(3, 24, 5, 48), listOf(root.paddingLeft, root.paddingTop, root.paddingRight, root.paddingBottom))
    }

    @Test
    fun belowApi30LightStatusBarKeepsEdgeToEdgeLayoutFlags() {
        val sdk = Build.VERSION.SDK_INT
        // Q is API 29, so launching now covers the below-API-30 case this test names.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.Q)
        try {
            val flags = launch().get().window.decorView.systemUiVisibility
            val wanted = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            // Masking with wanted ignores other flags, and both bits must be set to pass.
            assertEquals(wanted, flags and wanted)
        } finally {
            // Restored in finally because SDK_INT is static, and a failed assertion would
            // otherwise leave later tests on API 29.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }

    // The shipped entries, as the app hands them on at its start
    @Test
    @Config(qualifiers = "ko")
    fun koreanLocaleShowsEveryShippedEntry() {
        // With the ko qualifier all four shipped labels appear, in file order.
        assertEquals(listOf("브라우저로 보기", "웹 화면 1", "웹 화면 2 (전체 화면)", "웹 화면 3 (한국어)"), labels(launch().get()))
    }

    @Test
    fun otherLocalesShowOnlyKoYnEntriesAndResumeAddsNoDuplicates() {
        val controller = launch()
        // The default locale shows the first three shipped entries but not the fourth.
        val shown = listOf("브라우저로 보기", "웹 화면 1", "웹 화면 2 (전체 화면)")
        assertEquals(shown, labels(controller.get()))
        // Running onResume again must not add the entries a second time: the same three labels,
        // not six, are expected.
        controller.pause().resume()
        assertEquals(shown, labels(controller.get()))
    }

    @Test
    fun malformedCachedListLeavesScreenUnchanged() {
        // Robolectric has run MainApplication.onCreate before the test body, so this truncated
        // text replaces the shipped list before the activity reads it; the start must not crash,
        // ANI_LIST stays null and no entries are added.
        SharedDB.setValue(RuntimeEnvironment.getApplication(), "SHARED_ANI_LIST", "[{\"a_nm\":")
        val activity = launch().get()
        assertNull(Common.ANI_LIST)
        assertEquals(0, entries(activity).childCount)
    }

    @Test
    fun pressOpensEntryByType() {
        // Set before launch, so the screen shows these three entries rather than the shipped ones.
        Common.ANI_LIST = JSONArray(
            """[{"a_nm":"v","a_url":"https://a.example/","a_type":"0","a_fyn":"N","a_ifscript":"N","a_script":"","a_ko_yn":"Y"},
               {"a_nm":"w","a_url":"https://b.example/","a_type":"1","a_fyn":"Y","a_ifscript":"Y","a_script":"go()","a_ko_yn":"Y"},
               {"a_nm":"x","a_url":"https://c.example/","a_type":"7","a_fyn":"N","a_ifscript":"N","a_script":"","a_ko_yn":"Y"}]"""
        )
        val activity = launch().get()
        // nextStartedActivity also removes the intent from the shadow's queue, so each press
        // returns its own intent.
        fun press(index: Int): Intent {
            entries(activity).getChildAt(index).performClick()
            return shadowOf(activity).nextStartedActivity
        }
        // Type "0" opens the URL in a browser with ACTION_VIEW.
        val browser = press(0)
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://a.example/", browser.dataString)
        // Type "1" opens the web screen with the entry's URL and its three flags copied into
        // extras.
        val web = press(1)
        assertEquals(MainWebViewActivity::class.java.name, web.component!!.className)
        assertEquals(listOf("https://b.example/", "Y", "Y", "go()"), listOf("web_url", "a_fyn", "a_ifscript", "a_script").map { web.getStringExtra(it) })
        // An unknown type, here "7", falls back to the browser view, the same as "0".
        val unknown = press(2)
        assertEquals(Intent.ACTION_VIEW, unknown.action)
        assertEquals("https://c.example/", unknown.dataString)
    }

    @Test
    fun webScreenLoadsUrlAndRunsScriptOnlyWhenAsked() {
        val activity = launch().get()
        entries(activity).getChildAt(1).performClick()
        val started = shadowOf(activity).nextStartedActivity
        for (ifScript in listOf("Y", "N")) {
            // The same intent is reused with only a_ifscript changed, so the two passes differ in
            // that flag alone.
            started.putExtra("a_ifscript", ifScript)
            val screen = Robolectric.buildActivity(MainWebViewActivity::class.java, started).setup().get()
            val webView = screen.findViewById<android.view.ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
            assertEquals("https://example.org/", shadowOf(webView).lastLoadedUrl)
            // Nothing may run before the page finishes.
            assertNull(shadowOf(webView).lastEvaluatedJavascript)
            // Robolectric's WebView loads nothing, so the test calls the client's onPageFinished
            // itself.
            shadowOf(webView).webViewClient.onPageFinished(webView, "https://example.org/")
            val expected = if (ifScript == "Y") started.getStringExtra("a_script") else null
            assertEquals(expected, shadowOf(webView).lastEvaluatedJavascript)
        }
    }

    @Test
    fun everyThirdPressWithLoadedAdShowsAdThenOpensEntry() {
        val activity = launch().get()
        // Non-null while an AdMob interstitial is loaded.
        val admob = MainActivity::class.java.getDeclaredField("interstitialAdmob").apply { isAccessible = true }
        val entry = entries(activity).getChildAt(1)
        // The first two presses only open the entry and keep the loaded ad.
        repeat(2) {
            entry.performClick()
            assertEquals(MainWebViewActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
            assertNotNull(admob.get(activity))
        }
        // The third press with an ad loaded is the one that shows it.
        entry.performClick()
        assertNull("the loaded ad was shown", admob.get(activity))
        // The next test shows the counter is 1 after setup; the three presses add one each: 1 + 3
        // = 4.
        assertEquals(4, SharedDB.getInt(activity, "SHARED_BTN_CNT", 0))
        assertEquals(MainWebViewActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Idling runs the posted load, so a new ad is ready for the next cycle.
        idle()
        assertNotNull("the next ad was requested", admob.get(activity))
    }

    /**
     * Both callers run this before create, while the field holds only its initial listener, so the
     * wrapper is what the activity then uses.
     */
    private fun countAppLovinShows(controller: ActivityController<MainActivity>): () -> Int {
        val field = MainActivity::class.java.getDeclaredField("mMaxAdListener").apply { isAccessible = true }
        val listener = field.get(controller.get()) as MaxAdListener
        var displayed = 0
        // Delegation forwards every callback but onAdDisplayed, which is replaced, so the original
        // listener no longer sees displays.
        field.set(controller.get(), object : MaxAdListener by listener {
            override fun onAdDisplayed(maxAd: MaxAd) {
                displayed++
            }
        })
        // The closure reads the live count at each call.
        return { displayed }
    }

    @Test
    fun appLovinInterstitialShowsOnLoadAndCounterResets() {
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        // Starting at 7 makes the reset to 1 visible.
        SharedDB.setValue(RuntimeEnvironment.getApplication(), "SHARED_BTN_CNT", 7)
        val displayed = countAppLovinShows(controller)
        controller.setup()
        // One display during setup means the interstitial was shown as soon as it loaded.
        assertEquals(1, displayed())
        assertEquals(1, SharedDB.getInt(controller.get(), "SHARED_BTN_CNT", 0))
    }

    @Test
    fun screenDestroyedBeforeItsAdsLoadShowsNone() {
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        val displayed = countAppLovinShows(controller)
        // The ad loads are posted during create; destroy runs before idle delivers them, so none
        // may display.
        controller.create().destroy()
        idle()
        assertEquals(0, displayed())
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun bannersSitInTheirContainers() {
        val activity = launch().get()
        val admob = activity.findViewById<LinearLayout>(R.id.ad_container_admob)!!.getChildAt(0) as AdView
        val metrics = activity.resources.displayMetrics
        // xhdpi sets density to 2, so the expected width is the screen width in dp, for example
        // 720 px / 2 = 360.
        assertEquals((metrics.widthPixels / metrics.density).toInt(), admob.getAdSize()!!.width)
        val content = activity.findViewById<LinearLayout>(R.id.contentView)!!
        // The AppLovin banner is expected as the last child of contentView.
        val banner = content.getChildAt(content.childCount - 1) as MaxAdView
        assertEquals(activity.resources.getDimensionPixelSize(R.dimen.banner_height), banner.layoutParams.height)
        assertEquals(Color.WHITE, (banner.background as ColorDrawable).color)
    }

    @Test
    fun backPressShowsExitDialog() {
        val activity = launch().get()
        // Each call presses back, expects a shown exit dialog, clicks one button and drains the
        // looper.
        fun press(button: Int): AlertDialog {
            activity.onBackPressedDispatcher.onBackPressed()
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertTrue(dialog.isShowing)
            dialog.getButton(button).performClick()
            idle()
            return dialog
        }
        // The neutral button opens the store page, and by then the native ad view must sit in
        // ad_container_mopub.
        val dialog = press(DialogInterface.BUTTON_NEUTRAL)
        assertTrue(dialog.findViewById<RelativeLayout>(R.id.ad_container_mopub)!!.getChildAt(0) is MaxNativeAdView)
        assertFalse(shadowOf(dialog).isCancelable)
        val store = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        // Matches SHARED_APP_URL as MainApplication builds it from the package name.
        assertEquals("market://details?id=com.zaltenia.main.app", store.dataString)

        // Negative closes the dialog but keeps the activity; positive finishes it.
        assertFalse(press(DialogInterface.BUTTON_NEGATIVE).isShowing)
        assertFalse(activity.isFinishing)
        press(DialogInterface.BUTTON_POSITIVE)
        assertTrue(activity.isFinishing)
    }
}
