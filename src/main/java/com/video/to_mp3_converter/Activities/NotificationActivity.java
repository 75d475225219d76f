/*
 * Invisible helper activity that dismisses a notification. getDismissIntent wraps an intent
 * carrying the notification id, and when that intent fires, onCreate cancels the id and finishes
 * at once.
 */
package com.video.to_mp3_converter.Activities;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class NotificationActivity extends AppCompatActivity {

    public static final String NOTIFICATION_ID = "notification_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // A missing extra falls back to -1, which cancels whatever notification has that id.
        notificationManager.cancel(getIntent().getIntExtra(NOTIFICATION_ID, -1));
        finish();
    }

    public static PendingIntent getDismissIntent(int noti_id, Context context) {
        Intent intent = new Intent(context, NotificationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(NOTIFICATION_ID, noti_id);
        // The notification id doubles as the request code, so dismiss intents for different ids
        // stay separate, and FLAG_CANCEL_CURRENT replaces any earlier one for the same id so its
        // extra is current.
        return PendingIntent.getActivity(context, noti_id, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

}
