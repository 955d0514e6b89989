/*
 * Manages the user's notification sound choice. getList offers three fixed choices followed by the
 * system notification sounds. setUri stores the chosen id and name in preferences and can play a
 * preview first. getUri turns the stored id into a content Uri, using the sign of the id to pick
 * external or internal media.
 */
package com.quavalio.android.manager;

import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import com.quavalio.android.Prefs;
import com.quavalio.android.R;
import com.quavalio.android.SystemUtil;

import java.util.ArrayList;

public class AlarmSoundManager {
    /**
     * Sentinel ids are stored in the same preference as media ids. play() checks VIBRATE and MUTE,
     * and getUri() checks DEFAULT, before any other id is used as a media row. A sound on external
     * storage is kept as its negative media id, so getUri() can tell it from an internal one.
     */
    public static final int MUTE = 9999;
    public static final int VIBRATE = 9998;
    public static final int DEFAULT = 9997;
    private final String PUSH_SOUND_URI_ID_PREF = "PUSH_SOUND_URI_ID_PREF";
    private final String PUSH_SOUND_NAME_PREF = "PUSH_SOUND_NAME_PREF";
    /**
     * These column names read the id and title from each row of the ringtone cursor.
     */
    private final String ID = MediaStore.Audio.Media._ID;
    private final String TITLE = MediaStore.Audio.Media.TITLE;
    Context mContext;

    public AlarmSoundManager(Context context) {
        mContext = context;
    }

    /**
     * The list always starts with mute, vibrate and default, followed by one item for each
     * notification sound row in cursor order.
     */
    public ArrayList<AlarmItem> getList() {
        ArrayList<AlarmItem> listItem = new ArrayList<AlarmItem>();
        listItem.add(new AlarmItem(MUTE, mContext.getString(R.string.txt_mute)));
        listItem.add(new AlarmItem(VIBRATE, mContext.getString(R.string.txt_vibrate)));
        listItem.add(new AlarmItem(DEFAULT, mContext.getString(R.string.txt_default)));

        //알람 사운드를 불러오기위한 작업
        RingtoneManager ringtoneManager = new RingtoneManager(mContext);
        ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
        Cursor cursor = ringtoneManager.getCursor();
        // The cursor starts on its first row and the loop moves forward once per row, so row i
        // matches getRingtoneUri(i) below.
        cursor.moveToFirst();
        int cnt = cursor.getCount();
        for(int i = 0; i < cnt; i++) {
            //get the value for RingtoneManager.ID_COLUMN_INDEX
            int _id = cursor.getInt(cursor.getColumnIndex(ID));
            // A sound whose Uri starts with the external media Uri is negated. For example,
            // external id 42 is stored as -42, and getUri() rebuilds it as
            // EXTERNAL_CONTENT_URI/42.
            if(ringtoneManager.getRingtoneUri(i).toString().startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString())) {
                _id = -_id;
            }
            //get the value for RingtoneManager.TITLE_COLUMN_INDEX
            String title = cursor.getString(cursor.getColumnIndex(TITLE));
            listItem.add(new AlarmItem(_id, title));
            cursor.moveToNext();
        }
        cursor.close();
        return listItem;
    }

    public int getUriId() {
        // Falls back to DEFAULT when no choice has been saved.
        return Prefs.getIntPref(mContext, PUSH_SOUND_URI_ID_PREF, DEFAULT);
    }

    public String getName() {
        return Prefs.getStringPref(mContext, PUSH_SOUND_NAME_PREF, mContext.getString(R.string.txt_default));
    }

    public Uri getUri() {
        return getUri(getUriId());
    }

    /**
     * DEFAULT resolves to the system's current default notification sound at call time. Negative
     * ids map to external media and all other ids to internal media.
     */
    private Uri getUri(int id) {
        Uri uri;
        if(id == DEFAULT) {
            uri = RingtoneManager.getActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_NOTIFICATION);
        } else if(id < 0) {
            uri = Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/" + (-id));
        } else {
            uri = Uri.parse(MediaStore.Audio.Media.INTERNAL_CONTENT_URI + "/" + id);
        }
        return uri;
    }

    /**
     * VIBRATE vibrates and MUTE does nothing. Any other id is played as a ringtone, and a toast is
     * shown when no Ringtone can be obtained for its Uri.
     */
    public void play(int id) {
        if(id == VIBRATE) {
            SystemUtil.vibrate(mContext);
        } else if(id == MUTE) {
            //Mute
        } else {
            //Play
            Uri uri = getUri(id);
            Ringtone ringtone = RingtoneManager.getRingtone(mContext, uri);

            if(ringtone != null) {
                ringtone.play();
            } else {
                Toast.makeText(mContext, R.string.execute_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void setUri(int id, String name) {
        setUri(id, name, true);
    }

    /**
     * The id and name are saved whether or not the preview could be played.
     */
    public void setUri(int id, String name, boolean play) {
        if(play) {
            play(id);
        }
        Prefs.setPref(mContext, PUSH_SOUND_URI_ID_PREF, id);
        Prefs.setPref(mContext, PUSH_SOUND_NAME_PREF, name);
    }

    /**
     * One choice in the list; its id uses the same encoding that getUri() and play() take.
     */
    public class AlarmItem {
        int id;
        String title;

        public AlarmItem(int id, String title) {
            this.id = id;
            this.title = title;
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
