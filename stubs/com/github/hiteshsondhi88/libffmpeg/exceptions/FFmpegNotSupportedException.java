/*
 * Stand-in for FFmpegAndroid's exception of the same name, written for this project's build and
 * tests (see FFmpeg in this folder).
 */
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
}
