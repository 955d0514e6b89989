/*
 * Shows a prompt, even over the lock screen, asking whether to allow push messages. Either button
 * stores the choice in preferences and clears the flag that makes the web activity open this
 * prompt. It then starts push registration and closes itself.
 */
package com.quavalio.sample.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.quavalio.android.Prefs;
import com.quavalio.sample.R;
import com.quavalio.sample.gcm.GCMAlarmReceiver;
import com.quavalio.sample.gcm.GCMIntentService;
import com.quavalio.sample.gcm.GCMManager;

public class DialogActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView; the window flags let the
		// prompt wake the screen and appear over a locked device.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		setContentView(R.layout.dialog_activity);

		TextView confirm = (TextView) findViewById(R.id.confirm);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing this flag stops the web activity's startup check from opening the
				// prompt again; the other two values record that push was accepted.
				Prefs.setPref(DialogActivity.this,
						"PREF_IS_PUSH_CONFIRM", false);
				Prefs.setPref(DialogActivity.this, "PREF_APP_PUSH", true);
				Prefs.setPref(DialogActivity.this, "PUSH_FIRST_SEND", "Y");
				initGCM();
			}
		});

		TextView exit = (TextView) findViewById(R.id.exit);
		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Declining still clears the confirm flag and still registers below; only the two
				// stored push values differ.
				Prefs.setPref(DialogActivity.this,
						"PREF_IS_PUSH_CONFIRM", false);
				Prefs.setPref(DialogActivity.this, "PREF_APP_PUSH", false);
				Prefs.setPref(DialogActivity.this, "PUSH_FIRST_SEND", "N");
				initGCM();
			}
		});
	}

	/**
	 * Runs the same steps as the web activity's registration, but without checking the push
	 * preference, then finishes so the prompt closes after either choice.
	 */
	private void initGCM() {

			GCMIntentService.setRegType(DialogActivity.this, "START");
			GCMManager.reg(DialogActivity.this);
			Intent intent = new Intent(this, GCMAlarmReceiver.class);
			intent.setAction(getPackageName() + ".ALARM_REGISTER");
			sendBroadcast(intent);

			finish();
	}

	@Override
	public void onBackPressed() {
		//Prevent Back button press
	}

	/**
	 * Returning false leaves touches outside the buttons unhandled, so the user must pick a
	 * button.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}
