/*
 * Binds rows of a MediaStore video cursor to list rows that show each video's display name and its
 * size in megabytes. The cursor must carry the DISPLAY_NAME and SIZE columns, since
 * getColumnIndexOrThrow throws when either is missing.
 */
package com.video.to_mp3_converter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * Shows each video of the MediaStore cursor with its display name and its size in MB.
 */
public class VideoAdapter extends CursorAdapter {

    public VideoAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.video_row, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView name = (TextView) view.findViewById(R.id.video_name);
        TextView size = (TextView) view.findViewById(R.id.video_size);
        name.setText(cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)));
        long bytes = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
        // Bytes are divided by 1024 × 1024 and shown with at most two decimals, trailing zeros
        // dropped: 3145728 bytes gives "3 MB", and 1572864 gives "1.5 MB".
        size.setText(new DecimalFormat("#.##").format(bytes / (1024.0 * 1024)) + " MB");
    }
}
