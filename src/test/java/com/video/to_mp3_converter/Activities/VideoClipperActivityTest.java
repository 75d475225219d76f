/*
 * Robolectric tests for the clip form, plus the clip helper that ProcessorActivityTest also uses
 * to build its starting intent. clip fills fields by position, so values must follow FIELDS:
 * start, end, title, album, artist, year, track number, genre and cover art path. Passing fewer
 * values leaves the later fields empty.
 */
package com.video.to_mp3_converter.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.video.to_mp3_converter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoClipperActivityTest {

    /**
     * Same fields VideoClipperActivity binds; clip's values index into this array in order.
     */
    private static final int[] FIELDS = {R.id.clip_start, R.id.clip_end, R.id.track_title, R.id.album_title,
            R.id.artist_name, R.id.album_year, R.id.track_number, R.id.genre, R.id.cover_art_path};

    /**
     * Opens the clipper on the video as the video list does, types the values into the fields in
     * the order of FIELDS, taps the button and returns the intent it started, or null.
     */
    static Intent clip(String videoPath, String... values) {
        // Carries the path under the key the video list uses.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoClipperActivity.class)
                .putExtra(FileChooserActivity.EXTRA_FULL_VIDEO_PATH, videoPath);
        VideoClipperActivity activity = Robolectric.buildActivity(VideoClipperActivity.class, intent).setup().get();
        for (int i = 0; i < values.length; i++)
            ((EditText) activity.findViewById(FIELDS[i])).setText(values[i]);
        activity.findViewById(R.id.clip_button).performClick();
        // Null when the form's checks stopped the tap.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void clipWithTagsOpensProcessor() {
        // Start and end are sent as typed, so "5" and "00:00:15" pass through unchanged.
        Intent started = clip("/sdcard/a.mp4", "5", "00:00:15", "Song", "Album", "Artist", "2020", "7", "Rock", "/sdcard/cover.png");

        assertEquals(ProcessorActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("/sdcard/a.mp4", started.getStringExtra(FileChooserActivity.EXTRA_FULL_VIDEO_PATH));
        assertEquals("5", started.getStringExtra("video_start"));
        assertEquals("00:00:15", started.getStringExtra("video_end"));
        assertTrue(started.getBooleanExtra("has_tags", false));
        assertEquals("Song", started.getStringExtra("track_title"));
        assertEquals("Album", started.getStringExtra("album_title"));
        assertEquals("Artist", started.getStringExtra("artist_name"));
        assertEquals("2020", started.getStringExtra("album_year"));
        assertEquals("7", started.getStringExtra("track_number"));
        assertEquals("Rock", started.getStringExtra("genre"));
        assertEquals("/sdcard/cover.png", started.getStringExtra("cover_art_path"));
    }

    @Test
    public void missingOrWrongFieldsStartNothing() {
        // An empty end starts nothing.
        assertNull(clip("/sdcard/a.mp4", "5", ""));
        // A title with track number "seven" fails the digit check.
        assertNull(clip("/sdcard/a.mp4", "5", "15", "Song", "", "", "", "seven"));

        // Title and track 7 but no cover path: the tags are sent and the cover extra is left out.
        Intent withoutCover = clip("/sdcard/a.mp4", "5", "15", "Song", "", "", "", "7");
        assertTrue(withoutCover.getBooleanExtra("has_tags", false));
        assertFalse(withoutCover.hasExtra("cover_art_path"));
    }
}
