/*
 * Hides both platform BLE scan APIs behind one start/stop pair that reports to one Callback.
 */
package com.jalrelor.craftsmanlg.ble;

import android.bluetooth.BluetoothDevice;

interface BLEScanner {
    void startScan(Callback scanCallback);
    void stopScan();

    interface Callback {
        void onScanResult(BluetoothDevice device, int rssi, final byte[] scanRecord);
        void onScanError(int errorCode);
    }

}
