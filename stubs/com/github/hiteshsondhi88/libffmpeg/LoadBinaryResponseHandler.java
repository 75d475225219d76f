/*
 * Stand-in for FFmpegAndroid's handler of the same name, written for this project's build and
 * tests (see FFmpeg in this folder).
 */
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {

    public void onFailure() {
    }
}
