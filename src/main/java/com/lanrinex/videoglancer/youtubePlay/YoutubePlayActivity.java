/*
 * Loads the embed page for one video into a WebView from the layout, and releases the WebView when
 * the activity ends. The id is only appended to the embed path. A missing extra yields null, which
 * string concatenation writes into the URL as the text null.
 */
package com.lanrinex.videoglancer.youtubePlay;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.lanrinex.videoglancer.R;

/**
 * Plays the YouTube video whose id comes in the "youtube_video_id" extra, through YouTube's embed
 * page in a WebView.
 */
public final class YoutubePlayActivity extends AppCompatActivity {

    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_play);
        String videoId = getIntent().getStringExtra("youtube_video_id");
        webView = findViewById(R.id.web_view_youtube);
        // The embed player needs JavaScript, and HTML5 video plays only with a chrome client set.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.loadUrl("https://www.youtube.com/embed/" + videoId);
    }

    @Override
    protected void onDestroy() {
        // Stops the playback with the page.
        webView.destroy();
        // The WebView is destroyed before super.onDestroy, so the page is torn down while the
        // activity is still alive.
        super.onDestroy();
    }
}
