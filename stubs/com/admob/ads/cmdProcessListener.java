/*
 * Stand-in for the ffmpeg command library's result callback (part of the native ffmpeg bindings,
 * which cannot be had). AsyncCmdExecutor calls one of these when its ffmpeg run ends.
 */
package com.admob.ads;

public interface cmdProcessListener {
    /** ffmpeg ended with a non-zero exit code (or could not be started: -1). */
    void onFailure(int errorCode);

    /** ffmpeg ended with exit code 0; the message is the output path. */
    void onSuccess(String successMessage);
}
