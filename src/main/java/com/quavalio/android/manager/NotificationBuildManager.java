/*
 * Builds and posts system notifications through NotificationCompat, using options collected by
 * chained setters before a show call. The constructor reads the device's ringer and vibrate state
 * to preset sound or vibration. Each setter stores a flag or value and returns this. show turns
 * the stored options into a Notification through getNotification, attaches an optional
 * PendingIntent and posts it under a fixed tag. Options persist across show calls on the same
 * instance, so one configured builder can post several notifications, and cancel removes posts by
 * tag and id.
 */
package com.quavalio.android.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.quavalio.android.Util;
import com.quavalio.android.util.DeviceUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * 노티피케이션 매니저
 * <p/>
 * new NotificationBuildManager
 * .setVibrator()
 * .setPriority()
 * .show(icon, tickerText, title, content);
 */
public class NotificationBuildManager {

    public final static String EXTRA_IS_NOTIFY = "EXTRA_IS_NOTIFY";
    public final static int INTENT_TYPE_ACTIVITY = 1;
    public final static int INTENT_TYPE_SERVICE = 2;
    public final static int INTENT_TYPE_BROADCAST = 3;
    /**
     * Sentinel meaning "not set" for mNumber and mPriority. getNotification skips setNumber or
     * setPriority while the field equals it, so passing -1000 to either setter has the same effect
     * as never calling it.
     */
    private final int NULL_VALUE = -1000;
    private final int NOTIFY_ID = 695846;
    private final String NOTIFY_TAG = "NOTIFY_TAG";

    private boolean mIsVibratorOn;
    private boolean mIsLedOn;
    private int mNumber = NULL_VALUE;
    private int mPriority = NULL_VALUE;
    private int mIntentType = INTENT_TYPE_ACTIVITY;
    private boolean mIsAutoClear = true;
    private boolean mUseBigStyle;

    /**
     * False by default, and then show replaces the passed id with a random one, so every call
     * posts a separate notification.
     */
    private boolean mIsOverwrite;
    private Uri mSoundUri;
    private Context mContext;
    private NotificationManager mNotifiManager;
    private NotificationCompat.Style mStyle;
    private Bitmap mBigPicture;

    public NotificationBuildManager(Context context) {
        mContext = context;
        mNotifiManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Presets either the default notification ringtone as the sound or vibration, depending on
        // the DeviceUtils checks. The two are exclusive here, and a later setSound or setVibrator
        // call overrides them.
        if (DeviceUtils.isRinger(context)) {
            mSoundUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
        } else if (DeviceUtils.isVibrate(context)) {
            mIsVibratorOn = DeviceUtils.isVibrate(context);
        }
    }

    /**
     * @param uri Uri
     * @return NotificationBuildManager
     */
    public NotificationBuildManager setSound(Uri uri) {
        mSoundUri = uri;
        return this;
    }

    public NotificationBuildManager setVibrator(boolean bool) {
        mIsVibratorOn = bool;
        return this;
    }

    public NotificationBuildManager setLedOn(boolean bool) {
        mIsLedOn = bool;
        return this;
    }

    public NotificationBuildManager setNumber(int value) {
        mNumber = value;
        return this;
    }

    public NotificationBuildManager setPriority(int value) {
        mPriority = value;
        return this;
    }

    public NotificationBuildManager setTopPriority() {
        mPriority = Integer.MAX_VALUE;
        return this;
    }

    public NotificationBuildManager setAutoClear(boolean bool) {
        mIsAutoClear = bool;
        return this;
    }

    /**
     * @param bool true 이면 넘겨진 id로 기존 노티를 덮어쓴다
     */
    public NotificationBuildManager setOverwrite(boolean bool) {
        mIsOverwrite = bool;
        return this;
    }

    /**
     * @param b true 이면 setBigContentTitle(title) .bigText(content)가 세팅된다
     */
    public NotificationBuildManager setUseBigStyle(boolean b) {
        // Passes a null picture, so a picture from an earlier two-argument call is dropped and the
        // text style is used.
        setUseBigStyle(b, null);
        return this;
    }

    public NotificationBuildManager setUseBigStyle(boolean b, Bitmap bigPicture) {
        mUseBigStyle = b;
        mBigPicture = bigPicture;
        return this;
    }

    public NotificationBuildManager setStyle(NotificationCompat.Style style) {
        mStyle = style;
        return this;
    }

    public NotificationBuildManager setIntentType(int type) {
        mIntentType = type;
        return this;
    }

