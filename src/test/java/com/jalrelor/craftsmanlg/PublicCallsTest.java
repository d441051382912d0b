/*
 * Checks three pieces of app plumbing directly. DataChangePublisher must deliver each published
 * probe, with or without data, only to registered observers. NetworkLiveData must turn
 * connectivity broadcasts into state changes, dropping repeats and stopping once its observer is
 * removed. HourTracker.syncDevices must store the account's devices from StandInServer, and
 * against a local HttpServer that refuses requests it must make no more calls than the login and
 * device fetch.
 */
package com.jalrelor.craftsmanlg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.jalrelor.craftsmanlg.realm.Device;
import com.jalrelor.craftsmanlg.realm.RealmOperations;
import com.jalrelor.craftsmanlg.util.HourTracker;
import com.jalrelor.craftsmanlg.util.NetworkLiveData;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

/** J32: DataChangePublisher's probes, NetworkLiveData's states, HourTracker.syncDevices. */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {
    /**
     * Application used both to send connectivity broadcasts and to reach the ConnectivityManager
     * that Robolectric shadows.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() {
        StandInServer.shared();
    }

    @Test
    public void publisherDeliversProbeWithAndWithoutData() {
        List<PublishProbe> got = new ArrayList<>();
        // Casts each update to PublishProbe; a non-probe argument would fail the test with a
        // ClassCastException.
        Observer observer = (o, probe) -> got.add((PublishProbe) probe);
        DataChangePublisher.getInstance().registerObserver(observer);
        DataChangePublisher.getInstance().publish(PublishProbe.PublishCode.DATA_CHANGED, "1A245B30001");
        // A null payload must still be delivered, as a probe whose data is null.
        DataChangePublisher.getInstance().publish(PublishProbe.PublishCode.DATA_CHANGED, null);
        DataChangePublisher.getInstance().unRegisterObserver(observer);
        // Sent after unregistering, so it must not reach the list; the size of 2 proves this.
        DataChangePublisher.getInstance().publish(PublishProbe.PublishCode.DATA_CHANGED, "after");
        assertEquals(2, got.size());
        assertEquals(PublishProbe.PublishCode.DATA_CHANGED, got.get(0).getCode());
        assertEquals("1A245B30001", got.get(0).getData());
        assertEquals(PublishProbe.PublishCode.DATA_CHANGED, got.get(1).getCode());
        assertNull(got.get(1).getData());
    }

    /**
     * Broadcasts run on the main looper, so it is idled to let NetworkLiveData's receiver handle
     * the change before the next step.
     */
    private void connectivityChanged() {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a NetworkInfo whose detailed state has the same name as state, connected to the given
     * type.
     */
    private static NetworkInfo network(int type, NetworkInfo.State state) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.valueOf(state.name()), type, 0, true, state);
    }

    @Test
    public void networkStates() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkLiveData live = new NetworkLiveData(app);
        List<NetworkInfo.State> seen = new ArrayList<>();
        android.arch.lifecycle.Observer<NetworkInfo.State> observer = seen::add;
        live.observeForever(observer);
        // With no active network, the states of the single networks decide: wifi is down and
        // mobile connecting, so the first broadcast yields CONNECTING.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTING));
        connectivityChanged();
        // Mobile now down as well, so the next broadcast yields DISCONNECTED; the repeated
        // broadcast adds nothing, which shows an unchanged state is not sent again.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED));
        connectivityChanged();
        connectivityChanged();
        live.removeObserver(observer);
        // The observer is already removed, so this CONNECTED change must not show up in seen.
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED));
        connectivityChanged();
        assertEquals(Arrays.asList(NetworkInfo.State.CONNECTED, NetworkInfo.State.CONNECTING, NetworkInfo.State.DISCONNECTED), seen);
    }

    @Test
    public void syncDevicesStoresTheAccountsDevices() {
        HourTracker.syncDevices();
        // The devices are saved when the network reply arrives, so the main looper is run until
        // the serial is stored or 10 s pass.
        Screens.idleUntil(() -> new RealmOperations().getDeviceBySerial("1A245B31234") != null, 10_000);
        List<Device> stored = new RealmOperations().getAllDevices();
        assertEquals(1, stored.size());
        Device device = stored.get(0);
        assertEquals("247.290001", device.getModelNumber());
        assertEquals(8.0, device.getTotalRunHours(), 0);
        // The checkpoint count is read from the server's own JSON for this serial, so the
        // assertion follows whatever the server holds.
        int checkpoints = JsonParser.parseString(StandInServer.device("1A245B31234")).getAsJsonObject()
                .getAsJsonArray("device_maintenance_checkpoints").size();
        assertEquals(checkpoints, device.getDeviceMaintenanceCheckpoints().size());
    }

    @Test
    public void syncDevicesOutlivesARejectedLoginAndDeviceFetch() throws Exception {
        // Binds to port 0 so the system picks a free port, read back below to build the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AtomicInteger calls = new AtomicInteger();
        server.createContext("/", x -> {
            // calls starts at 0, so the very first request is refused even if it is a login; later
            // token requests succeed and every other path gets 401.
            boolean token = x.getRequestURI().getPath().equals("/oauth/token") && calls.get() > 0;
            byte[] body = (token ? "{\"access_token\":\"access-1\"}" : "{\"error\":\"invalid\"}").getBytes();
            x.sendResponseHeaders(token ? 200 : 401, body.length);
            x.getResponseBody().write(body);
            x.close();
            // Counted only after the response is closed, so the waits below end after each reply
            // is sent.
            calls.incrementAndGet();
        });
        server.start();
        String standIn = System.getProperty("lg.server");
        // lg.server is swapped to the local server for the two syncs and restored in finally, so
        // later tests reach StandInServer again.
        System.setProperty("lg.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            HourTracker.syncDevices(); // login rejected
            Screens.idleUntil(() -> calls.get() == 1, 10_000);
            // Second login gets the token, making two calls, and the device fetch is refused as
            // the third.
            HourTracker.syncDevices(); // login accepted, device fetch rejected
            Screens.idleUntil(() -> calls.get() == 3, 10_000);
            // Idles 300 ms with a condition that never holds, giving any retry time to reach the
            // server before the count is checked.
            Screens.idleUntil(() -> false, 300);
        } finally {
            System.setProperty("lg.server", standIn);
            server.stop(0);
        }
        assertEquals(3, calls.get());
    }
}
