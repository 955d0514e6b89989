/*
 * Stand-in for the Cauly ad SDK's CaulyCloseAd (ad service, not rebuilt). No ad is fetched:
 * resume reports that none came, and show offers a plain exit dialog whose buttons reach the
 * listener as the ad's left ("cancel") and right ("exit") buttons.
 */
package com.fsn.cauly;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class CaulyCloseAd {
	private CaulyAdInfo mAdInfo;
	private CaulyCloseAdListener mListener;
	private AlertDialog mDialog;

	public void setAdInfo(CaulyAdInfo adInfo) {
		mAdInfo = adInfo;
	}

	public void setCloseAdListener(CaulyCloseAdListener listener) {
		mListener = listener;
	}

	public void resume(Activity activity) {
		if (mListener != null) {
			mListener.onFailedToReceiveCloseAd(this, -100, "no ad in the stand-in");
		}
	}

	public boolean isModuleLoaded() {
		return mAdInfo != null;
	}

	public void show(Activity activity) {
		mDialog = new AlertDialog.Builder(activity).setMessage("종료하시겠습니까?")
				.setNegativeButton("취소", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mListener != null) mListener.onLeftClicked(CaulyCloseAd.this);
					}
				}).setPositiveButton("종료", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mListener != null) mListener.onRightClicked(CaulyCloseAd.this);
					}
				}).show();
		if (mListener != null) {
			mListener.onShowedCloseAd(this, false);
		}
	}
}
