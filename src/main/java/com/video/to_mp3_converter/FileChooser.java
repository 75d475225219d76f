/*
 * Browses folders as a chain of dialogs and passes the folder picked with Select to a
 * FileSelectedListener. Each dialog lists the subfolders of currentPath. currentPath starts at the
 * external storage folder and is the only state carried from one dialog to the next: tapping a row
 * moves it and opens a fresh dialog. The listener must be set before Select is pressed, or the
 * choice is not reported.
 */
package com.video.to_mp3_converter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Dialog that browses folders, starting at the external storage folder, and hands the chosen one
 * to its listener.
 */
public class FileChooser {

    /**
     * Row label that moves currentPath to its parent instead of into a child.
     */
    private static final String PARENT_DIR = "..";

    private final Activity activity;
    /**
     * Never reset between showDialog calls, so a later call opens wherever the last browsing
     * stopped.
     */
    private File currentPath;
    private FileSelectedListener fileListener;

    public interface FileSelectedListener {
        void fileSelected(File file);
    }

    public FileChooser(Activity activity) {
        this.activity = activity;
        currentPath = Environment.getExternalStorageDirectory();
    }

    public void setFileListener(FileSelectedListener fileListener) {
        this.fileListener = fileListener;
    }

    /**
     * Lists ".." when there is a parent folder, then the subfolders. A tap opens that folder in a
     * new dialog; Select hands the current folder on, Cancel closes.
     */
    public void showDialog() {
        // Final so the row listener can map the tapped index back to a name. Index 0 is ".."
        // whenever a parent exists.
        final List<String> names = new ArrayList<String>();
        if (currentPath.getParentFile() != null)
            names.add(PARENT_DIR);
        // Only directories are listed. listFiles returns null for a folder it cannot read, which
        // leaves just the ".." row, or no rows at all at the root.
        File[] dirs = currentPath.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return file.isDirectory();
            }
        });
        if (dirs != null) {
            // Sorted by File's path ordering, so rows come in a stable order.
            Arrays.sort(dirs);
            for (File dir : dirs)
                names.add(dir.getName());
        }

        new AlertDialog.Builder(activity)
                .setTitle(currentPath.getPath())
                .setItems(names.toArray(new String[names.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = names.get(which);
                        // Example: in /storage/emulated/0, tapping "Music" gives
                        // /storage/emulated/0/Music, and tapping ".." gives /storage/emulated. The
                        // tapped dialog closes, and showDialog builds a new one for the new
                        // folder.
                        currentPath = PARENT_DIR.equals(name) ? currentPath.getParentFile() : new File(currentPath, name);
                        showDialog();
                    }
                })
                .setPositiveButton("Select", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a listener, Select only closes the dialog.
                        if (fileListener != null)
                            fileListener.fileSelected(currentPath);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
