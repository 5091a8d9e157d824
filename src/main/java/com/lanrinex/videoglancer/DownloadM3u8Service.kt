/*
 * Downloads every segment listed in a playlist URL and joins them into one MP4 in the save
 * directory. onStartCommand accepts a URL and picks an unused file name, then shows a foreground
 * notification. loadPlaylist parses the playlist off the main thread, startFetch queues each
 * segment into a per-run temp folder through Fetch, and each completed segment raises
 * completedCount. Once every segment is done, writeFileList writes an ffmpeg concat list and
 * runConcat joins the parts. updateState handles each step: it stores the state string, drives
 * pause, resume and stop, updates the notification and broadcasts the state locally to the
 * activity.
 */
package com.lanrinex.videoglancer

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.support.v4.app.NotificationCompat
import android.support.v4.app.NotificationManagerCompat
import android.support.v4.content.LocalBroadcastManager
import android.util.Log
import com.google.android.gms.analytics.Tracker
import com.github.hiteshsondhi88.libffmpeg.FFmpeg
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException
import com.lanrinex.videoglancer.stream.PlayerState
import com.lanrinex.videoglancer.stream.PlaylistParser2
import com.lanrinex.videoglancer.stream.StreamInfo
import com.lanrinex.videoglancer.util.logError
import com.lanrinex.videoglancer.util.logInfo
import com.lanrinex.videoglancer.util.showShortToast
import com.tonyodev.fetch2.Download
import com.tonyodev.fetch2.Error
import com.tonyodev.fetch2.Fetch
import com.tonyodev.fetch2.FetchListener
import com.tonyodev.fetch2.Func
import com.tonyodev.fetch2.Request
import com.tonyodev.fetch2okhttp.OkHttpDownloader
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Random
import java.util.concurrent.Callable

class DownloadM3u8Service : Service() {

  /**
   * Registered in onCreate and unregistered in onDestroy; the activity announces it was created,
   * and the current state is resent so its UI can catch up.
   */
  private lateinit var activityCreatedReceiver: BroadcastReceiver
  private lateinit var notifyBuilder: NotificationCompat.Builder
  private lateinit var notifyManager: NotificationManagerCompat
  private lateinit var notifyChannel: NotificationChannel
  /**
   * Number of segments Fetch has reported complete in this run; progress is
   * completedCount*100/segments.size, and reaching segments.size starts the join.
   */
  private var completedCount = 0
  /**
   * The last value given to updateState; only "void" (a fresh instance) or "complete" lets
   * onStartCommand start a new download.
   */
  private var state = "void"
  /**
   * Millisecond timestamp set in enqueueSegments; it names the temp folder that holds this run's
   * segments and file_list.txt.
   */
  private lateinit var tempSubPath: String
  private lateinit var tracker: Tracker
  private lateinit var fetch: Fetch
  private lateinit var fetchListener: FetchListener
  private lateinit var fileName: String

  /**
   * The ongoing progress notification and the final done/error notification use separate ids, so
   * the final one is a separate notification.
   */
  private val foregroundNotifyId = 12321
  private val completeNotifyId = 22134
  private val channelId = "default"
  private val downloadTag = "m3u8_download"
  /**
   * One request code per notification action, each paired with its own action string.
   */
  private val pauseRequestCode = 1
  private val resumeRequestCode = 2
  private val cancelRequestCode = 3

  /**
   * Tracks from every parsed playlist entry, in order; a track's index gives its temp file name
   * and its line in the concat list.
   */
  private val segments = mutableListOf<PlayerState>()
  /**
   * Collects the concat list lines while segments are queued; it is written out only after the
   * last segment completes.
   */
  private val textBuilder = StringBuilder()
  /**
   * Created on the thread that creates the service, so delayed stopSelf calls run there and can be
   * cancelled by a new download.
   */
  private val handler = Handler()

  override fun onCreate() {
    super.onCreate()

    // Resends the unchanged state through updateState, which also rebuilds the notification and
    // broadcasts again.
    activityCreatedReceiver = object : BroadcastReceiver() {
      override fun onReceive(context: Context, intent: Intent) {
        logInfo("activity created received")
        updateState(state)
      }
    }

    LocalBroadcastManager.getInstance(this)
        .registerReceiver(activityCreatedReceiver, IntentFilter("intent_action_activity_created"))
    tracker = (application as App).tracker
  }

