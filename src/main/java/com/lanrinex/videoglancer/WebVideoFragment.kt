/*
 * Runs an in-app browser that collects the videos a page uses and lets the user play, download or
 * copy them. A typed URL goes through openUrl: links to media files open straight in
 * PlayerActivity, and anything else loads in the WebView. The WebView callbacks keep the URL bar
 * and the get-video button in step with the page. onLoadResource probes each media resource on an
 * io thread and adds it to videoList. Tapping the button asks VideoInfoClient for the page's
 * formats, and onExtractionFinished falls back to videoList when the service finds nothing. Every
 * new page must pass through resetExtraction so that caught entries and running probes from the
 * previous page are dropped. All views are looked up through getView, so no setup can run before
 * onViewCreated.
 */
package com.lanrinex.videoglancer

import android.Manifest
import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.AlertDialog
import android.app.DownloadManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.support.transition.TransitionManager
import android.support.constraint.ConstraintLayout
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.util.Patterns
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListPopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.analytics.Tracker
import com.lanrinex.videoglancer.adapter.ExtractedVideoAdapter
import com.lanrinex.videoglancer.adapter.MenuAdapter
import com.lanrinex.videoglancer.api.VideoInfoClient
import com.lanrinex.videoglancer.callback.EntityCallback
import com.lanrinex.videoglancer.persistence.BaseInfo
import com.lanrinex.videoglancer.persistence.ExtractedVideo
import com.lanrinex.videoglancer.youtubePlay.YoutubePlayActivity
import com.lanrinex.videoglancer.util.hide
import com.lanrinex.videoglancer.util.isYoutubeStream
import com.lanrinex.videoglancer.util.logDownload
import com.lanrinex.videoglancer.util.logInfo
import com.lanrinex.videoglancer.util.show
import com.lanrinex.videoglancer.util.showLongToast
import com.lanrinex.videoglancer.util.showShortToast
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.net.SocketTimeoutException
import java.text.SimpleDateFormat
import java.util.Calendar

class WebVideoFragment : Fragment() {

  /**
   * Resources caught by onLoadResource on the current page. onExtractionFinished reads them when
   * the info service returns nothing usable, and resetExtraction empties the list.
   */
  private val videoList = ArrayList<ExtractedVideo>()
  /**
   * Assigned in setupExtractedVideoList, so resetExtraction and the fetch callbacks only work once
   * onViewCreated has run.
   */
  private lateinit var mExtractedVideoAdapter: ExtractedVideoAdapter
  /**
   * Holds the fetchVideo subscriptions. A disposed CompositeDisposable also disposes anything
   * added to it later, so onCreateView makes a new one for each view that onDestroyView tears
   * down.
   */
  private lateinit var mCompositeDisposable: CompositeDisposable
  /**
   * Set once an m3u8 or mpd resource has been caught. After that, onLoadResource adds nothing more
   * until resetExtraction clears the flag.
   */
  private var streamDetected = false
  /**
   * The probes of caught resources still running; resetExtraction drops them.
   */
  private val probes = CompositeDisposable()
  /**
   * The page URL that fetchVideo and the report email use. It starts from the fragment argument or
   * the pending URL, and onPageStarted and onPageFinished overwrite it for every page.
   */
  private var mUrl: String? = null
  /**
   * Labels for the browser menu popup, handed to MenuAdapter in setupUrlListeners.
   */
  private val popupItems =
      arrayOf("New Tab", "New Incognito Tab", "Bookmarks", "Request desktop site")
  /**
   * Arms the two-press exit in handleBackPress; a Handler clears it again after 2000 ms.
   */
  private var exitPending = false
  /**
   * True once the "play the video first" dialog has been shown for the current page. With the flag
   * set, fetchVideo skips the network call, and an empty list then leads to the no-video prompt
   * instead of a second dialog. resetExtraction clears it.
   */
  private var dialogShown = false
  /**
   * Set by the clear button and consumed by the next onPageFinished, so the history is cleared
   * once about:blank has loaded.
   */
  private var clearHistoryPending = false
  /**
   * The last non-blank id taken from a youtube.com URL, which the Play button sends to
   * YoutubePlayActivity. resetExtraction does not clear it.
   */
  private var youtubeId: String? = null
  private var mInterstitialAd: InterstitialAd? = null
  private lateinit var mTracker: Tracker
  private var snackbar: Snackbar? = null

  private val TAG = "WebFragment"
  private val PERMISSION_REQUEST_CODE = 1212
  /**
   * Marks "no state" for setGetButtonState and showTopPrompt, which then hide the button or the
   * prompt.
   */
  private val NONE_CODE = -1
  lateinit var mPopupWindow: ListPopupWindow

  /**
   * Keeps the URL from newInstance's arguments in mUrl, where fetchVideo and the report email can
   * use it until a page callback replaces it.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    if (arguments != null) {
      mUrl = arguments!!.getString(ARG_URL)
    }
    setHasOptionsMenu(true)
  }

  /**
   * The composite is created here rather than in onCreate because onDestroyView disposes it and a
   * disposed composite cannot be reused.
   */
  override fun onCreateView(
    inflater: LayoutInflater?,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    Log.i(TAG, "onCreateView")
    mCompositeDisposable = CompositeDisposable()
    return inflater!!.inflate(R.layout.fragment_web, container, false)
  }

  /**
   * These setups read views through getView, so they have to run here. setupWebView may start
   * loading the pending URL, but the WebView callbacks come later on the main thread. By then
   * setupExtractedVideoList has set the adapter that resetExtraction clears. showInterstitialAd
   * loads an ad only when isAdFree returns false.
   */
  override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    Log.i(TAG, "onViewCreated")
    setupUrlListeners()
    setupWebView()
    setupExtractedVideoList()