    /**
     * 노티피케이션 노출
     *
     * @param icon       int
     * @param tickerText String
     * @param title      String
     * @param content    String
     */
    public void show(int icon, String tickerText, String title, String content) {
        show(icon, tickerText, title, content, null, NOTIFY_ID);
    }

    public void show(int icon, String tickerText, String title, String content, Intent intent) {
        show(icon, tickerText, title, content, intent, NOTIFY_ID);
    }

    /**
     * 덮어쓰기 노티면 id가 사용되고, 아니면 랜덤 id가 사용된다
     */
    public void show(int icon, String tickerText, String title, String content, int id) {
        show(icon, tickerText, title, content, null, id);
    }

    public void show(int icon, String tickerText, String title, String content, Intent intent, int id) {
        Notification notification = getNotification(icon, tickerText, title, content, intent);
        // Ranges from 0 to 99999 and serves as the PendingIntent request code, so different calls
        // usually get separate PendingIntents instead of FLAG_UPDATE_CURRENT rewriting the extras
        // of an earlier one. It also becomes the id when overwriting is off.
        int random = (int) (Math.random() * 100000);

        if (intent != null) {
            // The extra is written into the caller's Intent before it is wrapped, so the launched
            // component can tell it came from the notification. Unknown intent types fall through
            // to an activity.
            intent.putExtra(EXTRA_IS_NOTIFY, true);
            switch (mIntentType) {
                case INTENT_TYPE_SERVICE:
                    notification.contentIntent = PendingIntent.getService(mContext, random, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    break;
                case INTENT_TYPE_BROADCAST:
                    notification.contentIntent = PendingIntent.getBroadcast(mContext, random, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    break;
                case INTENT_TYPE_ACTIVITY:
                default:
                    notification.contentIntent = PendingIntent.getActivity(mContext, random, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    break;
            }
        }

        // noti 덮어쓰지 않고 새로 생성할 때.
        if (!mIsOverwrite) {
            // Example: show(icon, t, ti, c, 5) with overwrite off posts under a random id, not 5,
            // so that notification cannot later be replaced or cancelled with id 5.
            id = random;
        }

        mNotifiManager.notify(NOTIFY_TAG, id, notification);
    }

    public Notification getNotification(int icon, String tickerText, String title, String content, Intent intent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        builder.setSmallIcon(icon)
                .setTicker(tickerText)
                .setContentTitle(title)
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(mIsAutoClear);

        // Number, priority and sound are applied only when set; with no sound URI the builder
        // leaves sound unset.
        if (mNumber != NULL_VALUE) {
            builder.setNumber(mNumber);
        }
        if (mPriority != NULL_VALUE) {
            builder.setPriority(mPriority);
        }
        if (mSoundUri != null) {
            builder.setSound(mSoundUri);
        }

        // The vibrate pattern below means no initial delay followed by a single 1000 ms vibration.
        if (mIsVibratorOn) {
            // 진동 켜기이면 진동을 액션
            builder.setVibrate(new long[]{0, 1000});
        }

        if (mIsLedOn) {
            // The LED blinks with 5000 ms on and 5000 ms off.
            builder.setLights(0xff0000ff, 5000, 5000);
        }

        // A style passed to setStyle wins over the big-style flag. With the flag set, the summary
        // is the last element Util.explode returns for the package name, capitalized by
        // StringUtils.capitalize (android becomes Android). A picture set with setUseBigStyle
        // switches to a picture style that uses content as its summary instead.
        if (mStyle != null) {
            builder.setStyle(mStyle);
        } else if (mUseBigStyle) {
            String[] explodes = Util.explode(".", mContext.getPackageName());
            String packageName = explodes[explodes.length - 1];
            packageName = StringUtils.capitalize(packageName);

            if (mBigPicture == null) {
                builder.setStyle(new NotificationCompat.BigTextStyle()
                        .setSummaryText(packageName)
                        .setBigContentTitle(title)
                        .bigText(content));
            } else {
                builder.setStyle(new NotificationCompat.BigPictureStyle()
                        .setSummaryText(content)
                        .setBigContentTitle(title)
                        .bigPicture(mBigPicture));
            }
        }

        return builder.build();
    }

    /**
     * Removes only a notification posted under the default id, which show keeps as the id only
     * when overwriting is on.
     */
    public void cancel() {
        cancel(NOTIFY_TAG, NOTIFY_ID);
    }

    public void cancel(int id) {
        cancel(NOTIFY_TAG, id);
    }

    public void cancel(String tag, int id) {
        mNotifiManager.cancel(tag, id);
    }
}
