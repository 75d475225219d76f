package com.video.to_mp3_converter.helper;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

/**
 * Checks the permissions a screen needs and answers the user's reply to its request, which every
 * screen makes with request code 2.
 */
public class PermissionsManager {

    public static final int PERMISSIONS_REQUEST_CODE = 2;

    private final Activity activity;
    private final String[] permissions;

    public PermissionsManager(Activity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    /**
     * True when every one of the permissions is granted.
     */
    public boolean checkPermission() {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * Tells the user why storage access is needed when a permission was refused. An empty answer
     * means the request was interrupted and counts as refused.
     */
    public void fuckWithPermResult(int requestCode, int[] grantResults) {
        if (requestCode != PERMISSIONS_REQUEST_CODE)
            return;
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED)
                granted = false;
        }
        if (!granted)
            Toast.makeText(activity, "Storage access is needed to list videos and save MP3s", Toast.LENGTH_LONG).show();
    }
}
