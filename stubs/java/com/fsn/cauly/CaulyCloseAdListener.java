/*
 * Stand-in for the Cauly ad SDK's close-ad listener (ad service, not rebuilt).
 */
package com.fsn.cauly;

public interface CaulyCloseAdListener {
	void onFailedToReceiveCloseAd(CaulyCloseAd ad, int errCode, String errMsg);

	void onLeaveCloseAd(CaulyCloseAd ad);

	void onReceiveCloseAd(CaulyCloseAd ad, boolean isChargable);

	void onLeftClicked(CaulyCloseAd ad);

	void onRightClicked(CaulyCloseAd ad);

	void onShowedCloseAd(CaulyCloseAd ad, boolean isChargable);
}