    val application = activity.application as App
    mTracker = application.tracker
    showInterstitialAd((activity as MainActivity).isAdFree())

  }


  /**
   * Wires the URL field, the clear, refresh and back buttons, and the browser menu popup.
   */
  private fun setupUrlListeners() {
    getView().findViewById<EditText>(R.id.et_url).addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(s: Editable?) {
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
      }

      // Clear shows while there is text, whatever this edit inserted or deleted. Refresh is
      // hidden because the text no longer matches the loaded page.
      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val btnClear = getView().findViewById<ImageButton>(R.id.btn_clear)
        if (!s.isNullOrEmpty()) btnClear.visibility = View.VISIBLE
        else btnClear.visibility = View.GONE
        val btnRefresh = getView().findViewById<ImageButton>(R.id.btn_refresh)
        btnRefresh.hide()
      }

    })

    // On Done, the keyboard is hidden, the typed text is opened, and the list from the old page is
    // reset at once instead of waiting for onPageStarted.
    getView().findViewById<EditText>(R.id.et_url).setOnEditorActionListener { _, actionId, _ ->
      if (actionId == EditorInfo.IME_ACTION_DONE) {
        (activity as MainActivity).toggleSoftInput(false)
        val url = getView().findViewById<EditText>(R.id.et_url).text.toString()
        openUrl(url)

        TransitionManager.beginDelayedTransition(getView().findViewById<ConstraintLayout>(R.id.layout_root))
        getView().findViewById<ImageButton>(R.id.btn_clear).hide()
        getView().findViewById<ProgressBar>(R.id.bar_loading_page).show()
        resetExtraction()

        true
      } else false
    }

    // While the field is focused, clear shows only when it holds text; it always hides when focus
    // leaves.
    getView().findViewById<EditText>(R.id.et_url).setOnFocusChangeListener { _, hasFocus ->
      TransitionManager.beginDelayedTransition(getView().findViewById<LinearLayout>(R.id.layout_url_bar))
      if (hasFocus && getView().findViewById<EditText>(R.id.et_url).text.isNotEmpty())
        getView().findViewById<ImageButton>(R.id.btn_clear).show()
      else getView().findViewById<ImageButton>(R.id.btn_clear).hide()
    }

    // Reloads whatever the field holds, which may be an edited URL and not the loaded one.
    getView().findViewById<ImageButton>(R.id.btn_refresh).setOnClickListener {
      val url = getView().findViewById<EditText>(R.id.et_url).text.toString()
      openUrl(url)
    }

    // Loading about:blank with clearHistoryPending set makes onPageFinished wipe the back stack,
    // so the user starts over from an empty page.
    getView().findViewById<ImageButton>(R.id.btn_clear).setOnClickListener {
      getView().findViewById<EditText>(R.id.et_url).setText("")
      TransitionManager.beginDelayedTransition(getView().findViewById<LinearLayout>(R.id.layout_url_bar))
      getView().findViewById<ImageButton>(R.id.btn_clear).hide()
      getView().findViewById<EditText>(R.id.et_url).requestFocus()
      (activity as MainActivity).toggleSoftInput(true)

      clearHistoryPending = true
      getView().findViewById<WebView>(R.id.web_view).loadUrl("about:blank")
      getView().findViewById<TextView>(R.id.tv_instruction_get_video).show()
      resetExtraction()
    }

    // With nothing left to go back to, the button hides itself instead of acting.
    getView().findViewById<ImageButton>(R.id.btn_back).setOnClickListener {
      if (getView().findViewById<WebView>(R.id.web_view).canGoBack()) {
        getView().findViewById<WebView>(R.id.web_view).goBack()
        resetExtraction()
      } else {
        TransitionManager.beginDelayedTransition(getView().findViewById<LinearLayout>(R.id.layout_url_bar))
        getView().findViewById<ImageButton>(R.id.btn_back).hide()
      }
    }

    // The width comes from an integer resource in dp, converted to pixels. Drop-down gravity END
    // lines the popup up with the anchor's trailing edge.
    mPopupWindow = ListPopupWindow(activity)
    val adapter = MenuAdapter(popupItems)
    mPopupWindow.anchorView = getView().findViewById<ImageButton>(R.id.btn_browser_menu)
    mPopupWindow.setAdapter(adapter)
    // Converts the dp width from the resource to pixels for the popup.
    mPopupWindow.width = Utils.dpToPx(activity, activity.resources.getInteger(R.integer.popup_width))
    mPopupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
    mPopupWindow.setDropDownGravity(Gravity.END)
    getView().findViewById<ImageButton>(R.id.btn_browser_menu).setOnClickListener { mPopupWindow.show() }
  }

  @SuppressLint("SetJavaScriptEnabled")
  private fun setupWebView() {
    // Both clients route page events back into this fragment's views and lists.
    getView().findViewById<WebView>(R.id.web_view).webViewClient = createWebViewClient()
    getView().findViewById<WebView>(R.id.web_view).webChromeClient = createWebChromeClient()

    // Scrollbar overlay is only set below API 23 (M).
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      getView().findViewById<WebView>(R.id.web_view).setHorizontalScrollbarOverlay(true)
      getView().findViewById<WebView>(R.id.web_view).setVerticalScrollbarOverlay(true)
    }

    val webSetting = getView().findViewById<WebView>(R.id.web_view).settings
    webSetting.builtInZoomControls = true
    webSetting.displayZoomControls = false
    // JavaScript and DOM storage let script-driven players run, so their media requests reach
    // onLoadResource. Wide viewport together with overview mode fits the page to the screen.
    webSetting.domStorageEnabled = true
    webSetting.javaScriptEnabled = true
    webSetting.loadWithOverviewMode = true
    webSetting.useWideViewPort = true


    // Compatibility mode lets an HTTPS page load some HTTP subresources, media among them, which
    // would otherwise be blocked on API 21 and up.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      webSetting.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
    }

    // A URL that MainActivity is holding is opened at once and also becomes mUrl.
    val mainActivity = activity as MainActivity
    if (!mainActivity.getPendingUrl().isNullOrBlank()) {
      val pendingUrl = mainActivity.getPendingUrl()!!
      mUrl = pendingUrl
      openUrl(pendingUrl)
    }
  }

  private fun createWebViewClient(): WebViewClient {
    return object : WebViewClient() {

      /**
       * The String overload is the older callback; the request overload is used from API 24 (N).
       * Both go to shouldOverrideUrl.
       */
      override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return shouldOverrideUrl(url)
      }

      @TargetApi(Build.VERSION_CODES.N)
      override fun shouldOverrideUrlLoading(
        view: WebView, request: WebResourceRequest
      ): Boolean {
        return shouldOverrideUrl(request.url.toString())
      }

      /**
       * Keeps the URL bar, loading bar and back button in step with the page that is starting.
       * YouTube pages get a warning prompt, and the button shows Play if an id can be extracted or
       * hides if not. Other pages get the disabled Loading state, which onPageFinished turns into
       * Get video.
       */
      override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        logInfo("onPageStarted: $url")

        mUrl = url
        getView().findViewById<EditText>(R.id.et_url).setText(url)
        getView().findViewById<ProgressBar>(R.id.bar_loading_page).show()
        getView().findViewById<ImageButton>(R.id.btn_refresh).show()
        if (view!!.canGoBack()) {
          getView().findViewById<ImageButton>(R.id.btn_back).show()
        } else getView().findViewById<ImageButton>(R.id.btn_back).hide()

        if (url != null && url.contains(".youtube.com/")) {
          TransitionManager.beginDelayedTransition(getView().findViewById<ConstraintLayout>(R.id.layout_root))

          showTopPrompt(R.string.prompt_web_youtube_warning)
          val ytbId = Utils.extractYoutubeId(url)
          if (ytbId.isNullOrBlank()) setGetButtonState(NONE_CODE)
          else {
            youtubeId = ytbId
            setGetButtonState(R.string.btn_play)
          }

        } else {
          TransitionManager.beginDelayedTransition(getView().findViewById<ConstraintLayout>(R.id.layout_root))
          showTopPrompt(NONE_CODE)
          setGetButtonState(R.string.btn_loading)
        }

        // Drops the previous page's caught entries and pending probes before this page's resources
        // start arriving.
        resetExtraction()
        super.onPageStarted(view, url, favicon)
      }

      /**
       * Enables Get video on non-YouTube pages. setGetButtonState leaves an Extracting or Hide
       * list state alone unless forced.
       */
      override fun onPageFinished(webView: WebView?, url: String?) {
        super.onPageFinished(webView, url)
        logInfo("onPageFinished: $url")

        mUrl = url
        getView().findViewById<ProgressBar>(R.id.bar_loading_page).hide()
        TransitionManager.beginDelayedTransition(getView().findViewById<LinearLayout>(R.id.layout_url_bar))

        if (url != null && !url.contains(".youtube.com/")) {
          setGetButtonState(R.string.btn_get_video)
        }

        // Clearing only once the blank page has finished loading leaves it as the sole history
        // entry. The back button is hidden in a posted task, so this runs after the current
        // callback returns.
        if (clearHistoryPending) {
          logInfo("clear history")
          webView?.clearHistory()
          Handler().post {
            getView().findViewById<ImageButton>(R.id.btn_back).hide()
          }
          clearHistoryPending = false
        }
      }

      @SuppressLint("SimpleDateFormat")
      override fun onLoadResource(view: WebView?, url: String?) {
        Log.i("onLoadResource", "url: $url")

        // On a YouTube page, each youtube.com resource may carry an id. The last non-blank one
        // wins and turns the button into Play.
        if (mUrl != null && mUrl!!.contains(".youtube.com/")
            && url != null && url.contains(".youtube.com/")
        ) {
          val ytbId = Utils.extractYoutubeId(url)
          if (!ytbId.isNullOrBlank()) {
            youtubeId = ytbId
            logInfo("onLoadResource, ytb: $youtubeId")
            setGetButtonState(R.string.btn_play)
          }
        }

        // checkIfStreamableByExt returns "not_video" for anything that is not media. A URL already
        // in the list is not probed again.
        val videoFormat = Utils.checkIfStreamableByExt(url)
        if (mUrl != null && videoFormat != "not_video" && !videoList.any { it.streamUrl == url }) {
          // The probe reads the file over the network, so it runs on the io thread, and the entry
          // is added back on the main thread unless resetExtraction came first.
          probes.add(Single.fromCallable {
            // A null bitmap and a duration of 0 are the defaults a resource keeps when it is not
            // probed or the probe fails.
            val mediaMetadataRetriever = MediaMetadataRetriever()
            var duration = 0.0
            var bitmap: Bitmap? = null

            // HLS and DASH manifests are not read by the retriever. They keep a duration of 0 and
            // no frame.
            if (!videoFormat.contains(Regex("m3u8|mpd"))) {
              try {
                mediaMetadataRetriever.setDataSource(url, RequestHeaderMap())
                // The duration key holds milliseconds as text. For example, "93500" parses to
                // 93500.0, and the later division by 1000 stores 93.5 seconds.
                duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                        .toDouble()
                // With no argument, the retriever picks a representative frame. That frame becomes
                // the thumbnail, and its size becomes the entry's width and height.
                bitmap = mediaMetadataRetriever.frameAtTime
              } catch (e: Exception) {
                Log.e(TAG, e.toString())
                mediaMetadataRetriever.release()
              }
              mediaMetadataRetriever.release()
            }
            Pair(duration, bitmap)
          }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
              .subscribe { (duration, bitmap) ->
            // A repeat probed at the same time is not added twice. The first stream replaces the
            // files caught before it.
            if (videoList.any { it.streamUrl == url }) return@subscribe
            if (videoFormat.contains(Regex("m3u8|mpd")) && !streamDetected) videoList.clear()

            // Before a stream is caught, plain files accumulate. The first stream clears them, and
            // nothing is added after it, so the list holds either files only or exactly one
            // stream.
            if (!streamDetected) {
              // The name is the time of the catch to the millisecond: the pattern gives 8 digits,
              // an underscore and 9 digits, 18 characters in all.
              val df = SimpleDateFormat("yyyyMMdd_HHmmssSSS")
              // Width and height fall back to 0 when no frame was read, and the duration goes from
              // milliseconds to seconds.
              videoList.add(
                  ExtractedVideo(
                      bitmap, null, df.format(Calendar.getInstance().time), mUrl!!,
                      Utils.urlToSite(mUrl!!), "webId", url!!, videoFormat, "", null,
                      bitmap?.width ?: 0,
                      bitmap?.height ?: 0,
                      duration / 1000, false
                  )
              )
            }

            if (videoFormat.contains(Regex("m3u8|mpd"))) streamDetected = true
          })
          super.onLoadResource(view, url)
        } else {
          super.onLoadResource(view, url)
        }
      }

      /**
       * The request-based overload is also called for failed subresources, so a broken image or
       * script hides the loading bar too.
       */
      override fun onReceivedError(
        view: WebView,
        request: WebResourceRequest,
        error: WebResourceError
      ) {
        super.onReceivedError(view, request, error)
        val errorCode = error.errorCode
        val description = error.description.toString()
        val url = request.url.toString()
        showLoadError(errorCode, description, url)
      }

      /**
       * The older overload reports main-page errors on platforms before API 23 (M).
       */
      override fun onReceivedError(
        view: WebView,
        errorCode: Int,
        description: String,
        url: String
      ) {
        super.onReceivedError(view, errorCode, description, url)
        showLoadError(errorCode, description, url)
      }

      /**
       * Returning true for any non-http(s) scheme stops the WebView from loading it, and nothing
       * here opens it elsewhere. A null URL returns false and is left to the WebView.
       */
      private fun shouldOverrideUrl(url: String?): Boolean {
        return if (url != null && !url.startsWith("http://") && !url.startsWith("https://")) {
          logInfo("OverrideUrl: $url")
          true
        } else false
      }

      /**
       * Only logs the error and stops the loading bar. The page and the button keep their state.
       */
      private fun showLoadError(
        errorCode: Int,
        description: String,
        url: String
      ) {
        Log.e(
            TAG,
            "errorCode: $errorCode\n" +
                "$description\n$url"
        )
        getView().findViewById<ProgressBar>(R.id.bar_loading_page).hide()
      }

    }
  }

  /**
   * Below 100 the bar tracks the page's progress; at 100 it hides. onPageStarted shows it again
   * for the next page.
   */
  private fun createWebChromeClient(): WebChromeClient {
    return object : WebChromeClient() {
      override fun onProgressChanged(view: WebView?, progress: Int) {
        super.onProgressChanged(view, progress)
        if (progress < 100) {
          getView().findViewById<ProgressBar>(R.id.bar_loading_page).progress = progress
        } else {
          getView().findViewById<ProgressBar>(R.id.bar_loading_page).hide()
        }
      }
    }
  }

  /**
   * @param id StringID of a state. -1 = NONE
   */
  private fun setGetButtonState(id: Int, force: Boolean = false) {

    // A page starting during a fetch does not replace the Extracting label.
    if (id == R.string.btn_loading) {
      if (getView().findViewById<Button>(R.id.btn_get_video).text != activity.getString(R.string.btn_extracting)) {
        TransitionManager.beginDelayedTransition(getView().findViewById<ConstraintLayout>(R.id.layout_root))
        getView().findViewById<Button>(R.id.btn_get_video).show()
        getView().findViewById<Button>(R.id.btn_get_video).isEnabled = false
        getView().findViewById<Button>(R.id.btn_get_video).setText(R.string.btn_loading)
      }

    } else if (id == R.string.btn_get_video) {

      // Unless forced, a fetch under way and a shown list keep their state.
      if ((getView().findViewById<Button>(R.id.btn_get_video).text == activity.getString(R.string.btn_extracting)
          || getView().findViewById<Button>(R.id.btn_get_video).text == getString(R.string.btn_hide_list))
          && !force
      ) return
      // Enabled Get video is the only state whose click starts fetchVideo.
      TransitionManager.beginDelayedTransition(getView().findViewById<ConstraintLayout>(R.id.layout_root))
      getView().findViewById<Button>(R.id.btn_get_video).show()
      getView().findViewById<Button>(R.id.btn_get_video).isEnabled = true
      getView().findViewById<Button>(R.id.btn_get_video).setText(R.string.btn_get_video)

    } else if (id == R.string.btn_extracting) {

      TransitionManager.beginDelayedTransition(getView().findViewById<ConstraintLayout>(R.id.layout_root))
      getView().findViewById<Button>(R.id.btn_get_video).show()
      getView().findViewById<Button>(R.id.btn_get_video).isEnabled = false
      getView().findViewById<Button>(R.id.btn_get_video).setText(R.string.btn_extracting)

    } else if (id == R.string.btn_play) {

      TransitionManager.beginDelayedTransition(getView().findViewById<ConstraintLayout>(R.id.layout_root))
      getView().findViewById<Button>(R.id.btn_get_video).show()
      getView().findViewById<Button>(R.id.btn_get_video).isEnabled = true
      getView().findViewById<Button>(R.id.btn_get_video).setText(R.string.btn_play)

    } else if (id == R.string.btn_show_list) {

      // Only the text changes, so the button stays enabled and visible from the Hide list state it
      // comes from.
      getView().findViewById<Button>(R.id.btn_get_video).setText(R.string.btn_show_list)

    } else if (id == R.string.btn_hide_list) {

      getView().findViewById<Button>(R.id.btn_get_video).isEnabled = true
      getView().findViewById<Button>(R.id.btn_get_video).setText(R.string.btn_hide_list)

    } else if (id == NONE_CODE) {

      // The hidden button comes back only when a later call shows it, such as the one in
      // onPageStarted.
      getView().findViewById<Button>(R.id.btn_get_video).hide()

    }

  }

  /**
   * NONE_CODE hides the banner. Any other id sets its text, and the three known prompts also pick
   * a colour and a button label. Another id keeps the colour and label of the previous prompt.
   */
  private fun showTopPrompt(id: Int) {
    if (id == NONE_CODE) {
      getView().findViewById<LinearLayout>(R.id.layout_top_prompt).hide()
    } else {
      getView().findViewById<LinearLayout>(R.id.layout_top_prompt).show()
      getView().findViewById<TextView>(R.id.tv_top_prompt).setText(id)

      when (id) {
        R.string.prompt_web_youtube_warning -> {
          getView().findViewById<LinearLayout>(R.id.layout_top_prompt)
              .setBackgroundColor(ContextCompat.getColor(activity, R.color.yellow_700))
          getView().findViewById<TextView>(R.id.btn_top_prompt).setText(R.string.btn_got_it)
        }

        R.string.prompt_web_report_need_improve -> {
          getView().findViewById<LinearLayout>(R.id.layout_top_prompt)
              .setBackgroundColor(ContextCompat.getColor(activity, R.color.yellow_700))
          getView().findViewById<TextView>(R.id.btn_top_prompt).setText(R.string.btn_report)
        }

        R.string.prompt_web_report_no_video_found -> {
          getView().findViewById<LinearLayout>(R.id.layout_top_prompt)
              .setBackgroundColor(ContextCompat.getColor(activity, R.color.red_500))
          getView().findViewById<TextView>(R.id.btn_top_prompt).setText(R.string.btn_report)
        }
      }
    }
  }

  /**
   * Sets up the list of found videos and the two click handlers whose actions depend on the text
   * they show.
   */
  private fun setupExtractedVideoList() {
    getView().findViewById<RecyclerView>(R.id.rv_extracted_videos).layoutManager =
        LinearLayoutManager(activity)
    mExtractedVideoAdapter = ExtractedVideoAdapter(activity, createVideoItemListener())
    getView().findViewById<RecyclerView>(R.id.rv_extracted_videos).adapter = mExtractedVideoAdapter

    // Dispatches on the label: Get video fetches, Hide list and Show list toggle the list, and
    // Play opens the last YouTube id.
    getView().findViewById<Button>(R.id.btn_get_video).setOnClickListener {
      val btnText = getView().findViewById<Button>(R.id.btn_get_video).text
      if (btnText == activity.getString(R.string.btn_get_video)) {
        fetchVideo()
      } else if (btnText == activity.getString(R.string.btn_hide_list)) {
        TransitionManager.beginDelayedTransition(getView().findViewById<ConstraintLayout>(R.id.layout_root))
        getView().findViewById<RecyclerView>(R.id.rv_extracted_videos).hide()
        setGetButtonState(R.string.btn_show_list)

      } else if (btnText == activity.getString(R.string.btn_show_list)) {

        TransitionManager.beginDelayedTransition(getView().findViewById<ConstraintLayout>(R.id.layout_root))
        getView().findViewById<RecyclerView>(R.id.rv_extracted_videos).show()
        setGetButtonState(R.string.btn_hide_list)

      } else if (btnText == activity.getString(R.string.btn_play)) {

        logInfo("ytb id: $youtubeId")
        if (youtubeId.isNullOrBlank()) {
          activity.showShortToast(R.string.toast_invalid_url)
        } else {
          startActivity(
              Intent(activity, YoutubePlayActivity::class.java)
                  .putExtra("youtube_video_id", youtubeId)
          )
        }
      }
    }

    // A Report label opens an email chooser with the current page URL filled in. Any label then
    // dismisses the banner.
    getView().findViewById<TextView>(R.id.btn_top_prompt).setOnClickListener {
      val text = getView().findViewById<TextView>(R.id.btn_top_prompt).text
      if (text == getString(R.string.btn_report)) {
        val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "", null))
            .putExtra(Intent.EXTRA_EMAIL, arrayOf(getString(R.string.contact_email_address)))
            .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.report_email_title))
            .putExtra(Intent.EXTRA_TEXT, getString(R.string.report_email_content, mUrl))
        startActivity(Intent.createChooser(emailIntent, getString(R.string.intent_title_send_email)))
      }
      TransitionManager.beginDelayedTransition(getView().findViewById<ConstraintLayout>(R.id.layout_root))
      getView().findViewById<LinearLayout>(R.id.layout_top_prompt).hide()
    }
  }

  /**
   * Clearing probes disposes the running probe subscriptions, so a probe that finishes late cannot
   * add an entry from the old page. dialogShown is cleared so the next page shows the dialog
   * again.
   */
  private fun resetExtraction() {
    getView().findViewById<RecyclerView>(R.id.rv_extracted_videos).hide()
    mExtractedVideoAdapter.clear()
    probes.clear()
    videoList.clear()
    streamDetected = false
    dialogShown = false
  }

  /**
   * YouTube entries go straight to YoutubePlayActivity with their webId. Any other entry gets a
   * three-item dialog: 0 plays, 1 downloads, 2 copies the stream URL.
   */
  private fun createVideoItemListener(): EntityCallback {
    return object : EntityCallback {
      override fun onEntity(video: ExtractedVideo) {
        if (video.isYoutube) {
          startActivity(
              Intent(activity, YoutubePlayActivity::class.java)
                  .putExtra("youtube_video_id", video.webId)
          )
          return
        }

        AlertDialog.Builder(activity)
            .setItems(
                R.array.dialog_extracted_video,
                object : DialogInterface.OnClickListener {
                  override fun onClick(dialog: DialogInterface?, which: Int) {
                    when (which) {
                      0 -> {
                        // Entries from addExtractedVideos carry a protocol and take m3u8 or mpd
                        // from it. Caught entries have an empty protocol and keep their ext.
                        val extension = when {
                          video.protocol.contains("m3u8") -> "m3u8"
                          video.protocol.contains("dash") -> "mpd"
                          else -> video.ext
                        }
                        val intent = Intent(activity, PlayerActivity::class.java)
                            .setData(Uri.parse(video.streamUrl))
                            .setAction("action_view")
                            .putExtra("video_name", video.name)
                            .putExtra("web_url", video.url)
                            .putExtra("web_site", video.site)
                            .putExtra("web_id", video.webId)
                            .putExtra("extension", extension)
                        activity.startActivity(intent)
                      }
                      // Download checks run in order: network, the Wi-Fi-only setting, then the
                      // storage permission. Asking for the permission ends the attempt, and
                      // onRequestPermissionsResult then tells the user to try again.
                      1 -> if (!Utils.isNetworkAvailable(activity)) {
                        activity.showShortToast(R.string.toast_offline)
                      } else if (AppPrefs.isWifiOnly(activity) &&
                          !Utils.isWifiOrEthernetConnected(activity)
                      ) {
                        activity.showLongToast(R.string.toast_download_wifi_only)
                      } else if (!Utils.hasPermission(
                              activity,
                              Manifest.permission.WRITE_EXTERNAL_STORAGE
                          )
                      ) {
                        requestStoragePermission()
                      } else {
                        // HLS goes to the m3u8 service, one download at a time, and DASH is
                        // refused. Everything else goes through DownloadManager. The receiver is
                        // registered before isDownloading is checked.
                        when (video.ext) {
                          "m3u8" -> {
                            (activity as MainActivity).registerDownloadReceiver()
                            if ((activity as MainActivity).isDownloading()) {
                              activity.showShortToast(R.string.toast_only_one_download_at_a_time)
                            } else {
                              startM3u8Service(video)
                            }
                          }
                          "mpd" -> {
                            activity.showLongToast(R.string.toast_format_not_support)
                          }
                          else -> {
                            downloadVideo(video)
                          }
                        }
                      }
                      2 -> {
                        // Puts the stream URL on the clipboard as plain text.
                        val clipboard =
                            activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        clipboard.primaryClip =
                            ClipData.newPlainText("video_stream_url", video.streamUrl)
                        activity.showShortToast(R.string.toast_url_copied)
                      }
                    }
                  }
                })
            .create().show()
      }
    }
  }

  /**
   * From API 26 (O), a service started from the background must use startForegroundService, and
   * the platform then expects it to call startForeground soon after.
   */
  private fun startM3u8Service(video: ExtractedVideo) {
    val intent = Intent(activity, DownloadM3u8Service::class.java)
    intent.putExtra("extra_url", video.streamUrl)
    intent.putExtra("extra_file_name", video.name)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      activity.startForegroundService(intent)
    } else {
      activity.startService(intent)
    }
  }

  /**
   * The WebView's cookie for the page, the current page as Referer and the WebView's user agent
   * are sent along, so the server sees the same session as the browser.
   */
  private fun downloadVideo(video: ExtractedVideo) {
    var fileName = video.name
    // The name is cut to 64 characters before the extension. A 70-character title becomes its
    // first 64 characters plus ".mp4", 68 in all.
    if (fileName.length > 64) fileName = fileName.substring(0, 64)
    fileName = fileName + "." + video.ext

    val cookie: String? = CookieManager.getInstance().getCookie(video.url)

    val request = DownloadManager.Request(Uri.parse(video.streamUrl))
    request.addRequestHeader("Cookie", cookie)
    request.addRequestHeader("Referer", getView().findViewById<WebView>(R.id.web_view).url)
    request.addRequestHeader("User-Agent", getView().findViewById<WebView>(R.id.web_view).settings.userAgentString)
    request.setTitle(fileName)
    request.setDescription(getString(R.string.app_name))
    // setDestinationInExternalPublicDir takes a path relative to external storage, so the storage
    // root and separator are removed. For example, "<root>/Movies/Saved" becomes "Movies/Saved".
    val saveDirectory = AppPrefs.getSaveDirectory(activity)
    request.setDestinationInExternalPublicDir(
        saveDirectory.replace(
            Environment.getExternalStorageDirectory().path + File.separator,
            ""
        ), fileName
    )
    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
    (activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)

    activity.showShortToast(R.string.toast_start_downloading)
    val firebaseAnalytics = (activity.application as App).analytics
    firebaseAnalytics.logDownload(video.site)

    // The count is read before the ad is shown and stored incremented afterwards.
    val downloadCount = AppPrefs.getDownloadCount()
    if (!(activity as MainActivity).isAdFree()) {
      if (mInterstitialAd == null) mInterstitialAd = InterstitialAd(activity)
      Utils.showInterstitialAd(mInterstitialAd!!)
    }
    AppPrefs.setDownloadCount(downloadCount + 1)
  }

  /**
   * With the dialog already shown, the network is skipped and onExtractionFinished decides from
   * what was caught. Otherwise VideoInfoClient is asked for the page. An error, or a reply with
   * neither formats nor entries, falls back to onExtractionFinished. Entries are added one by one,
   * as for a playlist.
   */
  private fun fetchVideo() {
    val url = mUrl
    if (url == null) {
      activity.showShortToast(R.string.toast_invalid_url)
    } else {
      logInfo("getVideo url: $url")
      setGetButtonState(R.string.btn_extracting)

      if (dialogShown) {
        onExtractionFinished()

      } else {
        val disposable = VideoInfoClient.fetchInfo(url)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ videoInfo ->
              if (videoInfo.error != null || (videoInfo.info.formats == null && videoInfo.info.entries == null)) {
                onExtractionFinished()
                if (videoInfo.error != null) Log.e("getVideo Error", videoInfo.error)
              } else {
                val info = videoInfo.info
                if (info.entries != null) {
                  for (entry in info.entries!!) {
                    addExtractedVideos(entry)
                  }
                } else addExtractedVideos(info)

                logInfo("count: ${mExtractedVideoAdapter.itemCount}")

                TransitionManager.beginDelayedTransition(getView().findViewById<ConstraintLayout>(R.id.layout_root))
                getView().findViewById<RecyclerView>(R.id.rv_extracted_videos).show()
                setGetButtonState(R.string.btn_hide_list)
                sendEvent(mTracker, "success", "getVideo", url)
              }

            }, { throwable ->
              Log.e("Get video", throwable.toString())
              Log.e("GetVideo msg", throwable.message.toString())
              sendEvent(mTracker, "error", "getVideo", "$throwable")

              // After a timeout the button goes back to Get video so the user can retry. force is
              // needed because the label still says Extracting, which would otherwise block the
              // change. Other errors fall back to the caught list.
              if (throwable is SocketTimeoutException) {
                activity.showLongToast(R.string.toast_connect_error)
                setGetButtonState(R.string.btn_get_video, true)
              } else onExtractionFinished()
            })

        mCompositeDisposable.add(disposable)
      }
    }
  }

  /**
   * A non-empty caught list is shown with the "needs improvement" prompt. The first empty result
   * shows a dialog asking the user to play the video so its file gets caught; the second hides the
   * button and shows the no-video prompt. For example: tap 1 finds nothing, the dialog appears and
   * dialogShown turns true, the user plays the video and a probe adds one entry, and tap 2 shows
   * that entry.
   */
  private fun onExtractionFinished() {
    if (videoList.isNotEmpty()) {
      mExtractedVideoAdapter.addVideos(videoList)
      TransitionManager.beginDelayedTransition(getView().findViewById<ConstraintLayout>(R.id.layout_root))
      getView().findViewById<RecyclerView>(R.id.rv_extracted_videos).show()

      showTopPrompt(R.string.prompt_web_report_need_improve)
      setGetButtonState(R.string.btn_hide_list)

    } else if (!dialogShown) {
      AlertDialog.Builder(activity)
          .setTitle(R.string.dialog_title_play_video_for_extracting)
          .setMessage(R.string.dialog_msg_play_video_for_extracting)
          .setPositiveButton(android.R.string.ok, null)
          .show()

      setGetButtonState(R.string.btn_get_video, true)
      dialogShown = true

    } else {
      TransitionManager.beginDelayedTransition(getView().findViewById<ConstraintLayout>(R.id.layout_root))
      showTopPrompt(R.string.prompt_web_report_no_video_found)
      setGetButtonState(NONE_CODE)
    }
  }

  /**
   * Drops fragmented formats, formats whose text mentions audio, and webm. The rest are
   * de-duplicated by the format text, so formats with a null format text also count as one. Every
   * YouTube stream shares info.id as its key, so only the first YouTube format survives.
   */
  private fun addExtractedVideos(info: BaseInfo) {
    val videos = info.formats!!
        .filter { it.fragmentBaseUrl == null }
        .filter { if (it.format != null) !it.format!!.contains("audio") else true }
        .filter { it.ext != "webm" }
        // Remove duplicates by format (by id for YouTube streams)
        .distinctBy {
          if (isYoutubeStream(info.extractor, it.url)) info.id
          else it.format
        }

    for (format in videos) {
      val protocol = format.protocol ?: ""
      // The protocol picks m3u8 or mpd, and anything else keeps the extension the info reports.
      val extension = when {
        protocol.contains("m3u8") -> "m3u8"
        protocol.contains("dash") -> "mpd"
        else -> info.ext
      }
      mExtractedVideoAdapter.addVideo(
          ExtractedVideo(
              null,
              info.thumbnail,
              info.title,
              info.webpageUrl,
              info.extractor,
              info.id,
              info.url,
              extension,
              protocol,
              format.format,
              format.width,
              format.height,
              info.duration,
              isYoutubeStream(info.extractor, format.url)
          )
      )
    }
  }

  /**
   * The trimmed text is checked first. A direct media link opens in PlayerActivity without loading
   * a page, and only an extension without a leading dot is passed on as the extra. Anything else
   * is normalized and loaded, and the WebView takes focus.
   */
  fun openUrl(url: String) {
    getView().findViewById<TextView>(R.id.tv_instruction_get_video).hide()
    val finalUrl = url.trim()
    val ext = Utils.checkIfStreamableByExt(finalUrl)
    if (ext != "not_video") {
      val intent = Intent(activity, PlayerActivity::class.java).setData(Uri.parse(finalUrl))
          .setAction("action_view")
          .putExtra("video_name", "")
      if (!ext.startsWith(".")) {
        intent.putExtra("extension", ext)
      }
      startActivity(intent)
    } else {
      getView().findViewById<WebView>(R.id.web_view).loadUrl(normalizeUrl(finalUrl))
      getView().findViewById<WebView>(R.id.web_view).isFocusableInTouchMode = true
      getView().findViewById<WebView>(R.id.web_view).requestFocus()
    }
  }

  private fun normalizeUrl(url: String): String {
    var normalizedUrl = url
    if (url.startsWith("http")) {
      return url
    } else if (Patterns.WEB_URL.matcher("http://$url").matches()) {
      normalizedUrl = "http://$url"
    } else {
      normalizedUrl = "https://www.bing.com/search?q=${Uri.encode(url)}"
    }
    return normalizedUrl
  }

  /**
   * Returns true when the press was handled. If the WebView can go back, it does. Otherwise the
   * first press shows a toast and arms a 2000 ms window, and a second press inside it returns
   * false so the activity can handle it.
   */
  fun handleBackPress(): Boolean {
    if (getView().findViewById<WebView>(R.id.web_view).canGoBack()) {
      getView().findViewById<WebView>(R.id.web_view).goBack()
    } else {
      TransitionManager.beginDelayedTransition(getView().findViewById<LinearLayout>(R.id.layout_url_bar))
      getView().findViewById<ImageButton>(R.id.btn_back).hide()
      return if (exitPending) false
      else {
        exitPending = true
        activity.showShortToast(R.string.toast_exit)
        Handler().postDelayed({ exitPending = false }, 2000)
        true
      }
    }
    return true
  }

  /**
   * Returns at once when allowed is true. Otherwise a new ad object replaces mInterstitialAd and
   * starts loading for the download placement.
   */
  fun showInterstitialAd(allowed: Boolean) {
    if (allowed) return
    mInterstitialAd = InterstitialAd(activity)
    Utils.loadInterstitialAd(activity, mInterstitialAd!!, R.string.ad_id_inter_start_download)
  }

  private fun requestStoragePermission() {
    requestPermissions(
        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
        PERMISSION_REQUEST_CODE
    )
  }

  /**
   * A grant asks the user to retry the download and dismisses any open snackbar. A denial shows a
   * snackbar that stays until its action asks for the permission again.
   */
  override fun onRequestPermissionsResult(
    requestCode: Int, permissions: Array<out String>, grantResults: IntArray
  ) {
    if (requestCode == PERMISSION_REQUEST_CODE) {
      if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        activity.showShortToast(R.string.toast_retry_download)
        if (snackbar?.isShown == true) snackbar?.dismiss()

      } else {
        snackbar = Snackbar
            .make(
                getView().findViewById<WebView>(R.id.web_view), R.string.snack_permission_download_request,
                Snackbar.LENGTH_INDEFINITE
            )
            .setAction(R.string.snack_agree) {
              requestStoragePermission()
            }
        snackbar?.show()
      }
    }
  }

  override fun onResume() {
    super.onResume()
    // pauseTimers and resumeTimers apply to every WebView in the process, so they are paired here
    // with this fragment's own pause and resume.
    getView().findViewById<WebView>(R.id.web_view).onResume()
    getView().findViewById<WebView>(R.id.web_view).resumeTimers()
  }

  override fun onPause() {
    super.onPause()
    getView().findViewById<WebView>(R.id.web_view).onPause()
    getView().findViewById<WebView>(R.id.web_view).pauseTimers()
  }

  override fun onStop() {
    super.onStop()
  }

  /**
   * Disposing stops pending fetchVideo results from reaching views that no longer exist.
   */
  override fun onDestroyView() {
    super.onDestroyView()

    if (!mCompositeDisposable.isDisposed) mCompositeDisposable.dispose()
    Log.i(TAG, "onDestroyView")
  }

  override fun onDestroy() {
    super.onDestroy()
    Log.i(TAG, "onDestroy")
  }

  // Empty request headers for MediaMetadataRetriever
  private class RequestHeaderMap : HashMap<String, String>()

  companion object {
    private val ARG_URL = "arg_url"


    /**
     * The URL is stored under ARG_URL, where onCreate reads it back into mUrl.
     */
    fun newInstance(url: String): WebVideoFragment {
      val fragment = WebVideoFragment()
      val args = Bundle()
      args.putString(ARG_URL, url)
      fragment.setArguments(args)
      return fragment
    }

  }
}
