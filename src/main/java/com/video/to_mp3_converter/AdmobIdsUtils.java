/*
 * Holds the interstitial ad unit id that StartActivity and FileChooserActivity load.
 */
package com.video.to_mp3_converter;

public class AdmobIdsUtils {
    public static String ADMOBINT = "ca-app-pub-0000000000000000/0000000000";
}
