/*
 * Keeps an hourly repeating alarm that triggers push registration. A register broadcast or device
 * boot schedules the alarm once, using an existing pending intent as the "already scheduled"
 * marker. Each alarm broadcast then marks the registration type as ALARM and starts registration.
 */
package com.quavalio.sample.gcm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.quavalio.android.Echo;

public class GCMAlarmReceiver extends BroadcastReceiver {

    String REQUEST_ACTION = "";
    String REGISTER_ACTION = "";
    public final int REQUEST_CODE = 53719147;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Action names are built from the package name, so they stay unique per installed app.
        REQUEST_ACTION = context.getPackageName() + ".GCM_REQUEST";
        REGISTER_ACTION = context.getPackageName() + ".ALARM_REGISTER";
        if (intent.getAction().equals(REGISTER_ACTION) || intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            Echo.d("@ GCMAlarmReceiver ALARM_SETTING_ACTION");
            Intent alarmIntent = new Intent(context, this.getClass());
            alarmIntent.setAction(REQUEST_ACTION);

            // FLAG_NO_CREATE only looks up an existing pending intent. The same request code and
            // intent must be used here and below, or the lookup never finds the scheduled alarm.
            PendingIntent sender = PendingIntent.getBroadcast(context, REQUEST_CODE, alarmIntent, PendingIntent.FLAG_NO_CREATE);

            if (sender != null) {
                Echo.d("@ GCMAlarmReceiver already active");
            } else {
                sender = PendingIntent.getBroadcast(context, REQUEST_CODE, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);


                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                // The first alarm fires one hour after now, then repeats about every hour;
                // ELAPSED_REALTIME alarms do not wake a sleeping device.
                am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + (1000 * 60 * 60), (1000 * 60 * 60), sender);
            }

        } else if (intent.getAction().equals(REQUEST_ACTION)) {
            Echo.d("@ GCMAlarmReceiver ALARM_EXECUTE_ACTION");
            // The type must be stored before reg, because onRegistered reads it to decide whether
            // to resend the token.
            GCMIntentService.setRegType(context, GCMIntentService.TYPE_ALARM);
            com.quavalio.android.gcm.GCMManager.reg(context);
        }
    }

}
