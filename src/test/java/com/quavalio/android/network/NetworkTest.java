package com.quavalio.android.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	private final Context cx = RuntimeEnvironment.getApplication();

	private Network with(int type, String subtypeName, boolean connected) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, TelephonyManager.NETWORK_TYPE_LTE, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		info.setSubtype(TelephonyManager.NETWORK_TYPE_LTE, subtypeName);
		shadowOf((ConnectivityManager) cx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		return new Network(cx);
	}

	@Test
	public void availabilityAndType() {
		assertTrue(with(ConnectivityManager.TYPE_WIFI, "", true).isAvailable());
		assertEquals(Network.WIFI, with(ConnectivityManager.TYPE_WIFI, "", true).getType());
		assertEquals(Network.MOBILE_4G, with(ConnectivityManager.TYPE_MOBILE, "LTE", true).getType());
		assertEquals(Network.MOBILE_3G, with(ConnectivityManager.TYPE_MOBILE, "HSPA", true).getType());
		assertEquals(Network.NOT_CONNECTED, with(ConnectivityManager.TYPE_ETHERNET, "", true).getType());
		assertFalse(with(ConnectivityManager.TYPE_WIFI, "", false).isAvailable());
		shadowOf((ConnectivityManager) cx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(new Network(cx).isAvailable());
		assertEquals(Network.NOT_CONNECTED, new Network(cx).getType());
	}
}
