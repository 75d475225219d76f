/*
 * Robolectric tests for the launcher screen. They check that the start button opens the video
 * list, and that the settings folder browser saves the chosen folder into shared preferences. They
 * also check that only a refused reply carrying request code 2 shows the storage explanation.
 * Every test starts the screen through launch, so the manifest's launcher entry is checked each
 * time.
 */
package com.video.to_mp3_converter.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import com.google.android.gms.ads.AdView;
import com.video.to_mp3_converter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /** Starts the screen that the manifest's launcher intent names. */
    private static StartActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // Returns null when the manifest declares no launcher activity, which makes the next line
        // throw.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(StartActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
    }

    @Test
    public void startButtonOpensVideoList() {
        StartActivity activity = launch();
        // The banner must be the ads library's AdView.
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);

        activity.findViewById(R.id.startBtn).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileChooserActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void chosenFolderIsSavedForTheConversion() {
        // Created under external storage, where FileChooser's browser opens, so it appears as a
        // row in the first dialog.
        File folder = new File(Environment.getExternalStorageDirectory(), "Converted");
        assertTrue(folder.mkdirs());
        StartActivity activity = launch();

        activity.findViewById(R.id.setting).performClick();
        ShadowAlertDialog browser = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Tapping the row opens a new dialog for that folder, and the title check confirms the
        // move.
        browser.clickOnItem(Arrays.asList(browser.getItems()).indexOf("Converted"));
        AlertDialog opened = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(folder.getPath(), shadowOf(opened).getTitle());
        // Select hands the folder to the listener; idle then runs any work posted to the main
        // thread before the checks.
        opened.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String saved = activity.getSharedPreferences(StartActivity.DEFAULT_MUSIC_FOLDER_NAME, Context.MODE_PRIVATE)
                .getString(StartActivity.DEFAULT_MUSIC_FOLDER_KEY, null);
        assertEquals(folder.getAbsolutePath(), saved);
        // The toast reads exactly "Path :" followed by the absolute path.
        assertEquals("Path :" + folder.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusedStoragePermissionIsExplained() {
        StartActivity activity = launch();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2, request.requestCode);

        // A granted reply with code 2 and a denied reply with another code both stay silent.
        activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(ShadowToast.getLatestToast());

        // Only a denial that carries code 2 brings the toast.
        activity.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Storage access is needed"));
    }
}
