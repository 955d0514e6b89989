/*
 * Tests how Network decides availability and connection type from the active NetworkInfo. The
 * helper with installs a faked NetworkInfo in the shadow ConnectivityManager and builds a new
 * Network, so each assertion reads the state that was set just before it.
 */
package com.quavalio.android.network;

import static android.net.ConnectivityManager.TYPE_ETHERNET;
import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
	private final Context cx = RuntimeEnvironment.getApplication();

	/**
	 * A negative type installs no active network at all; the info object built here is then thrown
	 * away.
	 */
	private Network with(int type, String subtypeName, NetworkInfo.State state) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(null, type, 0, true, state);
		// The subtype name is what separates mobile generations in the assertions below.
		info.setSubtype(0, subtypeName);
		shadowOf((ConnectivityManager) cx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type < 0 ? null : info);
		return new Network(cx);
	}

	@Test
	public void availabilityAndType() {
		NetworkInfo.State on = NetworkInfo.State.CONNECTED;
		assertTrue(with(TYPE_WIFI, "", on).isAvailable());
		assertEquals(Network.WIFI, with(TYPE_WIFI, "", on).getType());
		// Mobile connections are classified by subtype name: "LTE" gives MOBILE_4G and "HSPA"
		// gives MOBILE_3G.
		assertEquals(Network.MOBILE_4G, with(TYPE_MOBILE, "LTE", on).getType());
		assertEquals(Network.MOBILE_3G, with(TYPE_MOBILE, "HSPA", on).getType());
		// Ethernet counts as NOT_CONNECTED even when it is connected.
		assertEquals(Network.NOT_CONNECTED, with(TYPE_ETHERNET, "", on).getType());
		// An active network is available only in the CONNECTED state.
		assertFalse(with(TYPE_WIFI, "", NetworkInfo.State.DISCONNECTED).isAvailable());
		assertFalse(with(-1, "", on).isAvailable());
		assertEquals(Network.NOT_CONNECTED, with(-1, "", on).getType());
	}
}
