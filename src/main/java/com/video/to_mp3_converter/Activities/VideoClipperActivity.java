/*
 * Collects a clip's start and end plus optional audio tags for the video path handed over by the
 * video list, checks them when the button is tapped, and opens ProcessorActivity with them as
 * intent extras. onCreate reads the path, binds the nine text fields and wires the button to
 * startProcessor. startProcessor reads the fields only at tap time, so they must be bound before
 * any tap. The extra keys are plain string literals, so they must match, letter for letter, the
 * keys the receiving screen reads.
 */
package com.video.to_mp3_converter.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.video.to_mp3_converter.R;

/**
 * Takes the start and end of the clip and the optional tags, then opens ProcessorActivity with
 * them.
 */
public class VideoClipperActivity extends AppCompatActivity {

    /**
     * Path from the starting intent, shown on screen and forwarded as is. It is null when the
     * intent lacks the extra.
     */
    private String selectedVideoPath;
    private EditText startET, endET, trackTitleET, albumTitleET, artistNameET, albumYearET,
            trackNumberET, genreET, coverArtPathET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_clipper);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The path is passed on unchanged, and nothing here checks that the file exists.
        selectedVideoPath = getIntent().getStringExtra(FileChooserActivity.EXTRA_FULL_VIDEO_PATH);
        ((TextView) findViewById(R.id.clipper_video_path)).setText(selectedVideoPath);

        startET = (EditText) findViewById(R.id.clip_start);
        endET = (EditText) findViewById(R.id.clip_end);
        trackTitleET = (EditText) findViewById(R.id.track_title);
        albumTitleET = (EditText) findViewById(R.id.album_title);
        artistNameET = (EditText) findViewById(R.id.artist_name);
        albumYearET = (EditText) findViewById(R.id.album_year);
        trackNumberET = (EditText) findViewById(R.id.track_number);
        genreET = (EditText) findViewById(R.id.genre);
        coverArtPathET = (EditText) findViewById(R.id.cover_art_path);

        Button clipButton = (Button) findViewById(R.id.clip_button);
        clipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startProcessor();
            }
        });
    }

    /**
     * An empty start or end, or a track number that is not a number when tags are given, marks
     * its field and starts nothing.
     */
    private void startProcessor() {
        // Both fields are taken as raw text. There is no trimming, so a lone space counts as
        // filled, and no format check, so "5" and "00:00:15" both pass.
        String start = textOf(startET);
        String end = textOf(endET);
        // Start is checked before end, so when both are empty only the start field shows an error.
        if (start.isEmpty()) {
            startET.setError("Enter the start");
            return;
        }
        if (end.isEmpty()) {
            endET.setError("Enter the end");
            return;
        }

        // The intent is built before the tag checks but started only at the very end, so any early
        // return below drops it.
        Intent processorIntent = new Intent(this, ProcessorActivity.class);
        processorIntent.putExtra(FileChooserActivity.EXTRA_FULL_VIDEO_PATH, selectedVideoPath);
        processorIntent.putExtra("video_start", start);
        processorIntent.putExtra("video_end", end);

        // Tags are sent only with a title. ProcessorActivity tries artwork for any path it gets,
        // so the cover art path is put only when filled.
        String trackTitle = textOf(trackTitleET);
        // An empty title skips every tag field, even filled ones, and the intent then carries no
        // has_tags extra.
        if (!trackTitle.isEmpty()) {
            String trackNumber = textOf(trackNumberET);
            // The whole text must be one or more digits. "7" and "007" pass; "seven", "" and "7 "
            // fail. The year gets no such check.
            if (!trackNumber.matches("\\d+")) {
                trackNumberET.setError("Enter the track number");
                return;
            }
            processorIntent.putExtra("has_tags", true);
            processorIntent.putExtra("track_title", trackTitle);
            // The other tag fields may be empty strings and are sent that way.
            processorIntent.putExtra("album_title", textOf(albumTitleET));
            processorIntent.putExtra("artist_name", textOf(artistNameET));
            processorIntent.putExtra("album_year", textOf(albumYearET));
            processorIntent.putExtra("track_number", trackNumber);
            processorIntent.putExtra("genre", textOf(genreET));
            String coverArtPath = textOf(coverArtPathET);
            if (!coverArtPath.isEmpty())
                processorIntent.putExtra("cover_art_path", coverArtPath);
        }
        startActivity(processorIntent);
    }

    private static String textOf(EditText editText) {
        return editText.getText().toString();
    }
}
