package com.quavalio.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.quavalio.android.util.DeviceUtils;

/**
 * 상단바에 메시지를 표시 할 수 있음
 * [ex]
 * int deviceNumber = 4103;
 * NotifyBuilder notifyBld = new NotifyBuilder(this);
 * notifyBld.execute(new Intent(this, IntroActivity.class), R.drawable.ic_launcher, "지금 통화가 오면 메시지를 확인할 수 없습니다.", "지금은 통화중",  "지금 통화가 오면 메시지를 확인할 수 없습니다.", deviceNumber);
 * notifyBld.setAutoCancel(false).execute(new Intent(this, IntroActivity.class), R.drawable.ic_launcher, "지금 통화가 오면 메시지를 확인할 수 없습니다.", "지금은 통화중",  "지금 통화가 오면 메시지를 확인할 수 없습니다. 눌러서 복귀", deviceNumber-1);
 * notifyBld.cancel("NOTIFY_99099", deviceNumber-1);
 * notifyBld.cancel(deviceNumber);
 * notifyBld.cancelAll();
 *
 */
@SuppressWarnings("deprecation")
public class NotifyBuilder {
    private Context mContext;
    private NotificationManager mNotifiManager;
    /**
     * Every entry is posted under DEFAULT_TAG. When no id is given, DEFAULT_NOTIFY_ID is used, so
     * reusing an id replaces that entry.
     */
    public static final String DEFAULT_TAG = "NOTIFY_99099";
    public static final int DEFAULT_NOTIFY_ID = 99099;
    public static final String EXTRA_NAME = "notify";

    public static final int INTENT_TYPE_ACTIVITY = 1;
    public static final int INTENT_TYPE_SERVICE = 2;
    public static final int INTENT_TYPE_BROADCAST = 3;

    private boolean mCancel = true;
    private boolean mLedOn = true;
    private boolean mVibratorOn = false;
    private Uri mSound;
    private int mNum = -1;
    private int mIntentType = INTENT_TYPE_ACTIVITY;


    public NotifyBuilder(Context context) {
        mContext = context;
        mNotifiManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Sound is chosen only in ringer mode. Vibration is chosen only when the ringer is off and
        // vibrate mode is on. The setters below override both.
        if (DeviceUtils.isRinger(context)) {
            mSound = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
        } else if (DeviceUtils.isVibrate(context)) {
            mVibratorOn = DeviceUtils.isVibrate(context);
        }
    }


    /**
     * 메시지를 상단바에 표시
     * @param icon          아이콘
     * @param tickerText
     * @param contentTitle
     * @param contentText
     */
    public void execute(int icon, String tickerText, String contentTitle, String contentText) {
        execute(null, icon, tickerText, contentTitle, contentText, DEFAULT_NOTIFY_ID);
    }

    /**
     * 메시지를 상단바에 표시
     * @param icon          아이콘
     * @param tickerText
     * @param contentTitle
     * @param contentText
     * @param notifyId      특정한 상단바만 선택제거할 경우 특정키
     */
    public void execute(int icon, String tickerText, String contentTitle, String contentText, int notifyId) {
        execute(null, icon, tickerText, contentTitle, contentText, notifyId);
    }

    /**
     * 메시지를 상단바에 표시
     * @param intent
     * @param icon          아이콘
     * @param tickerText
     * @param contentTitle
     * @param contentText
     */
    public void execute(Intent intent, int icon, String tickerText, String contentTitle, String contentText) {
        execute(intent, icon, tickerText, contentTitle, contentText, DEFAULT_NOTIFY_ID);
    }

