/*
 * Converts a video, or a clipped span of it, into an MP3 through the FFmpeg library. The video
 * path, start and end points and optional tags come from the launch intent or from saved state.
 * initData builds the output path and an FFmpeg argument line from them. A button click splits
 * that line into arguments and runs it. On success, jaudiotagger writes the tags and cover art
 * into the MP3, a media scan is broadcast, a notification is posted and a snackbar offers to open
 * the file. The shared mp3Path field, set in initData, is what every later step reads, so the
 * onCreate order getDataFromExtras, initData, then the button and UI setup must hold.
 */
package com.video.to_mp3_converter.Activities;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.NotificationCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.video.to_mp3_converter.R;
import com.video.to_mp3_converter.helper.PermissionsManager;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.datatype.Artwork;

public class ProcessorActivity extends AppCompatActivity {

    private static final String TAG = ProcessorActivity.class.getSimpleName();
    /**
     * runningCommand is the full FFmpeg argument line built in initData; it is split into tokens
     * only when the button is clicked.
     */
    String selectedVideoPath, runningCommand;
    FFmpeg ffmpeg;
    TextView runningCommandTV, videoDurationTV, selectedVideoPathTV, outputTV;
    private Button runButton;

    private String clipperStartPoint, clipperEndPoint;
    private ProgressDialog progressDialog;
    private String mp3Path;
    private String trackTitle;
    /**
     * Tag fields default to empty strings and are overwritten only when the extras carry has_tags;
     * trackTitle stays null otherwise, which makes initData derive the file name from the video.
     */
    private String albumTitle="";
    private String artistName="";
    private String trackNumber="";
    private String trackGenre="";
    private String albumYear="";
    private String coverArtPath="";

