// Stands in for FFmpegAndroid's FFmpeg. Its bundled binary is built for Android devices, so this
// runs the machine's ffmpeg with the same arguments, one command at a time, and reports to the
// handler on the main thread. One instance per application.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class FFmpeg {

    private static final Map<Context, FFmpeg> instances = new WeakHashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean running;

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        Context app = context.getApplicationContext();
        FFmpeg instance = instances.get(app);
        if (instance == null) {
            instance = new FFmpeg();
            instances.put(app, instance);
        }
        return instance;
    }

    public synchronized void execute(String[] cmd, final FFmpegExecuteResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        if (running) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
        }
        running = true;
        // An empty cmd runs a bare ffmpeg here, unlike the library, which throws
        // IllegalArgumentException for an empty command. The program is found through PATH; if
        // there is none, start throws IOException, and the handler gets onFailure with that
        // exception's text.
        final List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(cmd));
        mainHandler.post(handler::onStart);
        new Thread(() -> run(command, handler), "ffmpeg").start();
    }

    /**
     * stdin is closed so ffmpeg never waits on a prompt; its stderr, where it writes its log, is
     * read with stdout.
     */
    private void run(List<String> command, final FFmpegExecuteResponseHandler handler) {
        final StringBuilder output = new StringBuilder();
        boolean success;
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            process.getOutputStream().close();
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    final String progress = line;
                    output.append(line).append('\n');
                    mainHandler.post(() -> handler.onProgress(progress));
                }
            }
            success = process.waitFor() == 0;
        } catch (IOException | InterruptedException e) {
            output.append(e);
            success = false;
        }
        final String message = output.toString();
        final boolean succeeded = success;
        synchronized (this) {
            running = false;
        }
        mainHandler.post(() -> {
            if (succeeded) {
                handler.onSuccess(message);
            } else {
                handler.onFailure(message);
            }
            handler.onFinish();
        });
    }
}