    /**
     * 메시지를 상단바에 표시
     * Intent는 단말의 기본 설정을 따른다.(vibration, ring, ledlight)
     * @param intent
     * @param icon          아이콘
     * @param tickerText
     * @param contentTitle
     * @param contentText
     * @param notifyId 특정한 상단바만 선택제거할 경우 특정키
     */
    public void execute(Intent intent, int icon, String tickerText, String contentTitle, String contentText, int notifyId) {
        // PendingIntent의 코드
        // 우선순위의 상단바에 한번 이상 표시할 경우 랜덤값을 발생해서 부여하도록 한다
        int reqId = (int)(Math.random() * 100000);

        // 상단바 아이콘, 내용, 시간정보를 생성한다.
        Notification notification = new Notification(icon, tickerText, System.currentTimeMillis());

        // A null intent becomes an empty Intent without the extra. A given intent is changed in
        // place with EXTRA_NAME=true, so its target can tell it was opened from a notification.
        if (intent == null) intent = new Intent();                  // 외부로 전달되는 액티비티
        else intent.putExtra(EXTRA_NAME, true);

        // reqId is random in 0..99999, so each call usually gets its own PendingIntent, and
        // FLAG_UPDATE_CURRENT leaves the extras of earlier ones alone. An equal intent that draws
        // the same reqId still updates the earlier one.
        PendingIntent pIntent = null;
        switch (mIntentType) {
            case INTENT_TYPE_BROADCAST :
                pIntent = PendingIntent.getBroadcast(mContext, reqId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            case INTENT_TYPE_SERVICE:
                pIntent = PendingIntent.getService(mContext, reqId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            case INTENT_TYPE_ACTIVITY:
            // Any type other than service or broadcast builds an activity PendingIntent.
            default :
                pIntent = PendingIntent.getActivity(mContext, reqId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                break;
        }

        // 선택시 자동으로 제거되게 한다.
        if (mCancel) {
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
        }

        if (mLedOn) {
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
        }

        // -1 means setNumber was never called.
        if (mNum != -1) {
            notification.number |= mNum;
        }

        // The sound plays here through a Ringtone on the notification stream rather than being
        // attached to the notification. It sounds once per execute call, at the moment of the
        // call.
        if (mSound != null) {
            Ringtone rt = RingtoneManager.getRingtone(mContext, mSound);
            if (rt != null) {
                rt.setStreamType(AudioManager.STREAM_NOTIFICATION);
                rt.play();
            }
        }

        // Vibration is also triggered directly, not through notification defaults.
        if (mVibratorOn) SystemUtil.vibrate(mContext, 1000);

        // pIntent must be built before this call, because it is what a tap on the entry fires.
        notification.setLatestEventInfo(mContext, contentTitle, contentText, pIntent);     // 내용, pending정보를 넣어준다.

        // 상단바에 객체를 전달한다.
        // notifyId가 같으면 갱신(추출이 불가능함)하지만 다르면 별개로 동작한다.
        // 선택 제거시 개별 처리 가능함
        mNotifiManager.notify(DEFAULT_TAG, notifyId, notification);
    }

    /**
     * The type must match the kind of component that the intent passed to execute targets.
     */
    public NotifyBuilder setIntentType(int intentType) {
        mIntentType = intentType;
        return this;
    }

    public NotifyBuilder setAutoCancel(boolean autoCancel) {
        mCancel = autoCancel;
        return this;
    }

    public NotifyBuilder setLed(boolean led) {
        mLedOn = led;
        return this;
    }

    public NotifyBuilder setVibrator(boolean vibrator) {
        mVibratorOn = vibrator;
        return this;
    }

    public NotifyBuilder setSound(Uri sound) {
        mSound = sound;
        return this;
    }

    public NotifyBuilder setNumber(int num) {
        mNum = num;
        return this;
    }

    /**
     * This removes only the entry posted with DEFAULT_NOTIFY_ID by the execute overloads that take
     * no id.
     */
    public void cancel() {
        cancel(DEFAULT_TAG, DEFAULT_NOTIFY_ID);
    }

    /**
     * The tag is fixed to DEFAULT_TAG, which matches every entry posted here.
     */
    public void cancel(int notifyId) {
        cancel(DEFAULT_TAG, notifyId);
    }

    /**
     * 상단박의 메시지를 지움
     * @param tag 구별하기 위한 키
     * @param id 구별하기 위한키
     */
    public void cancel(String tag, int id) {
        // With a tag other than DEFAULT_TAG, this removes nothing posted by this class.
        mNotifiManager.cancel(tag, id);
    }

    /**
     * 상단박의 메시지를 지움
     */
    public void cancelAll() {
        mNotifiManager.cancelAll();
    }

}
