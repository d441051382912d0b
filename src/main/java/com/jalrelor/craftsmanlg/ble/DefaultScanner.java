/*
 * Runs a Lollipop-and-later BLE scan in low-latency mode with no filters, forwarding every result
 * and failure to the shared BLEScanner.Callback. Each startScan creates a new wrapping
 * ScanCallback and keeps it, so that stopScan can pass the same instance back to the platform.
 */
package com.jalrelor.craftsmanlg.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.support.annotation.RequiresApi;

import java.util.List;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class DefaultScanner implements BLEScanner{

    private BluetoothLeScanner scanner;
    private ScanCallback bleCallback;

    public DefaultScanner() {
        scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
    }

    @Override
    public void startScan(final Callback scanCallback) {
        // A new wrapper is built on each start. stopScan must receive this same object, because
        // the platform identifies a running scan by its callback.
        bleCallback = initCallback(scanCallback);

        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();

        //no scan filters are applied
        scanner.startScan(null, settings, bleCallback);
    }

    @Override
    public void stopScan() {
        scanner.stopScan(bleCallback);
        bleCallback = null;
    }

    // region Private Classes & Helpers

    private ScanCallback initCallback(final Callback scanCallback) {
        return new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                scanCallback.onScanResult(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                // Batched results are forwarded one at a time, in list order, through the same
                // per-result callback.
                for (ScanResult r : results) {
                    scanCallback.onScanResult(r.getDevice(), r.getRssi(), r.getScanRecord().getBytes());
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                scanCallback.onScanError(errorCode);
            }
        };
    }
    //endregion
}
