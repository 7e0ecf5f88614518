/*
 * Checks what NetworkStatus reads from Robolectric's connectivity and telephony shadows, and the
 * notices it sends when they change. connect sets the active NetworkInfo and the telephony network
 * type together. connectivityChanged broadcasts CONNECTIVITY_ACTION, after which listeners
 * registered with enqueueNetworkNotification hear the new type. The singleton is cleared by
 * reflection before each test and released after it, so each test builds it against its own
 * application.
 */
package com.oblarix.loginlib;

import static com.oblarix.TestSupport.*;
import static com.oblarix.loginlib.network.NetworkStatus.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.oblarix.loginlib.network.NetworkStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The network type and proxy kind NetworkStatus reads, and its change notices.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkStatusTest {

    /**
     * The Robolectric application whose shadowed system services connect alters.
     */
    private final Application yApp = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // a process singleton: drop one an earlier test's requests made for its own application
        setStatic(NetworkStatus.class, "yNetworkStatus", null);
    }

    @After
    public void tearDown() {
        // Passing null only checks whether the test built the singleton, so release runs only when
        // there is one.
        if (NetworkStatus.getNetworkStatusInstance(null) != null) {
            NetworkStatus.ReleaseNetWorkStatusInstance();
        }
    }

    // makes a connected network of this type, cellular type and APN extra the active one
    private void connect(int type, int cellular, String extra) {
        // The cellular type becomes the NetworkInfo subtype, and the network is marked available
        // and connected.
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, cellular,
                true, NetworkInfo.State.CONNECTED);
        // The extra info carries the APN name that the proxy kind is read from.
        shadowOf(info).setExtraInfo(extra);
        shadowOf((ConnectivityManager) yApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        // The telephony type is set as well, so both sources report the same cellular generation.
        shadowOf((TelephonyManager) yApp.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(cellular);
    }

    private void connectivityChanged() {
        yApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void theTypeFollowsTheActiveNetworkAndListenersHearChangesOnMain() throws Exception {
        connect(ConnectivityManager.TYPE_WIFI, 0, null);
        NetworkStatus status = NetworkStatus.getNetworkStatusInstance(yApp);
        // The wifi type is read when the instance is built, before any broadcast.
        assertEquals(NETWORKSTATUS_WIFI, status.networkType());
        List<String> heard = new CopyOnWriteArrayList<String>();
        // Each notice is tagged with whether it ran on the main looper, so the assertion also
        // checks the thread.
        status.enqueueNetworkNotification(type ->
                heard.add(type + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : " elsewhere")));

        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, null);
        connectivityChanged();
        // Each change is awaited before the next, giving exactly one recorded entry per broadcast.
        waitFor(() -> heard.size() == 1);
        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, null);
        connectivityChanged();
        waitFor(() -> heard.size() == 2);
        // LTE is reported as NETWORKSTATUS_3G and EDGE as NETWORKSTATUS_2G, and both notices
        // arrive on main.
        assertEquals("[" + NETWORKSTATUS_3G + " on main, " + NETWORKSTATUS_2G + " on main]", heard.toString());
    }

    @Test
    public void aWapApnGivesItsCarriersProxy() throws Exception {
        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, "cmwap");
        NetworkStatus status = NetworkStatus.getNetworkStatusInstance(yApp);
        // The "cmwap" APN gives the mobile carrier's proxy even before any broadcast.
        assertEquals(NETWORKSTATUS_PROXY_MOBILE, status.proxyType());
        List<Integer> heard = new CopyOnWriteArrayList<Integer>();
        // The listener only signals that the change was handled, so proxyType is read after the
        // reread.
        status.enqueueNetworkNotification(heard::add);

        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, "uniwap");
        connectivityChanged();
        waitFor(() -> !heard.isEmpty());
        assertEquals(NETWORKSTATUS_PROXY_UNICOM, status.proxyType());

        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, "cmnet");
        connectivityChanged();
        waitFor(() -> heard.size() == 2);
        // "cmnet", a non-wap APN, leaves no proxy.
        assertEquals(NETWORKSTATUS_PROXY_NULL, status.proxyType());
    }
}
