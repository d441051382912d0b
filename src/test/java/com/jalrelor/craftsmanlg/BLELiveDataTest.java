/*
 * Checks BLELiveData through Robolectric's Bluetooth shadows: phoneReady prepares the phone,
 * advertise builds raw advertisement bytes and hands them to every registered scan callback, and
 * an observer turns each ScanUpdate into a string in got so that one assertion covers a whole
 * sequence. The error test instead observes briefly through first, so that each check is seen
 * again after one setting changes.
 */
package com.jalrelor.craftsmanlg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.provider.Settings;

import com.jalrelor.craftsmanlg.ble.BLELiveData;

import android.arch.lifecycle.Observer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

/** BLELiveData: the meter's BCD payload by header, and which error is reported first. */
@RunWith(RobolectricTestRunner.class)
public class BLELiveDataTest {
    static final String METER = "Smart Hour Meter";

    /** Bluetooth on, both location permissions granted, location on (as the user's phone is when the scan runs). */
    static void phoneReady() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
    }

    /** The meter's advertisement: flags, then one manufacturer-specific structure (company 0x0059) per payload. */
    static void advertise(String name, String address, byte[]... payloads) {
        List<Byte> adv = new ArrayList<>();
        for (byte b : new byte[]{2, 1, 6}) adv.add(b);
        for (byte[] p : payloads) {
            // Each structure's length byte counts everything after it: the 0xFF type, the two
            // company bytes and the payload, so a four-byte payload gives 7.
            adv.add((byte) (p.length + 3));
            adv.add((byte) 0xFF);
            // The company id goes low byte first, as BLE sends it, giving 0x0059.
            adv.add((byte) 0x59);
            adv.add((byte) 0x00);
            for (byte b : p) adv.add(b);
        }
        byte[] bytes = new byte[adv.size()];
        for (int i = 0; i < bytes.length; i++) bytes[i] = adv.get(i);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        // parseFromBytes is not part of the public SDK, so it is reached through
        // ReflectionHelpers; the ScanResult then carries the record with an RSSI of -60.
        ScanRecord record = ReflectionHelpers.callStaticMethod(ScanRecord.class, "parseFromBytes", ClassParameter.from(byte[].class, bytes));
        ScanResult result = new ScanResult(device, record, -60, 0L);
        // A copy is walked so that a callback which starts or stops a scan while handling the
        // result cannot change the list being iterated.
        for (ScanCallback cb : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks())) {
            cb.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        Screens.idleUntil(() -> true, 0);
    }

    static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        for (int i = 0; i < v.length; i++) b[i] = (byte) v[i];
        return b;
    }

    private final List<String> got = new ArrayList<>();
    private BLELiveData live;

    private Observer<BLELiveData.ScanUpdate> observe() {
        // Each update becomes the type name without "ScanUpdate", then the result, then the value
        // when a device is set, e.g. "DeviceHours SUCCESS 12.5"; a null update is kept as "null".
        Observer<BLELiveData.ScanUpdate> o = u -> got.add(u == null ? "null" : u.getClass().getSimpleName().replace("ScanUpdate", "")
                + " " + u.result + (u.device == null ? "" : " " + u.value));
        live.observeForever(o);
        return o;
    }

    @Test
    public void payloadIsBcdByHeader() {
        phoneReady();
        live = new BLELiveData(RuntimeEnvironment.getApplication());
        observe();
        advertise(METER, "C4:7F:51:00:10:01", bytes(0xC0, 0x00, 0x12, 0x50));
        // bytes before the last four are ignored; 0xb is the voltage
        advertise(" Smart HM ", "C4:7F:51:00:10:01", bytes(0x77, 0xB0, 0x00, 0x12, 0x60));
        advertise(METER, "C4:7F:51:00:10:01", bytes(0xA0, 0x00, 0x12, 0x50));   // unknown header
        advertise(METER, "C4:7F:51:00:10:01", bytes(0xC0));                    // shorter than 4
        advertise("Other Meter", "C4:7F:51:00:10:01", bytes(0xC0, 0x00, 0x12, 0x50));
        advertise("Smart Lawn Plug", "C4:7F:51:00:10:01", bytes(0xC9, 0x87, 0x65, 0x43));
        // The test expects updates only from the C and B headers with four bytes and an accepted
        // name: 00 12 50 reads as 12.5, and C9 87 65 43 as 8765.43, so the digit beside the header
        // is not counted; "Other Meter" yields nothing, while " Smart HM " and "Smart Lawn Plug"
        // do.
        assertEquals("[DeviceHours SUCCESS 12.5, BatteryVoltage SUCCESS 12.6, DeviceHours SUCCESS 8765.43]", got.toString());
    }

    /**
     * Registers a fresh observer, which must receive the current update during observeForever
     * itself, then removes it again so that each call starts with no observers.
     */
    private String first() {
        got.clear();
        live.removeObserver(observe());
        return got.get(0);
    }

    @Test
    public void errorsInOrderBluetoothPermissionLocation() {
        Application app = RuntimeEnvironment.getApplication();
        // Location starts off so that, once Bluetooth and both permissions are in place, the
        // location check is the one left failing.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF);
        live = new BLELiveData(app);
        assertEquals("ScanError ERROR_BLUETOOTH_NOT_ENABLED", first());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        assertEquals("ScanError ERROR_NO_LOCATION_PERMISSIONS", first());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Fine location alone still fails; both permissions are needed.
        assertEquals("ScanError ERROR_NO_LOCATION_PERMISSIONS", first());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals("ScanError ERROR_LOCATION_NOT_ENABLED", first());
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        observe();
        // With everything ready, observing starts exactly one LE scan.
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().size());
    }
}
