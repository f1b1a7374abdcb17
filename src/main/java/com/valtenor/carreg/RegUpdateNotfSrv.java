/*
 * Schedules the mileage-update reminder. onStartCommand takes a reminder time from its intent and
 * stores it, or else falls back to the stored one. When that time is still ahead, it sets a
 * one-shot alarm that broadcasts to ReminderNotRec, and then the service stops itself.
 */
package com.valtenor.carreg;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

public class RegUpdateNotfSrv extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void scheduleAlarm(long reminderUnix) {
        AlarmManager reminderAlarm = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);


        Intent reminderNotifierIntent = new Intent(this, ReminderNotRec.class);
        // A fixed request code with FLAG_UPDATE_CURRENT yields the same PendingIntent each time,
        // so a new alarm replaces the previous one instead of adding another.
        PendingIntent reminderNotifierPi = PendingIntent.getBroadcast(getApplicationContext(), 905323, reminderNotifierIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        // RTC fires at that wall-clock time in milliseconds but does not wake a sleeping device.
        reminderAlarm.set(AlarmManager.RTC, reminderUnix, reminderNotifierPi);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        SharedPreferences appPrefs = getSharedPreferences("carRegPrefs", MODE_PRIVATE);
        if (appPrefs != null) {

            long reminderUnix;

            // Only a positive extra replaces the stored time; a start without it reuses the stored
            // value.
            if (intent != null && intent.getLongExtra("reminderNotificationUnix", -1) > 0) {

                reminderUnix = intent.getLongExtra("reminderNotificationUnix", -1);
                appPrefs.edit().putLong("reminderNotificationUnix", reminderUnix).commit();

            } else {

                reminderUnix = appPrefs.getLong("reminderNotificationUnix", -1);
            }

            // A time already past is not scheduled; it is only logged.
            if (reminderUnix > 0 && reminderUnix > System.currentTimeMillis()) {

                scheduleAlarm(reminderUnix);

            } else {
                Log.e("Service Reminder", " !!! reminderUnix < 0");
            }

        } else {
            Log.e("Service Reminder", " !!! appPrefs = null");
        }

        // The service has no further work once the alarm is set.
        stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }
}
