/*
 * Builds the app's main screen: a column of buttons made from a JSON array of content entries,
 * plus AdMob and AppLovin MAX banner, interstitial and native ads. onResume takes the array from
 * Common.ANI_LIST or from the JSON string cached in SharedDB, and setMainUi stores each entry's
 * fields in params under keys built from its index. A button tap goes through btnAction, which may
 * first show an AdMob interstitial. goContent then reads params to open the entry's URL, either as
 * a plain view intent or in one of three web view activities. When a shown interstitial is
 * dismissed, goContent runs again from contentId, and the back key opens an exit dialog built in
 * setFinishPopup that holds a native ad.
 */
package com.zaltenia.main.app

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Display
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.nativeAds.MaxNativeAdListener
import com.applovin.mediation.nativeAds.MaxNativeAdLoader
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.zaltenia.main.app.databinding.ActivityMainBinding
import com.zaltenia.main.com.Common
import com.zaltenia.main.utils.Dlog
import com.zaltenia.main.utils.SharedDB

import org.json.JSONArray
import org.json.JSONException

class MainActivity : AppCompatActivity() {

    /**
     * Inflated in onCreate before anything else touches it, because setupSystemBars attaches its
     * insets listener to binding.root.
     */
    private lateinit var binding: ActivityMainBinding
    /**
     * Exit dialog built once in setFinishPopup during onCreate; the back callback shows this same
     * instance every time.
     */
    private var dialog: AlertDialog? = null
    /**
     * Created only when Common.APPLOVIN_YN is "Y", which is why onDestroy checks isInitialized
     * before destroying it.
     */
    private lateinit var interstitialAd: MaxInterstitialAd
    private lateinit var nativeAdLoader: MaxNativeAdLoader
    /**
     * Most recently loaded native ad, kept so it can be destroyed when a newer one replaces it and
     * when the activity ends.
     */
    private var nativeAd: MaxAd? = null
    /**
     * Flat map keyed by entry index as a string: the bare index holds a_url, and suffixed keys
     * hold the other fields, e.g. entry 2 gives "2" and "2_aType". setMainUi never clears it, so
     * it only overwrites keys from an earlier list.
     */
    private val params: MutableMap<String, String> = mutableMapOf()

    private lateinit var mAdView: AdView
    private var adView: MaxAdView? = null
    /**
     * Loaded AdMob interstitial, or null while none is ready; it is set back to null as soon as it
     * shows, so each loaded ad is shown at most once.
     */
    private var interstitialAdmob: InterstitialAd? = null
    /**
     * Index of the last tapped entry, kept so the interstitial's dismiss callback can open that
     * entry after the ad closes.
     */
    var contentId: String = "0"

