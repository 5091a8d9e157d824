// Stand-in for ExoPlayer 2.x com.google.android.exoplayer2.upstream.TransferListener (the app passes null).
package com.google.android.exoplayer2.upstream;

public interface TransferListener<S> {
}
