/*
 * Pre-Lollipop scanner built on the adapter's startLeScan API; it forwards each device, RSSI and
 * raw advertising record to the shared callback. The platform callback here has no failure method,
 * so onScanError is never called from this class.
 */
package com.jalrelor.craftsmanlg.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

public class LegacyScanner implements BLEScanner {

    private BluetoothAdapter btAdapter;
    private BluetoothAdapter.LeScanCallback bleCallback;

    public LegacyScanner() {
        btAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public void startScan(final Callback scanCallback) {
        bleCallback = initCallback(scanCallback);
        btAdapter.startLeScan(bleCallback);
    }

    @Override
    public void stopScan() {
        // Stopping needs the same callback instance that was given to startLeScan, which is why it
        // is kept until this point.
        btAdapter.stopLeScan(bleCallback);
        bleCallback = null;
    }

    private BluetoothAdapter.LeScanCallback initCallback(final Callback scanCallback) {
        return new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {
                scanCallback.onScanResult(bluetoothDevice, i, bytes);
            }
        };
    }
}
