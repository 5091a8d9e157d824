// Stands in for FFmpegAndroid's FFmpegExecuteResponseHandler. FFmpeg calls these on the main
// thread: onStart, onProgress for each output line, onSuccess or onFailure with the whole output,
// then onFinish.
package com.github.hiteshsondhi88.libffmpeg;

public interface FFmpegExecuteResponseHandler {

    void onStart();

    void onProgress(String message);

    void onFailure(String message);

    void onSuccess(String message);

    void onFinish();
}
