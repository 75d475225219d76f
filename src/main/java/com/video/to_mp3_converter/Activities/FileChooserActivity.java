/*
 * Lists the device's videos from the MediaStore in a swipe-to-refresh ListView and, on a tap,
 * starts VideoClipperActivity with that video's file path under EXTRA_FULL_VIDEO_PATH. The storage
 * permission is requested at creation. The list is built by initPhoneVideoGrid in onCreate, again
 * after a permission result, and on each pull-to-refresh, so it fills in once the grant arrives.
 * The cursor in videosCursor is shared by the adapter and the click handler, and it is closed on
 * each reload and in onDestroy. An interstitial ad is loaded up front, shown after a tap when
 * ready, and reloaded each time it closes.
 */
package com.video.to_mp3_converter.Activities;

import android.content.CursorLoader;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.video.to_mp3_converter.AdmobIdsUtils;
import com.video.to_mp3_converter.R;
import com.video.to_mp3_converter.VideoAdapter;
import com.video.to_mp3_converter.helper.PermissionsManager;

public class FileChooserActivity extends AppCompatActivity {


    private SwipeRefreshLayout refresher;
    /**
     * Intent extra key for the chosen video's absolute path; ProcessorActivity reads its path
     * under the same key.
     */
    public static final String EXTRA_FULL_VIDEO_PATH = "video_path";
    /**
     * Public Music directory, computed once when the class loads. ProcessorActivity and
     * StartActivity fall back to it when no output folder has been saved in preferences.
     */
    public static final String APP_DEFAULT_OUTPUT_FOLDER = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).toString();
    private Cursor videosCursor;
    ListView videoList;
    PermissionsManager permissionsManager;
    TextView emptyVideoList;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filechooser);
        // Starts loading the first interstitial early so one may be ready by the time the user
        // taps a video.
        InterstitialAdmob();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        String writePermission = "android.permission.WRITE_EXTERNAL_STORAGE";
        String[] permissions = new String[]{writePermission};
        permissionsManager = new PermissionsManager(this, permissions);

        if (!permissionsManager.checkPermission())
            ActivityCompat.requestPermissions(this, permissions, PermissionsManager.PERMISSIONS_REQUEST_CODE);

        emptyVideoList = (TextView) findViewById(R.id.video_list_empty_tv);
        refresher = (SwipeRefreshLayout) findViewById(R.id.swipe_to_refresh_videos);
        if (refresher != null) {
            refresher.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public void onRefresh() {
                    refreshVideoList();
                }
            });
            refresher.setColorSchemeResources(R.color.colorPrimaryDark,
                    R.color.colorHyperLink,
                    R.color.colorAccent);
        }
        initPhoneVideoGrid();
    }

    private void refreshVideoList() {
        // Posts the reload to the main thread's queue, so it runs after the refresh callback
        // returns; the spinner is stopped only once the list has been rebuilt.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                initPhoneVideoGrid();
                refresher.setRefreshing(false);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        permissionsManager.fuckWithPermResult(requestCode, grantResults);
        // Rebuilds the list here because the attempt in onCreate returns early while the
        // permission is still pending.
        initPhoneVideoGrid();
    }

    /*
       Method to load all videos in the device
    */
    private void initPhoneVideoGrid() {
        // Without the storage permission the query is refused, so the list waits for the grant.
        if (!permissionsManager.checkPermission())
            return;

        // Only _ID, DATA (the file path), DISPLAY_NAME and SIZE are fetched; the click handler
        // relies on DATA being in this projection.
        String[] proj = {MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.SIZE};


        // No selection, so every external video is returned, sorted by display name in descending
        // order (Z before A).
        final CursorLoader cursorLoader = new CursorLoader(
                this,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null, "_display_name DESC");

        // Loads synchronously on the calling thread. Each call replaces and closes the cursor that
        // the click handler reads.
        if (videosCursor != null)
            videosCursor.close();
        videosCursor = cursorLoader.loadInBackground();
        videoList = (ListView) findViewById(R.id.video_list);
        videoList.setEmptyView(findViewById(R.id.video_list_empty_tv));
        VideoAdapter videoAdapter = new VideoAdapter(FileChooserActivity.this, videosCursor);
        videoList.setAdapter(videoAdapter);

        videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The tapped position indexes the same cursor the adapter was built from, so
                // moving the cursor there yields that row's file path.
                int column_index = videosCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                videosCursor.moveToPosition(position);
                final String path = videosCursor.getString(column_index);
                Intent processorIntent = new Intent(FileChooserActivity.this, VideoClipperActivity.class);
                processorIntent.putExtra(EXTRA_FULL_VIDEO_PATH, path);
                startActivity(processorIntent);

                // The clipper activity is started first; the ad, if already loaded, is then shown
                // over it.
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videosCursor != null)
            videosCursor.close();
    }

    public void InterstitialAdmob(){
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(AdmobIdsUtils.ADMOBINT);
        // Requesting a new ad whenever one closes keeps an ad loading for the next tap.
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
}
