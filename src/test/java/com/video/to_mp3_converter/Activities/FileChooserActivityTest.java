/*
 * Robolectric tests for the video list screen. They insert rows into the emulated MediaStore,
 * start FileChooserActivity, and check the listing order, the tap that opens VideoClipperActivity
 * with the video's path, the wait for the storage grant, the empty view and pull-to-refresh.
 * grantStorage grants write permission before each test, and the grant test withdraws it itself. A
 * video inserted before setup shows in the first load; one inserted after needs a refresh, which
 * the last test relies on.
 */
package com.video.to_mp3_converter.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.video.to_mp3_converter.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class FileChooserActivityTest {

    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    /** Adds a video to the device's media index and returns the path the index gives it. */
    private static String deviceHasVideo(String name) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues video = new ContentValues();
        // The video is filed under the shared Movies folder. The path the index then reports is
        // the one the activity is expected to forward.
        video.put(MediaStore.Video.Media.RELATIVE_PATH, "Movies/");
        video.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        // Exactly 3 MB, which VideoAdapter would render as "3 MB".
        video.put(MediaStore.Video.Media.SIZE, 3L * 1024 * 1024);
        Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);
        // DATA is read back rather than built by hand, so the test does not depend on how the
        // index lays out paths.
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Video.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getString(0);
        }
    }

    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    private static String nameAt(ListView list, int position) {
        // Asks the adapter for a fresh row view, so the name can be read without the list having
        // been laid out.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.video_name)).getText().toString();
    }

    @Test
    public void tappedVideoOpensClipper() {
        String path = deviceHasVideo("a.mp4");
        deviceHasVideo("b.mp4");
        FileChooserActivity activity = Robolectric.buildActivity(FileChooserActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.video_list);
        assertEquals(2, list.getAdapter().getCount());
        // The video added last is listed first, so a.mp4, whose path was kept, sits at position 1.
        assertEquals("b.mp4", nameAt(list, 0));
        assertEquals("a.mp4", nameAt(list, 1));

        shadowOf(list).performItemClick(1);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoClipperActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(path, started.getStringExtra(FileChooserActivity.EXTRA_FULL_VIDEO_PATH));
    }

    @Test
    public void listWaitsForStorageGrant() {
        // The denial overrides the grant made in grantStorage.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        FileChooserActivity activity = Robolectric.buildActivity(FileChooserActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.video_list);
        // Without the permission, no adapter is set at all, not even an empty one.
        assertNull(list.getAdapter());

        deviceHasVideo("a.mp4");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Request code 2 is the one PermissionsManager uses. A granted reply makes the screen load
        // the list into the same ListView.
        activity.onRequestPermissionsResult(2, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void noVideosShowsEmptyView() {
        FileChooserActivity activity = Robolectric.buildActivity(FileChooserActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.video_list_empty_tv).getVisibility());
    }

    @Test
    public void pullToRefreshReloadsList() throws Exception {
        deviceHasVideo("a.mp4");
        FileChooserActivity activity = Robolectric.buildActivity(FileChooserActivity.class).setup().get();
        // Added after the first load, so only a refresh can show it.
        deviceHasVideo("b.mp4");

        SwipeRefreshLayout refresher = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_to_refresh_videos);
        long now = SystemClock.uptimeMillis();
        // DOWN at y 10, MOVEs to 60 and 400, and UP at 900, 10 ms apart, make a long downward
        // drag; the assertion checks that it starts a refresh.
        int[] ys = {10, 60, 400, 900};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++)
            refresher.dispatchTouchEvent(MotionEvent.obtain(now, now + 10 * i, actions[i], 100, ys[i], 0));
        assertTrue(refresher.isRefreshing());
        // Robolectric draws no frames, so the end of the spinner's animation, which calls the
        // listener, is reported to the spinner, the child beside the list, here.
        Method onAnimationEnd = View.class.getDeclaredMethod("onAnimationEnd");
        onAnimationEnd.setAccessible(true);
        ListView list = (ListView) activity.findViewById(R.id.video_list);
        // The spinner is whichever of the first two children is not the list.
        onAnimationEnd.invoke(refresher.getChildAt(refresher.getChildAt(0) == list ? 1 : 0));
        // Runs the main-thread work posted after the animation end, including the reload, before
        // the counts are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, list.getAdapter().getCount());
        // Refreshing has ended once the reload is done.
        assertFalse(refresher.isRefreshing());
    }
}
