/*
 * Launch screen with a banner ad, an interstitial ad, a settings icon and a start button. The
 * settings icon opens a FileChooser dialog, and the selected file's absolute path is saved under
 * DEFAULT_MUSIC_FOLDER_KEY in the preferences file named DEFAULT_MUSIC_FOLDER_NAME, where
 * ProcessorActivity later reads its output folder. The start button opens FileChooserActivity.
 * Both ads load in onCreate before the views are wired. The interstitial is shown after starting
 * the file list or after saving a folder, and only when it has loaded.
 */
package com.video.to_mp3_converter.Activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.video.to_mp3_converter.AdmobIdsUtils;
import com.video.to_mp3_converter.FileChooser;
import com.video.to_mp3_converter.R;
import com.video.to_mp3_converter.helper.PermissionsManager;

import java.io.File;

public class StartActivity extends Activity {

    /**
     * Key for the saved output folder; ProcessorActivity reads it with the public Music folder as
     * the fallback.
     */
    public static final String DEFAULT_MUSIC_FOLDER_KEY = "com.flipapp.videotomp3convertor.DEFAULT_MUSIC_FOLDER";
    /**
     * Used as the SharedPreferences file name, both here and in ProcessorActivity.
     */
    public static final String DEFAULT_MUSIC_FOLDER_NAME = "com.flipapp.videotomp3convertor";

    private InterstitialAd mInterstitialAd;
    private PermissionsManager permissionsManager;

    private ImageView startBtn;
    private ImageView setting;

    SharedPreferences prefs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_);
        BannerAdmob();
        InterstitialAdmob();

        initialized();

    }

    private void initialized() {

        String writePermission = "android.permission.WRITE_EXTERNAL_STORAGE";
        String[] permissions = new String[]{writePermission};
        permissionsManager = new PermissionsManager(this, permissions);
        // Requested at launch so the grant is usually in place before FileChooserActivity queries
        // videos.
        if (!permissionsManager.checkPermission())
            ActivityCompat.requestPermissions(this, permissions, PermissionsManager.PERMISSIONS_REQUEST_CODE);


        prefs = getSharedPreferences(DEFAULT_MUSIC_FOLDER_NAME, MODE_PRIVATE);

        setting = (ImageView) findViewById(R.id.setting);
        startBtn = (ImageView) findViewById(R.id.startBtn);

        // Let the user pick the output folder for converted files
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMusicFolderChooserDialog();
            }
        });

        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StartActivity.this, FileChooserActivity.class);
                StartActivity.this.startActivity(intent);

                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionsManager.fuckWithPermResult(requestCode, grantResults);
    }

    /*
    Method to reset the Default music folder for converted MP3 files
    * */
    public void showMusicFolderChooserDialog() {
        FileChooser fileChooser = new FileChooser(this);
        fileChooser.setFileListener(new FileChooser.FileSelectedListener() {
            @Override
            public void fileSelected(File file) {
                // apply() writes to disk asynchronously but updates the in-memory value at once,
                // so refreshUI below already reads the new path.
                prefs.edit().putString(DEFAULT_MUSIC_FOLDER_KEY, file.getAbsolutePath()).apply();

                LinearLayout startLL = (LinearLayout) findViewById(R.id.start_activity_layout_root);
                Snackbar.make(startLL, "Default Music folder updated", Snackbar.LENGTH_SHORT).show();
                refreshUI();
            }
        });
        fileChooser.showDialog();
    }

    /**
     * Shows the current default output path
     */
    private void refreshUI() {
        // Falls back to the public Music folder when nothing has been saved yet.
        String currentDefaultPath = prefs.getString(StartActivity.DEFAULT_MUSIC_FOLDER_KEY, FileChooserActivity.APP_DEFAULT_OUTPUT_FOLDER);
        Toast.makeText(StartActivity.this, "Path :" + currentDefaultPath, Toast.LENGTH_LONG).show();

        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    public void InterstitialAdmob() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(AdmobIdsUtils.ADMOBINT);
        // Reloads after each close so an ad can be ready for the next show.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });

        requestNewInterstitial();
    }

    protected void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }


    public void BannerAdmob() {
        // Needs the layout set in onCreate, since the AdView is looked up by id.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }
}
