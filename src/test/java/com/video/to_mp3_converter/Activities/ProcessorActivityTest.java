/*
 * End-to-end Robolectric tests for the conversion screen, using the ffmpeg found on PATH. Before
 * each test, a music folder path is written into the preference store named by StartActivity. Each
 * test then builds its input files with ffmpeg, gets the ProcessorActivity intent from
 * VideoClipperActivityTest.clip, taps run, and polls until the progress dialog is hidden. One test
 * checks the clip length, the written tags and artwork, the media-scan broadcast, the snackbar's
 * open action and the notification. The other checks the failure path for a file that is not a
 * video.
 */
package com.video.to_mp3_converter.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.R.id;
import android.widget.TextView;

import com.video.to_mp3_converter.R;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ProcessorActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Output folder under the temporary root, made afresh before every test.
     */
    private File music;

    private static void ffmpeg(String... args) throws Exception {
        // Four fixed leading arguments: overwrite outputs, and log errors only.
        String[] command = new String[args.length + 4];
        command[0] = "ffmpeg";
        command[1] = "-y";
        command[2] = "-loglevel";
        command[3] = "error";
        System.arraycopy(args, 0, command, 4, args.length);
        // Fails the test unless ffmpeg exits with 0. inheritIO lets ffmpeg's errors appear in the
        // test output.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    /** Taps the run button and waits until the progress dialog closes. */
    private static void convert(ProcessorActivity activity) throws InterruptedException {
        activity.findViewById(R.id.run_button).performClick();
        // 600 rounds of 50 ms give about 30 seconds before giving up. Each round runs the posted
        // main-thread callbacks, where the conversion reports progress and its end.
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog progress = ShadowDialog.getLatestDialog();
            // A dialog that exists but no longer shows means the run ended. Null means no dialog
            // has been shown yet.
            if (progress != null && !progress.isShowing())
                return;
            Thread.sleep(50);
        }
        fail("the conversion did not finish");
    }

    @Before
    public void setOutputFolder() throws Exception {
        music = tmp.newFolder("Music");
        // commit writes synchronously, so the activity finds the folder when it starts.
        RuntimeEnvironment.getApplication().getSharedPreferences(StartActivity.DEFAULT_MUSIC_FOLDER_NAME, Context.MODE_PRIVATE)
                .edit().putString(StartActivity.DEFAULT_MUSIC_FOLDER_KEY, music.getAbsolutePath()).commit();
    }

    @Test
    public void clipIsConvertedTaggedAndNotified() throws Exception {
        File video = new File(tmp.getRoot(), "holiday video.mp4");
        // A 5-second, 64×48, 10 fps test pattern with a sine tone, encoded as MPEG-4 video with
        // AAC audio. The file name contains a space.
        ffmpeg("-f", "lavfi", "-i", "testsrc=duration=5:size=64x48:rate=10", "-f", "lavfi", "-i", "sine=duration=5",
                "-c:v", "mpeg4", "-c:a", "aac", video.getPath());
        File cover = new File(tmp.getRoot(), "cover.png");
        ffmpeg("-f", "lavfi", "-i", "color=c=red:s=32x32", "-frames:v", "1", cover.getPath());
        // Start 1 and end 3 select seconds 1 to 3, so the MP3 should last 2 seconds.
        Intent intent = VideoClipperActivityTest.clip(video.getPath(), "1", "3", "Song", "Album", "Artist", "2020", "7", "Rock", cover.getPath());
        // Turned before the tap, the screen keeps the clip and tags.
        ProcessorActivity activity = Robolectric.buildActivity(ProcessorActivity.class, intent).setup().recreate().get();
        assertEquals(video.getPath(), ((TextView) activity.findViewById(R.id.selected_video_path)).getText().toString());
        String size = ((TextView) activity.findViewById(R.id.selected_video_duration)).getText().toString();
        // The small test video is expected to be under 1 MB, so the text reads "0.", some digits,
        // then " MB".
        assertTrue(size, size.matches("0\\.\\d+ MB"));

        convert(activity);

        // The MP3 is named after the track title and saved in the preference folder.
        File mp3 = new File(music, "Song.mp3");
        AudioFile audio = AudioFileIO.read(mp3);
        // Track length is in whole seconds.
        assertEquals(2, audio.getAudioHeader().getTrackLength());
        Tag tag = audio.getTag();
        assertEquals("Song", tag.getFirst(FieldKey.TITLE));
        assertEquals("Artist", tag.getFirst(FieldKey.ARTIST));
        assertEquals("Album", tag.getFirst(FieldKey.ALBUM));
        assertEquals("2020", tag.getFirst(FieldKey.YEAR));
        assertEquals("7", tag.getFirst(FieldKey.TRACK));
        assertEquals("Rock", tag.getFirst(FieldKey.GENRE));
        assertNotNull(tag.getFirstArtwork());
        // The first broadcast is the media-scanner request for the new file.
        Intent rescan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, rescan.getAction());
        assertEquals(Uri.fromFile(mp3), rescan.getData());

        activity.findViewById(id.snackbar_action).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(mp3), open.getData());
        assertEquals("audio/*", open.getType());

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(100);
        assertEquals("Conversion complete", notification.extras.getString(Notification.EXTRA_TEXT));
        // The second notification action starts NotificationActivity. Building that screen here
        // must remove notification 100.
        notification.actions[1].actionIntent.send();
        Robolectric.buildActivity(NotificationActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        assertNull(shadowOf(manager).getNotification(100));
    }

    @Test
    public void fileThatIsNoVideoFails() throws Exception {
        File notVideo = tmp.newFile("notes.mp4");
        // A few bytes of text behind a video extension, which ffmpeg cannot decode.
        Files.write(notVideo.toPath(), "no video".getBytes());
        // No title is given, so no tags are sent.
        Intent intent = VideoClipperActivityTest.clip(notVideo.getPath(), "1", "3");
        ProcessorActivity activity = Robolectric.buildActivity(ProcessorActivity.class, intent).setup().get();

        convert(activity);

        assertEquals("Conversion Failed", ((TextView) activity.findViewById(id.snackbar_text)).getText().toString());
        // A failed run leaves no MP3 behind.
        assertFalse(new File(music, "notes.mp3").exists());
        // Up navigation finishes the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