  @SuppressLint("SimpleDateFormat")
  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    // The pause, resume and cancel actions come from the notification's PendingIntents and only
    // change state; they return before the new-download checks.
    if (intent?.action == "action_pause") {
      updateState("pause")
      return Service.START_STICKY
    }
    if (intent?.action == "action_resume") {
      updateState("resume")
      return Service.START_STICKY
    }
    if (intent?.action == "action_cancel") {
      updateState("cancel")
      return Service.START_NOT_STICKY
    }

    // Any other state, including paused, errors and the few seconds before a delayed stop, refuses
    // a second download with a toast.
    if (state != "void" && state != "complete") {
      showShortToast(this, R.string.toast_only_one_download_at_a_time)
      return Service.START_STICKY
    }
    // With no URL the service stops at once, before any notification is shown.
    val url = intent?.getStringExtra("extra_url")
    if (url.isNullOrEmpty()) {
      stopSelf()
      return Service.START_NOT_STICKY
    }
    // A download accepted after "complete" starts afresh, and the earlier one's pending stop is
    // dropped.
    handler.removeCallbacksAndMessages(null)
    segments.clear()
    completedCount = 0
    // With no name given, a timestamped default such as one built from "20240101_120000000" is
    // used.
    fileName = intent?.getStringExtra("extra_file_name") ?:
        getString(
            R.string.default_m3u8_file_name,
            SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(Calendar.getInstance().time))
    // Spaces are swapped for underscores so the output path stays a single argument when runConcat
    // splits its command on spaces.
    fileName = fileName.replace(" ", "_")
    // Appends a random digit until no MP4 of that name exists, so "clip" may become "clip_4", then
    // "clip_4_7".
    while (File("${AppPrefs.getSaveDirectory(this)}/$fileName.mp4").exists()) {
      fileName = "${fileName}_${Random().nextInt(10)}"
    }
    // The service goes foreground before the slow playlist load starts.
    showForegroundNotification()
    loadPlaylist(url!!)
    return Service.START_STICKY
  }

  /**
   * Creates the notification channel (API 26+) and the builder reused by updateState, then puts
   * the service in the foreground.
   */
  @SuppressLint("NewApi")
  private fun showForegroundNotification() {
    var intent = Intent(this, MainActivity::class.java)
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
    val pendingIntent = PendingIntent.getActivity(this, 0, intent, 0)

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      notifyChannel = NotificationChannel(channelId,
          getString(R.string.notify_channel_name_download),
          NotificationManager.IMPORTANCE_DEFAULT)
      notifyChannel.description = getString(R.string.notify_channel_description_download)
      val systemNotifyManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
      systemNotifyManager.createNotificationChannel(notifyChannel)
    }

    notifyBuilder = NotificationCompat.Builder(this, channelId)
    notifyManager = NotificationManagerCompat.from(this)

    val notification =
        notifyBuilder.setSmallIcon(R.drawable.ic_download)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(R.string.notify_start_downloading))
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setOngoing(true)
            .setContentIntent(pendingIntent)
            .build()
    startForeground(foregroundNotifyId, notification)
  }

  /**
   * Parses the playlist on an IO thread and handles the result on the main thread, where all
   * service state is changed.
   */
  @SuppressLint("CheckResult")
  private fun loadPlaylist(url: String) {
    updateState("loading")
    val loader = UrlLoader(url)

    // defer runs UrlLoader.call only on subscription, so the parsing happens on the IO scheduler
    // and not on the caller's thread.
    Flowable.defer(loader)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({ result ->
          if (result.isEmpty()) {
            // An empty parse result counts as a bad link; the service stops without queuing
            // anything.
            sendEvent(tracker, "error", "loadUrl", url)
            updateState("error_link")
            stopSelf()
          } else {
            sendEvent(tracker, "success", "loadUrl", url)
            // Each parsed entry adds its tracks, so several entries are downloaded and joined as
            // one video.
            for (item in result) {
              Log.i("final title + url", item.name + " + " + item.url)
              Log.i("list item", "size:" + item.tracks.size)
              segments.addAll(item.tracks)
            }
            startFetch()
          }
        }, { error ->
          logError(error.toString())
          sendEvent(tracker, "error", "loadUrl", error.toString())
          updateState("error_link")
          stopSelf()
        })
  }

  /**
   * Wraps the blocking playlist parse as a Callable so Flowable.defer can run it lazily.
   */
  class UrlLoader(private val url: String) : Callable<Flowable<List<StreamInfo>>> {
    override fun call(): Flowable<List<StreamInfo>> {
      return parsePlaylist()
    }

    private fun parsePlaylist(): Flowable<List<StreamInfo>> {
      val uri = Uri.parse(url)
      val list = PlaylistParser2(uri, "").parse()
      return Flowable.just(list)
    }
  }

  /**
   * Only logs how many requests Fetch accepted.
   */
  class EnqueueListener: Func<List<Download>> {
    override fun call(downloads: List<Download>) {
      logInfo("enqueue: ${downloads.size}")
    }
  }

  private fun startFetch() {
    // A cancel pressed while the playlist was loading has already begun stopping the service, so
    // nothing is queued.
    if (state == "cancel") {
      return
    }

    // Up to 7 segments download at once through OkHttp, in the Fetch namespace named by
    // downloadTag.
    fetch = Fetch.Builder(this, downloadTag)
        .setDownloadConcurrentLimit(7)
        .setDownloader(OkHttpDownloader(OkHttpClient.Builder().build()))
        .build()
    // Clears downloads left in this namespace by an earlier run before the new requests are added.
    fetch.cancelAll()
    updateState("downloading")

    fetchListener = object: FetchListener {
      override fun onQueued(download: Download) {}

      override fun onProgress(download: Download,
                              etaInMilliSeconds: Long,
                              downloadedBytesPerSecond: Long) {}
      // A single failed segment sets "error", which cancels all downloads and stops the service.
      override fun onError(download: Download) {
        logInfo("onError: ${download.file}")
        updateState("error")
      }

      override fun onCancelled(download: Download) {}
      // Runs once per finished segment; completions that arrive while paused still count.
      override fun onCompleted(download: Download) {
        logInfo("onCompleted: ${download.file}")
        completedCount++
        if (completedCount >= segments.size || state == "downloading" || state == "resume") {
          updateState("downloading")

          // After the last segment, the "downloading" update above shows "converting", then the
          // list is written and ffmpeg starts.
          if (completedCount >= segments.size) {
            writeFileList(textBuilder.toString())
          }
        }
      }
    }

    fetch.addListener(fetchListener)

    enqueueSegments()
  }

  /**
   * Builds one request per segment into a fresh temp folder and the matching concat list; an empty
   * segment list ends as a bad link.
   */
  private fun enqueueSegments() {
    val requestList = mutableListOf<Request>()
    if (segments.size == 0) {
      sendEvent(tracker, "error", "startDownload", "empty list")
      updateState("error_link")
    } else {
      // The builder is cleared so a second download in the same instance does not keep old lines.
      textBuilder.setLength(0)
      tempSubPath = System.currentTimeMillis().toString()
      val file = File("${filesDir.absolutePath}/temp/$tempSubPath")
      if (!file.exists()) {
        file.mkdirs()
      }
      // Segment i is saved as the file named i, so the list order matches the playlist order.
      for (index in 0 until segments.size) {
        val tempFile = segmentPath(segments[index].url, index)
        val url = segments[index].url
        val request = Request(url, tempFile)
        requestList.add(request)
        // The concat demuxer's "file '<path>'" line for this segment.
        textBuilder.append("file '$tempFile'\n\n")
      }

      // If Fetch rejects the batch, the error callback sets "error" and the service stops.
      fetch.enqueue(requestList, EnqueueListener(),
          object: Func<Error> {
            override fun call(error: Error) {
              sendEvent(tracker, "error", "Fetch enqueue", error.toString())
              logError("enqueue error: $error")
              updateState("error")
            }
          })
    }
  }

  /**
   * Writes the concat list next to the segments, makes sure the output folder exists, then starts
   * the join; an IOException becomes "error".
   */
  private fun writeFileList(sourceText: String) {
    try {
      val tempDir = File("${filesDir.absolutePath}/temp/$tempSubPath")
      if (!tempDir.exists()) {
        tempDir.mkdirs()
      }
      val downloadFolder = File(AppPrefs.getSaveDirectory(this))
      if (!downloadFolder.exists()) {
        downloadFolder.mkdirs()
      }

      val listFile = File(tempDir, "file_list.txt")
      val writer = FileWriter(listFile)
      writer.append(sourceText)
      writer.flush()
      writer.close()
      // The join must follow the write so ffmpeg reads a finished list.
      runConcat()
    } catch (e: IOException) {
      sendEvent(tracker, "exception", "generateTextFile", e.toString())
      logError("generateTextFile: $e")
      updateState("error")
    }
  }

  /**
   * The path depends only on tempSubPath and index.
   */
  private fun segmentPath (url: String, index: Int): String {
    return "${filesDir.absolutePath}/temp/$tempSubPath/$index"
  }

  private fun runConcat() {
    // Concat demuxer with -safe 0 to accept absolute paths, stream copy without re-encoding, and
    // the aac_adtstoasc filter so ADTS AAC audio fits the MP4 container.
    val command = String.format("-f concat -safe 0 -i %s -c copy -bsf:a aac_adtstoasc %s",
        "${filesDir.absolutePath}/temp/$tempSubPath/file_list.txt",
        "${AppPrefs.getSaveDirectory(this)}/$fileName.mp4")

    logInfo("command: $command")
    // Arguments are split on single spaces, so no part of the command may contain one.
    val args = command.split(" ").dropLastWhile { it.isEmpty() }.toTypedArray()
    execFfmpeg(args)
  }

  private fun execFfmpeg(args: Array<String>) {
    // ffmpeg reports back through the handler; success sets "complete" and failure sets "error".
    val ffmpeg = FFmpeg.getInstance(this)
    try {
      ffmpeg.execute(args, object : FFmpegExecuteResponseHandler {
        override fun onSuccess(message: String) {
          updateState("complete")
          Log.i("onSuccess", message)
        }

        override fun onProgress(message: String) {
          Log.i("onProgress", message)
        }

        override fun onFailure(message: String) {
          sendEvent(tracker, "error", "execFFmpegBinary", message)
          Log.i("onFailure", message)
          updateState("error")
        }

        override fun onStart() {}
        override fun onFinish() {}
      })
    } catch (e: FFmpegCommandAlreadyRunningException) {
      // Thrown when the library is already running another command; treated like a failed join.
      sendEvent(tracker, "exception", "execFFmpegBinary", e.toString())
      logError("execFFmpegBinary: $e")
      updateState("error")
    }
  }

  /**
   * Saves the state, applies its side effects and notification text, broadcasts it locally, then
   * posts either the ongoing notification or a final one.
   */
  private fun updateState(state: String) {
    val intent =
        Intent("intent_action_service_download_state")
    .putExtra("extra_download_state", state)

    // Stored before the when, so the broadcast, the final-notification check and later onCompleted
    // calls see the new value.
    this.state = state
    when (state) {
    "downloading" -> {
      // Progress uses integer division: 3 of 8 segments gives 3*100/8 = 37.
      if (completedCount < segments.size) {
        intent.putExtra("extra_download_progress", completedCount*100/segments.size)
        notifyBuilder.setContentText(
            getString(R.string.notify_download_state_progress, completedCount, segments.size))
        notifyBuilder.setProgress(100, completedCount*100/segments.size, false)
        // At the first "downloading" call, the cancel action added in "loading" sits at index 0
        // and becomes pause, and cancel is added after it.
        if (completedCount == 0) {
          showShortToast(this, R.string.notify_start_downloading)
          val pauseIntent =
              PendingIntent.getService(
                  this, pauseRequestCode, Intent(this, DownloadM3u8Service::class.java).setAction("action_pause"), PendingIntent.FLAG_UPDATE_CURRENT)
          val cancelIntent =
              PendingIntent.getService(
                  this, cancelRequestCode, Intent(this, DownloadM3u8Service::class.java).setAction("action_cancel"), PendingIntent.FLAG_UPDATE_CURRENT)
          notifyBuilder.mActions[0] =
              NotificationCompat.Action(
                  R.drawable.ic_pause, getString(R.string.notify_action_download_pause), pauseIntent)
          notifyBuilder.addAction(R.drawable.ic_cancel, getString(R.string.notify_action_download_cancel), cancelIntent)
        }
      } else {
        // Once every segment is done, the broadcast says "converting" even though the stored state
        // stays "downloading".
        intent.putExtra("extra_download_state", "converting")
        notifyBuilder.setContentText(getString(R.string.notify_download_state_converting))
        notifyBuilder.mActions.clear()
        notifyBuilder.setProgress(0, 0, false)
      }
    }
    "pause" -> {
      // Index 0 turns into resume; the cancel action stays at index 1.
      notifyBuilder.setSmallIcon(R.drawable.ic_pause)
      notifyBuilder.setContentText(getString(R.string.notify_download_state_pause))
      val resumeIntent =
          PendingIntent.getService(
              this, resumeRequestCode, Intent(this, DownloadM3u8Service::class.java).setAction(
              "action_resume"), PendingIntent.FLAG_UPDATE_CURRENT)
      notifyBuilder.mActions[0] =
          NotificationCompat.Action(
              R.drawable.ic_download, getString(R.string.notify_action_download_resume), resumeIntent)
      fetch.pause()
    }
    "resume" -> {
      // Restores the download icon, progress and pause action, then resumes the queued downloads.
      notifyBuilder.setSmallIcon(R.drawable.ic_download)
      intent.putExtra("extra_download_progress", completedCount*100/segments.size)
      notifyBuilder.setContentText(
          getString(R.string.notify_download_state_progress, completedCount, segments.size))
      notifyBuilder.setProgress(100, completedCount*100/segments.size, false)
      val pauseIntent =
          PendingIntent.getService(
              this, pauseRequestCode, Intent(this, DownloadM3u8Service::class.java).setAction(
              "action_pause"), PendingIntent.FLAG_UPDATE_CURRENT)
      notifyBuilder.mActions[0] =
          NotificationCompat.Action(
              R.drawable.ic_pause, getString(R.string.notify_action_download_pause), pauseIntent)
      fetch.resume()

    }
    "error_link" -> {
    }
    "error" -> {
      // Stops the downloads and schedules the stop; the error notification is posted below.
      stopDownloadsAndService()
    }
    "complete" -> {
      // Asks the media scanner to index the new MP4.
      sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
          .setData(Uri.fromFile(File("${AppPrefs.getSaveDirectory(this)}/$fileName.mp4"))))
      stopDownloadsAndService()
    }
    "cancel" -> {
      // Cancel stays on the ongoing notification id but becomes dismissible; the service still
      // stops after the delay.
      notifyBuilder.setContentText(getString(R.string.notify_download_state_cancel))
      notifyBuilder.setProgress(0, 0, false)
      notifyBuilder.setOngoing(false)
      stopDownloadsAndService()
    }
    "loading" -> {
      // Adds cancel as the first action; the later "downloading" and "pause" branches rely on it
      // being at index 0.
      notifyBuilder.setContentText(getString(R.string.notify_download_state_loading))
      val cancelIntent =
          PendingIntent.getService(
              this, cancelRequestCode, Intent(this, DownloadM3u8Service::class.java).setAction("action_cancel"), PendingIntent.FLAG_UPDATE_CURRENT)
      notifyBuilder.addAction(R.drawable.ic_cancel, getString(R.string.notify_action_download_cancel), cancelIntent)
    }
    "void" -> {}
    }
    // Sent for every state, including "void", so the activity can follow every change.
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent)

    // The final states post a separate, dismissible notification on completeNotifyId; every other
    // state updates the foreground one.
    if (this.state != "error_link" && this.state != "error" && this.state != "complete") {
      notifyManager.notify(foregroundNotifyId, notifyBuilder.build())
    } else {
      // Tapping the final notification brings MainActivity to the front without stacking another
      // copy.
      val intent = Intent(this, MainActivity::class.java)
      intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
      val pendingIntent = PendingIntent.getActivity(this, 0, intent, 0)

      val completedNotifyBuilder =
          NotificationCompat.Builder(this, channelId).setSmallIcon(
            if (this.state == "complete") R.drawable.ic_done else R.drawable.ic_error)
              .setContentTitle(getString(R.string.app_name))
              .setContentText(
                  if (this.state == "complete")
                      getString(R.string.notify_download_state_completed,
                          "${AppPrefs.getSaveDirectory(this)}/$fileName.mp4")
                  else getString(R.string.notify_download_state_error))
              .setPriority(NotificationCompat.PRIORITY_DEFAULT)
              .setOngoing(false)
              .setContentIntent(pendingIntent)
      if (this.state == "complete") {
        completedNotifyBuilder.setStyle(
            NotificationCompat.BigTextStyle().bigText(
                getString(R.string.notify_download_state_completed,
                    "${AppPrefs.getSaveDirectory(this)}/$fileName.mp4"))
        )
      }
      notifyManager.notify(completeNotifyId, completedNotifyBuilder.build())
    }
  }

  // Stops pending downloads and stops the service after a short delay
  private fun stopDownloadsAndService() {
    // Removes the listener before cancelling so completions or errors from cancelled requests
    // cannot change the state again.
    if (::fetch.isInitialized && !fetch.isClosed) {
      if (::fetchListener.isInitialized) {
        fetch.removeListener(fetchListener)
      }
      fetch.cancelAll()
    }
    // The Handler uses the service's (main) looper; stopSelf runs 4000 ms later.
    handler.postDelayed({stopSelf()}, 4000)
  }

  /**
   * Fetch is closed only if a download was ever started; the receiver registered in onCreate is
   * always removed.
   */
  override fun onDestroy() {
    if (::fetch.isInitialized) {
      fetch.close()
    }
    LocalBroadcastManager.getInstance(this).unregisterReceiver(activityCreatedReceiver)
    super.onDestroy()
  }

  /**
   * Started-only service: binding is not supported.
   */
  override fun onBind(intent: Intent): IBinder? {
    return null
  }
}
