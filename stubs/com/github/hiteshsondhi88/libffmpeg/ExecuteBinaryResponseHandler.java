/*
 * Stand-in for FFmpegAndroid's handler of the same name, written for this project's build and
 * tests (see FFmpeg in this folder). Each method is called on the main thread.
 */
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {

    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
