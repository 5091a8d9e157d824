// Stand-in for ExoPlayer 2.x com.google.android.exoplayer2.ui.SimpleExoPlayerView. A renderer is
// not rebuilt: it holds the player it is given and shows a plain dark placeholder where the
// picture goes.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public final class SimpleExoPlayerView extends FrameLayout {

    private SimpleExoPlayer player;

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /**
     * Only stores the player; ExoPlayer's view also attaches its video surface and playback
     * controls to it.
     */
    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }
}