    /**
     * Colours the status bar and asks for dark icons, using the insets controller on API 30 and up
     * and the older decor view flag below that.
     */
    private fun setupSystemBars() {
        // 상태바 색상 설정
        window.statusBarColor = ContextCompat.getColor(this, R.color.colorPrimaryDark)

        // 상태바 아이콘 색상 설정 (밝은 배경에 어두운 아이콘)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.setSystemBarsAppearance(
                android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
            )
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        // Edge-to-Edge 설정 (시스템 바 영역만큼 패딩 적용)
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // After enableEdgeToEdge the layout is drawn under the system bars, so the root is
            // padded by their insets on all four sides to keep content visible.
            view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            // Insets are returned unconsumed so child views still receive them.
            insets
        }
    }

    /**
     * Order matters: views must be inflated before setupSystemBars and the ad containers are
     * looked up, and setFinishPopup must create the dialog before the first back press.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // 시스템 바 설정 (상태바 색상 및 패딩 처리)
        setupSystemBars()

        // Starts the first AdMob interstitial load here so one may be ready by the first button
        // tap.
        setAdMobInterstitialAd()

        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        //앱  콘텐츠영역
        val appContent: TextView = findViewById(R.id.app_content)
        appContent.text = Common.APP_CONTENT

        // With MAX enabled, the tap counter is reset to 1 and a MAX interstitial is loaded;
        // mMaxAdListener shows it as soon as it loads.
        if(Common.APPLOVIN_YN.equals("Y")){
            SharedDB.setValue(this@MainActivity, "SHARED_BTN_CNT", 1)
            createInterstitialAd()
        }

        admobBanner()
        createBannerAd()

        setFinishPopup()
    }

    /**
     * Rebuilds the buttons on each resume. If Common.ANI_LIST is null, the cached string is parsed
     * instead. An empty cache leaves the screen unchanged, and malformed JSON is caught and
     * printed.
     */
    override fun onResume() {
        super.onResume()
        if (Common.ANI_LIST != null) {
            setMainUi()
        } else {
            val sharedAniList = SharedDB.getString(this, "SHARED_ANI_LIST", "")
            Dlog.e("sharedAniList ==> $sharedAniList")

            try {
                if (sharedAniList.isNotEmpty()) {
                    // Storing the parsed array in Common lets later resumes skip the parse.
                    Common.ANI_LIST = JSONArray(sharedAniList)
                    setMainUi()
                }

            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    override fun onDestroy() {
        // Releases the ads this screen made, so a destroyed or recreated activity leaves none holding it.
        if (nativeAd != null) {
            nativeAdLoader.destroy(nativeAd)
        }
        nativeAdLoader.destroy()
        mAdView.destroy()
        adView?.destroy()
        if (::interstitialAd.isInitialized) {
            interstitialAd.destroy()
        }
        super.onDestroy()
    }

    /**
     * Enabled from the start, so it replaces the default back behaviour: back never finishes
     * directly and only opens the exit dialog.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            dialog!!.show()
        }
    }

    /**
     * The counter is read before it is incremented. With APPADMOB_CNT 3 and the counter at 1, tap
     * 1 reads 1 and saves 2, and tap 2 reads 2 and saves 3. Tap 3 reads 3, and because 3 % 3 == 0
     * the ad is shown. The counter only advances while an ad is loaded, so taps with no ad ready
     * do not move it.
     */
    private fun btnAction(contentId: String) {
        this.contentId = contentId
        if(Common.APPADMOB_YN.equals("Y")){
            val btnCnt = SharedDB.getInt(this@MainActivity, "SHARED_BTN_CNT", 1)
            if(interstitialAdmob != null){
                SharedDB.setValue(this@MainActivity, "SHARED_BTN_CNT", btnCnt+1)
            }
            if(btnCnt % Common.APPADMOB_CNT == 0){
                interstitialAdmob?.let {
                    it.show(this@MainActivity)
                    // Returning here defers navigation: onAdDismissedFullScreenContent opens
                    // contentId once the ad closes.
                    return
                }
            }
            goContent(this.contentId)
        }else{
            goContent(this.contentId)
        }
    }

    //공통버튼 생성.
    private fun setMainUi(){
        val mainLinearLayout = findViewById<LinearLayout>(R.id.layout)

        // Clearing first keeps repeated onResume calls from stacking duplicate buttons.
        mainLinearLayout.removeAllViews()

        val aniList = Common.ANI_LIST!!
        for (aniIndex in 0 until aniList.length()) {
            val contentObj = Common.ANI_LIST!!.getJSONObject(aniIndex)

            val otherBtn = Button(this@MainActivity)

            otherBtn.width = Common.PixelFromDP(this@MainActivity, 200)
            otherBtn.height = Common.PixelFromDP(this@MainActivity, 70)
            otherBtn.text = contentObj.getString("a_nm")
            otherBtn.textSize = 18f
            // The listener captures the entry's position in the JSON array, not its position among
            // visible buttons, so params keys still match when some entries are hidden.
            otherBtn.setOnClickListener{btnAction(aniIndex.toString())}
            // Every entry needs all six keys; org.json's getString throws JSONException when one
            // is missing.
            params[aniIndex.toString()] = contentObj.getString("a_url")
            params[aniIndex.toString() + "_aType"] = contentObj.getString("a_type")
            params[aniIndex.toString() + "_aFyn"] = contentObj.getString("a_fyn")
            params[aniIndex.toString() + "_aIfscript"] = contentObj.getString("a_ifscript")
            params[aniIndex.toString() + "_aScript"] = contentObj.getString("a_script")
            params[aniIndex.toString() + "_aKoYn"] = contentObj.getString("a_ko_yn")

            val aKoYn = contentObj.getString("a_ko_yn")
            // On a Korean locale every entry is shown; otherwise only entries whose a_ko_yn is
            // "Y". The params of hidden entries are still stored.
            if (isKoreanLanguage() ){
                mainLinearLayout.addView(otherBtn)
            } else if ("Y" == aKoYn) {
                mainLinearLayout.addView(otherBtn)
            }

        }
    }

    private fun callNextActivity(aniIndex: String) {
        val contentUrl: String? = params[aniIndex]
        val aFyn: String? = params[aniIndex + "_aFyn"]
        val aType: String? = params[aniIndex + "_aType"]
        val aIfscript: String? = params[aniIndex + "_aIfscript"]
        val aScript: String? = params[aniIndex + "_aScript"]
        val aKoYn: String? = params[aniIndex + "_aKoYn"]

        aType?.let {
            when(it) {
                "0" -> {
                    val mediaintent = Intent(Intent.ACTION_VIEW)
                    mediaintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    mediaintent.data = Uri.parse(contentUrl)
                    startActivity(mediaintent)
                }
                "1" -> {
                    val webViewintent = Intent(this@MainActivity, MainWebViewActivity::class.java)
                    webViewintent.putExtra("web_url", contentUrl)
                    webViewintent.putExtra("a_fyn", aFyn)
                    webViewintent.putExtra("a_ifscript", aIfscript)
                    webViewintent.putExtra("a_script", aScript)
                    webViewintent.putExtra("a_ko_yn", aKoYn)
                    startActivity(webViewintent)
                }
                "2" -> {
                    val webViewintent2 = Intent(this@MainActivity, MainWebViewActivity2::class.java)
                    webViewintent2.putExtra("web_url", contentUrl)
                    webViewintent2.putExtra("a_fyn", aFyn)
                    webViewintent2.putExtra("a_ifscript", aIfscript)
                    webViewintent2.putExtra("a_script", aScript)
                    webViewintent2.putExtra("a_ko_yn", aKoYn)
                    startActivity(webViewintent2)
                }
                "3" -> {
                    val webViewintent3 = Intent(this@MainActivity, MainWebViewActivity3::class.java)
                    webViewintent3.putExtra("web_url", contentUrl)
                    webViewintent3.putExtra("a_fyn", aFyn)
                    webViewintent3.putExtra("a_ifscript", aIfscript)
                    webViewintent3.putExtra("a_script", aScript)
                    webViewintent3.putExtra("a_ko_yn", aKoYn)
                    startActivity(webViewintent3)
                }
            }
        }
    }

    /**
     * Builds the exit dialog: the neutral button opens the SHARED_APP_URL store link, cancel
     * dismisses it and OK finishes the activity. storeUrl is read once here, so a later change in
     * SharedDB is not seen until the activity is recreated.
     */
    private fun setFinishPopup(){
        val storeUrl = SharedDB.getString(this@MainActivity, "SHARED_APP_URL","")
        // 종료 팝업 (네이티브 광고 포함)
        val builder: AlertDialog.Builder = AlertDialog.Builder(this@MainActivity)
        val convertView: View = layoutInflater.inflate(R.layout.finish_alert, null)

        builder.setView(convertView)
        // Not cancelable, so touching outside or pressing back inside the dialog does not close
        // it; only its buttons do.
        builder.setCancelable(false)
        builder.setNeutralButton("평가", DialogInterface.OnClickListener { dialog, id ->
            val goMarket = Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl))
            this@MainActivity.startActivity(goMarket)
        })
            .setNegativeButton(this.getText(android.R.string.cancel).toString()) { dialog, id ->
                dialog.dismiss()
            }
            .setPositiveButton(this.getText(android.R.string.ok).toString()) { dialog, id ->
                this@MainActivity.finish()
            }
        dialog = builder.create()

        // The native ad goes inside the dialog's own layout and starts loading now, before the
        // dialog is ever shown.
        val mNativeAdContainer = convertView.findViewById<RelativeLayout>(R.id.ad_container_mopub)

        mNativeAdContainer.visibility = View.VISIBLE

        nativeAdLoader = MaxNativeAdLoader("YOUR_APPLOVIN_NATIVE_AD_UNIT_ID", this@MainActivity)
        nativeAdLoader.setNativeAdListener(object : MaxNativeAdListener() {
            override fun onNativeAdLoaded(nativeAdView: MaxNativeAdView?, ad: MaxAd) {
                // Clean up any pre-existing native ad to prevent memory leaks.
                if (nativeAd != null) {
                    nativeAdLoader.destroy(nativeAd)
                }

                // Save ad for cleanup.
                nativeAd = ad

                // Add ad view to view.
                mNativeAdContainer.removeAllViews()
                // The container is emptied first so it holds only the latest ad view.
                mNativeAdContainer.addView(nativeAdView)
            }

            override fun onNativeAdLoadFailed(adUnitId: String, error: MaxError) {

            }

            override fun onNativeAdClicked(ad: MaxAd) {

            }
        })

        nativeAdLoader.loadAd()

    }

    /**
     * The listener is set before loadAd so the load callback cannot be missed.
     */
    private fun createInterstitialAd() {
        interstitialAd = MaxInterstitialAd("YOUR_APPLOVIN_INTERSTITIAL_AD_UNIT_ID", this)
        interstitialAd.setListener(mMaxAdListener)
        interstitialAd.loadAd()
    }

    private var mMaxAdListener: MaxAdListener = object : MaxAdListener {
        override fun onAdLoaded(maxAd: MaxAd) {
            // Shows the ad the moment it loads, so it appears shortly after launch rather than on
            // a tap; isReady guards the show call.
            if (interstitialAd.isReady) {
                interstitialAd.showAd(this@MainActivity)
            }
        }

        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            // Failures are only logged and no new load is requested.
            Dlog.e("adUnitId : $adUnitId / error $error")
        }

        override fun onAdClicked(maxAd: MaxAd) {

        }

        override fun onAdDisplayFailed(maxAd: MaxAd, error: MaxError) {
        }
        override fun onAdDisplayed(maxAd: MaxAd) {

        }
        override fun onAdHidden(maxAd: MaxAd) {

        }
    }

    /**
     * Returns an adaptive banner size for the banner's width in dp. admobBanner calls this before
     * the view is laid out, so width is 0 and the screen width is used. For example, 1080 px at
     * density 2.75 gives 392.7, truncated to 392 dp.
     */
    private fun getAdSize() : com.google.android.gms.ads.AdSize {

        // Determine the screen width (less decorations) to use for the ad width.
        val display: Display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        var adWidthPixels = mAdView.width.toFloat()

        // If the ad hasnot been laid out, default to the full screen width.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        val adWidth = (adWidthPixels / density).toInt()

        // Get adaptive ad size and return for setting on the ad view.
        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    /**
     * The size is set before loadAd, because an AdMob banner needs its size before it can load;
     * the view is then placed in ad_container_admob.
     */
    private fun admobBanner(){
        mAdView = AdView(this)
        mAdView.adUnitId = "YOUR_ADMOB_BANNER_AD_UNIT_ID"
        mAdView.setAdSize(getAdSize())

        val adRequest: AdRequest = AdRequest.Builder().build()

        val adContainer = findViewById<LinearLayout>(R.id.ad_container_admob)
        adContainer.addView(mAdView)

        mAdView.loadAd(adRequest)
    }

    /**
     * Adds a full-width MAX banner, with its height taken from R.dimen.banner_height, at the end
     * of contentView.
     */
    private fun createBannerAd() {
        adView = MaxAdView("YOUR_APPLOVIN_BANNER_AD_UNIT_ID", this)
        adView!!.setListener(mMaxAdViewAdListener)

        // Stretch to the width of the screen
        val width = ViewGroup.LayoutParams.MATCH_PARENT

        val heightPx = resources.getDimensionPixelSize(R.dimen.banner_height)

        adView!!.setLayoutParams(LinearLayout.LayoutParams(width, heightPx))

        // Set background color
        adView!!.setBackgroundColor(Color.WHITE)

        val rootView = findViewById<ViewGroup>(R.id.contentView)
        rootView.addView(adView)

        // Load the ad
        adView!!.loadAd()
    }


    private var mMaxAdViewAdListener: MaxAdViewAdListener = object : MaxAdViewAdListener {
        override fun onAdExpanded(maxAd: MaxAd) {}
        override fun onAdCollapsed(maxAd: MaxAd) {}
        override fun onAdLoaded(maxAd: MaxAd) {}
        override fun onAdDisplayed(maxAd: MaxAd) {}
        override fun onAdHidden(maxAd: MaxAd) {}
        override fun onAdClicked(ad: MaxAd) {}
        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {}
        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {}
    }


    // Interstitial Ad load
    fun setAdMobInterstitialAd() {
        // On success the ad is stored in interstitialAdmob and given callbacks: showing clears the
        // reference, and dismissing loads the next ad and opens the pending entry.
        val adRequest: AdRequest = AdRequest.Builder().build()
        InterstitialAd.load(
            this,
            "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID",
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    interstitialAdmob = interstitialAd
                    interstitialAd.setFullScreenContentCallback(object : FullScreenContentCallback() {
                        override fun onAdShowedFullScreenContent() {
                            interstitialAdmob = null
                            Dlog.e("onAdShowedFullScreenContent : " )
                        }

                        override fun onAdDismissedFullScreenContent() {
                            // Called when ad is dismissed.
                            interstitialAdmob = null
                            Dlog.e("onAdDismissedFullScreenContent : " )
                            // Reloads right away so a later tap that reaches the counter threshold
                            // can have an ad ready.
                            setAdMobInterstitialAd();

                            goContent(contentId)
                        }
                    })
                }
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    Dlog.e("loadAdError : " + loadAdError.message)
                    // With no ad, btnAction navigates directly and stops advancing the counter;
                    // nothing here requests another load.
                    interstitialAdmob = null
                }
            })
    }

    /**
     * Opens the entry at aniIndex from params: type "0" goes to a view intent, and "1" to "3" go
     * to the matching web view activity with the URL and script extras. Each handled branch
     * returns.
     */
    fun goContent(aniIndex: String){
        val contentUrl: String? = params[aniIndex]
        val aFyn: String? = params[aniIndex + "_aFyn"]
        val aIfscript: String? = params[aniIndex + "_aIfscript"]
        val aScript: String? = params[aniIndex + "_aScript"]
        val aType: String? = params[aniIndex + "_aType"]

        if(aType != null){
            when(aType){
                "0" -> {
                    val mediaintent = Intent(Intent.ACTION_VIEW)
                    mediaintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    mediaintent.data = Uri.parse(contentUrl)
                    startActivity(mediaintent)
                    return
                }
                "1" -> {
                    val webViewintent = Intent(this@MainActivity, MainWebViewActivity::class.java)
                    webViewintent.putExtra("web_url", contentUrl)
                    webViewintent.putExtra("a_fyn", aFyn)
                    webViewintent.putExtra("a_ifscript", aIfscript)
                    webViewintent.putExtra("a_script", aScript)
                    startActivity(webViewintent)
                    return
                }
                "2" -> {
                    val webViewintent2 = Intent(this@MainActivity, MainWebViewActivity2::class.java)
                    webViewintent2.putExtra("web_url", contentUrl)
                    webViewintent2.putExtra("a_fyn", aFyn)
                    webViewintent2.putExtra("a_ifscript", aIfscript)
                    webViewintent2.putExtra("a_script", aScript)
                    startActivity(webViewintent2)
                    return
                }
                "3" -> {
                    val webViewintent3 = Intent(this@MainActivity, MainWebViewActivity3::class.java)
                    webViewintent3.putExtra("web_url", contentUrl)
                    webViewintent3.putExtra("a_fyn", aFyn)
                    webViewintent3.putExtra("a_ifscript", aIfscript)
                    webViewintent3.putExtra("a_script", aScript)
                    startActivity(webViewintent3)
                    return
                }
            }
        }

        // Reached when the type is null or is not one of "0" to "3"; the URL is then opened with a
        // plain view intent.
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.data = Uri.parse(contentUrl)
        startActivity(intent)
    }

    private fun isKoreanLanguage(): Boolean {
        // Checks only the first locale in the configuration's list, so a secondary Korean
        // preference does not count.
        val locale = resources.configuration.locales[0]
        return "ko" == locale.language
    }
}