    private PermissionsManager permissionsManager;

    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_processor);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String writePermission = "android.permission.WRITE_EXTERNAL_STORAGE";
        String[] permissions = new String[]{writePermission};
        permissionsManager = new PermissionsManager(this, permissions);
        if (!permissionsManager.checkPermission())
            ActivityCompat.requestPermissions(this, permissions, PermissionsManager.PERMISSIONS_REQUEST_CODE);


        // Same preferences file that StartActivity writes the chosen output folder into. It must
        // be set before initData, which reads it through getAudioOutputFolder.
        prefs = getSharedPreferences(StartActivity.DEFAULT_MUSIC_FOLDER_NAME, MODE_PRIVATE);
        ffmpeg = FFmpeg.getInstance(this);
        // A fresh launch reads the path, clip bounds and tags from the intent. On recreation they
        // come back from the saved state.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            getDataFromExtras(extras);

        } else {
            getDataFromExtras(savedInstanceState);
        }

        // Order matters: initData needs the path and clip bounds from getDataFromExtras, and it
        // finds the views that listenForConvertButtonClick and initUI use.
        initData();
        // Loading the binary here puts it in place before the user can start a conversion.
        loadFFmpegBinary();
        listenForConvertButtonClick();
        initUI();
    }

    private void initData() {
        outputTV = (TextView) findViewById(R.id.ffmpeg_operation_output);
        selectedVideoPathTV = (TextView) findViewById(R.id.selected_video_path);
        runningCommandTV = (TextView) findViewById(R.id.running_command);
        videoDurationTV = (TextView) findViewById(R.id.selected_video_duration);
        runButton = (Button) findViewById(R.id.run_button);

        // E.g. "/sdcard/DCIM/clip.mp4" gives "clip.mp4", and without a title the output becomes
        // "clip.mp3"; replace swaps every "mp4" in the name.
        String actualVideoName = selectedVideoPath.substring(selectedVideoPath.lastIndexOf("/") + 1);
        String fileName;
        if (trackTitle == null) {
            //Get the track name from the actual video name
            fileName = actualVideoName.replace("mp4","mp3");
        } else {
            fileName = trackTitle + ".mp3";
        }
        //Check if default music folder has been set
        String outputPath = getAudioOutputFolder();
        // E.g. ".../Music/" + "clip.mp3". The success handlers, the media scan and the
        // notification all use this path.
        mp3Path = outputPath + fileName;

        // Paths are double-quoted so the splitter keeps any spaces inside them. clipperStartPoint
        // goes to -ss, clipperEndPoint goes to -to, and the bitrate is 128k.
        runningCommand = "-i \"" + selectedVideoPath + "\"  -ss " + clipperStartPoint + " -to " + clipperEndPoint + " -ab 128k \"" + mp3Path + "\"";
    }

    /**
     * Broadcasts a scan request for the new file so it shows up in music apps without waiting for
     * a full media scan.
     */
    private void forceRescan() {
        File file = new File(mp3Path);
        Uri contentUri = Uri.fromFile(file);
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
        sendBroadcast(mediaScanIntent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the launch intent's extras unchanged, so on recreation getDataFromExtras reads the
        // same keys as on a fresh start.
        outState.putAll(getIntent().getExtras());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        permissionsManager.fuckWithPermResult(requestCode, grantResults);
    }

    private String getAudioOutputFolder(){
        String outputPath;
        if (prefs != null) {
            outputPath = prefs.getString(StartActivity.DEFAULT_MUSIC_FOLDER_KEY, FileChooserActivity.APP_DEFAULT_OUTPUT_FOLDER);
        } else {
            outputPath = FileChooserActivity.APP_DEFAULT_OUTPUT_FOLDER;
        }
        // The trailing slash lets a file name be appended directly: "/storage/emulated/0/Music"
        // becomes "/storage/emulated/0/Music/".
        return outputPath + "/";
    }

    private void listenForConvertButtonClick() {
        runButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> commandList = new ArrayList<String>();
                // Each token is either an unquoted run that doesn't start with a quote or a whole
                // quoted span, taken lazily to the next quote; quotes are then stripped. For -i
                // "/v/my clip.mp4"  -ss 5 -to 10 -ab 128k "/m/a.mp3" this yields nine arguments:
                // -i, /v/my clip.mp4, -ss, 5, -to, 10, -ab, 128k and /m/a.mp3.
                Matcher m = Pattern.compile("([^\"]\\S*|\".+?\")\\s*").matcher(runningCommand);
                while (m.find())
                    commandList.add(m.group(1).replace("\"", ""));
                String[] command = new String[commandList.size()];
                command = commandList.toArray(command);
                // The button stays hidden once FFmpeg has taken the command, so each screen starts
                // at most one conversion.
                runButton.setVisibility(View.INVISIBLE);
                execFFmpegCommand(command);
            }
        });
    }

    private void getDataFromExtras(Bundle extras) {
        // With no extras the path is left null, and the clip bounds and tags are not read.
        if (extras == null) {
            selectedVideoPath = null;
        } else {
            selectedVideoPath = extras.getString(FileChooserActivity.EXTRA_FULL_VIDEO_PATH);
            clipperStartPoint = extras.getString("video_start");
            clipperEndPoint = extras.getString("video_end");
            // Tag values are read only when the sender flagged has_tags; otherwise the field
            // defaults stay.
            if (extras.getBoolean("has_tags")){
                trackTitle = extras.getString("track_title");
                albumTitle =  extras.getString("album_title");
                artistName =  extras.getString("artist_name");
                albumYear =  extras.getString("album_year");
                trackNumber =  extras.getString("track_number");
                trackGenre = extras.getString("genre");
                coverArtPath = extras.getString("cover_art_path");
            }
        }
    }

    private void initUI() {
        File vid = new File(selectedVideoPath);
        long lengthb = vid.length();
        DecimalFormat df = new DecimalFormat("#.##");
        // Bytes are divided by 1,048,576 and formatted to at most two decimals: 1,572,864 bytes
        // gives "1.5" and 5,242,880 gives "5".
        final String sizeInMB = df.format(lengthb/(1024.0*1024));
        selectedVideoPathTV.setText(selectedVideoPath);
        String size = sizeInMB + " MB";
        videoDurationTV.setText(size);
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Conversion in progress...");
        // Not cancelable, so the user can't dismiss it while FFmpeg runs; onFinish dismisses it.
        progressDialog.setCancelable(false);
    }

    private void loadFFmpegBinary() {
        try {
            // An asynchronous load failure and a device the library rejects both end in the same
            // toast.
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    reportUnsupportedException();
                }
            });
        } catch (FFmpegNotSupportedException e) {
            reportUnsupportedException();
        }
    }

    private void execFFmpegCommand(final String[] command) {
        try {
            // onStart shows the dialog, onProgress puts FFmpeg's output line in its message,
            // onSuccess or onFailure reports the outcome, and onFinish dismisses the dialog.
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {

                @Override
                public void onFailure(String s) {
                    Snackbar.make(findViewById(R.id.processor_activity_parent), "Conversion Failed", Snackbar.LENGTH_SHORT).show();
                    Log.e(TAG, s);
                }

                @Override
                public void onSuccess(String s) {
                    // Tags are written before the scan so the media store indexes the tagged file;
                    // the notification and snackbar follow.
                    setMetaTags(mp3Path);
                    forceRescan();
                    notifyCompletion(null);
                    Snackbar.make(findViewById(R.id.processor_activity_parent), "Conversion complete", Snackbar.LENGTH_INDEFINITE)
                    .setAction("OPEN", new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            File file = new File(mp3Path);
                            Intent target = new Intent();
                            target.setAction(Intent.ACTION_VIEW);
                            target.setDataAndType(Uri.fromFile(file),"audio/*");
                            startActivityForResult(target, 10);
                        }
                    }).setActionTextColor(Color.CYAN).show();
                }

                @Override
                public void onProgress(String s) {
                    Log.d(TAG, "Running command: ffmpeg " + command[0]);
                    progressDialog.setMessage("Progress: " + s);
                }

                @Override
                public void onStart() {
                    Log.d(TAG, "Started command: ffmpeg " + command[0]);
                    progressDialog.setMessage("Processing...");
                    progressDialog.show();
                }

                @Override
                public void onFinish() {
                    Log.d(TAG, "Completed command: ffmpeg " + command[0]);
                    progressDialog.dismiss();
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // A command is still running, so this one was not accepted; the button is shown again
            // for a retry.
            runButton.setVisibility(View.VISIBLE);
            Snackbar.make(findViewById(R.id.processor_activity_parent), "Another conversion is still running", Snackbar.LENGTH_SHORT).show();
        }
    }

    private void setMetaTags(String fullMp3Path) {
        // Any failure while reading, tagging or committing is logged and swallowed, so the success
        // notification is still posted, possibly for an untagged file.
        try {
        AudioFile audioFile = AudioFileIO.read(new File(fullMp3Path));
        Tag metaTag = audioFile.getTag();
        metaTag.setField(FieldKey.ARTIST, artistName);
        metaTag.setField(FieldKey.TITLE, trackTitle);
        metaTag.setField(FieldKey.TRACK, trackNumber);
        metaTag.setField(FieldKey.ALBUM, albumTitle);
        metaTag.setField(FieldKey.GENRE, trackGenre);
        metaTag.setField(FieldKey.YEAR, albumYear);
            // An exception from the artwork step skips commit, so none of the text fields set
            // above are saved either.
            setAlbumImage(metaTag);
            audioFile.commit();
        } catch (Exception ex) {
            Log.e(TAG, String.valueOf(ex.getMessage()));
        }
    }

    private void setAlbumImage(Tag metaTag) throws Exception {
        // Artwork is embedded only when coverArtPath is non-null; the image is read from that
        // path.
        if (coverArtPath != null){
            Artwork artwork = Artwork.createArtworkFromFile(new File(coverArtPath));
            metaTag.addField(artwork);
            metaTag.setField(artwork);
        }
    }

    private void reportUnsupportedException() {
        Toast.makeText(getApplicationContext(), "Operation not supported", Toast.LENGTH_SHORT).show();
    }

    //Check if top actionBar was clicked
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //Notify user conversion has been completed
    public void notifyCompletion(View view) {
        File file = new File(mp3Path);
        Intent target = new Intent();
        target.setAction(Intent.ACTION_VIEW);
        target.setDataAndType(Uri.fromFile(file), "audio/*");
        PendingIntent openIntent = PendingIntent.getActivity(this, 0, target, PendingIntent.FLAG_CANCEL_CURRENT);
        // Fixed id, so each new completion replaces the previous notification, and the Dismiss
        // action cancels this same id through NotificationActivity.
        final int notificationID = 100;
        PendingIntent dismissIntent = NotificationActivity.getDismissIntent(notificationID, this);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle("Marlow")
                .setContentText("Conversion complete")
                .setContentIntent(openIntent)
                .setSmallIcon(R.drawable.ic_notification)
                .addAction(R.drawable.ic_play_circle_filled_white_18dp, "Open", openIntent)
                .addAction(R.drawable.ic_close_white_18dp, "Dismiss", dismissIntent)
                .setAutoCancel(true);
        Notification noti  = builder.build();
        NotificationManager manager =(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // FLAG_INSISTENT repeats the notification sound until it is cancelled or the notification
        // window is opened; FLAG_AUTO_CANCEL removes it when tapped.
        noti.flags = noti.flags | Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
        manager.notify(notificationID, noti);
    }
}
