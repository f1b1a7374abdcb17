/*
 * Posts the mileage-update notification when the reminder alarm fires; tapping it opens MainAct
 * with "notificationKey" set to 905323.
 */
package com.valtenor.carreg;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mojauto.R;

public class ReminderNotRec extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent updateMileagePromptIntent = new Intent(context, MainAct.class);
        updateMileagePromptIntent.putExtra("notificationKey", 905323);

        // FLAG_UPDATE_CURRENT keeps a single pending intent for request code 0 and refreshes its
        // extras.
        PendingIntent updateMileagePendingIntent = PendingIntent.getActivity(context, 0, updateMileagePromptIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        Notification notification = new Notification(R.drawable.car_reg_white, App.resources.getString(R.string.message_notification_update_mileage), System.currentTimeMillis());

        notification.setLatestEventInfo(context, App.resources.getString(R.string.app_name), App.resources.getString(R.string.message_notification_update_mileage), updateMileagePendingIntent);

        // The fixed id means a later reminder replaces the one already shown.
        notificationManager.notify(905323, notification);

    }
}
