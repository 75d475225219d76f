/*
 * Stand-in for FFmpegAndroid's exception of the same name, written for this project's build and
 * tests (see FFmpeg in this folder): a command was given while another one still runs.
 */
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegCommandAlreadyRunningException extends Exception {

    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}
