/*
 * Turns BLE advertisements into a stream of ScanUpdate values for observers. When it becomes
 * active, it checks Bluetooth, location permission and location services in that order. It then
 * either publishes the first failing check as a ScanError or starts a scan through a scanner
 * chosen by platform version. For devices whose trimmed name is on a fixed list, the last four
 * bytes of each manufacturer-specific advertising structure are decoded into a header and a BCD
 * number and published as a battery voltage or a device hours update. Going inactive stops the
 * scan and clears both the value and the set of seen names.
 */
package com.jalrelor.craftsmanlg.ble;

import android.Manifest;
import android.annotation.SuppressLint;
import android.arch.lifecycle.LiveData;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import com.neovisionaries.bluetooth.ble.advertising.ADManufacturerSpecific;
import com.neovisionaries.bluetooth.ble.advertising.ADPayloadParser;
import com.neovisionaries.bluetooth.ble.advertising.ADStructure;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

/**
 * Scan callbacks publish with postValue because they may arrive off the main thread, while
 * onActive and onInactive run on the main thread and use setValue.
 */
public class BLELiveData extends LiveData<BLELiveData.ScanUpdate> {


    /**
     * The application context is kept instead of the caller's context, so an Activity passed in is
     * not retained.
     */
    private final Context appCtx;
    private final LocationManager locationMgr;
    /**
     * Chosen once in the constructor: LegacyScanner below Lollipop, DefaultScanner from Lollipop
     * on. Both report through the same callback returned by getScanCallback.
     */
    private BLEScanner scanner;

    /**
     * Matched exactly and case-sensitively against the trimmed advertised name; devices with other
     * names are logged but never decoded.
     */
    private final List<String> SUPPORTED_DEVICES = Arrays.asList("Smart Hour Meter", "Smart HM",
    "Smart Hourmeter", "Smart Lawn Plug");

    /**
     * Names seen in this session, used only so each distinct name is logged once. It is cleared on
     * inactive, so the next session logs them again.
     */
    private final Set<String> scannedDeviceNames = new HashSet<>();

    public BLELiveData(Context ctx){
        appCtx = ctx.getApplicationContext();
        locationMgr = (LocationManager) appCtx.getSystemService(Context.LOCATION_SERVICE);
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP)
            scanner = new LegacyScanner();
        else
            scanner = new DefaultScanner();
    }

    @Override
    @SuppressLint("MissingPermission")
    protected void onActive() {
        Timber.d("LiveData Observer is ACTIVE");
        // The checks short-circuit, so only the first failing condition is published. None of them
        // is checked again until the LiveData next becomes active.
        if (!isBluetoothEnabled()) {
            setValue(new ScanError(ScanUpdate.Result.ERROR_BLUETOOTH_NOT_ENABLED));
        } else if (!hasLocationPermissions()) {
            setValue(new ScanError(ScanUpdate.Result.ERROR_NO_LOCATION_PERMISSIONS));
        } else if (!isLocationEnabled()) {
            setValue(new ScanError(ScanUpdate.Result.ERROR_LOCATION_NOT_ENABLED));
        } else {
            scanner.startScan(getScanCallback());
        }
    }

    @Override
    protected void onInactive(){
        Timber.d("LiveData Observer is INACTIVE");
        scanner.stopScan();
        setValue(null); //we don't need this data anymore
        scannedDeviceNames.clear();
    }

    public boolean hasLocationPermissions() {
        // Below Marshmallow, permissions are granted at install time, so true is returned without
        // checking. From Marshmallow on, both coarse and fine location must be granted.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            return (appCtx.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    appCtx.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        } else{
            return true;
        }
    }

    public boolean isLocationEnabled(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                int locationMode = Settings.Secure.getInt(appCtx.getContentResolver(), Settings.Secure.LOCATION_MODE);
                /*
                LOCATION_MODE_OFF means location services are completely disabled. From KitKat on, the
                LOCATION_MODE is a combination of GPS and NETWORK disabling/enabling.
                 */
                Timber.d("LocationMode=%d", locationMode);
                // Any mode other than LOCATION_MODE_OFF counts as enabled.
                return (locationMode != Settings.Secure.LOCATION_MODE_OFF);
            } catch (Settings.SettingNotFoundException e) {
                // A missing setting falls through to the provider check below instead of reporting
                // location as off.
                Timber.i("Could not use LOCATION_MODE check. Falling back to legacy method.%s", e.getMessage());
            }
        }
        //legacy check: location is enabled if either provider is enabled
        boolean networkEnabled = locationMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsEnabled = locationMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
        Timber.d("networkEnabled=%s, gpsEnabled=%s", networkEnabled, gpsEnabled);
        return (networkEnabled || gpsEnabled);
    }

    public boolean isBluetoothEnabled(){
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        // A device without Bluetooth hardware has no default adapter, so a null adapter is treated
        // the same as Bluetooth being disabled.
        return btAdapter != null && btAdapter.isEnabled();
    }


    private BLEScanner.Callback getScanCallback(){
        return new BLEScanner.Callback() {

            @Override
            public void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
                // Devices that advertise no name are skipped before any parsing.
                if(device.getName()!=null){
                    //strip leading and trailing whitespace from the name
                    final String name = device.getName().trim();

                    //add the raw name of the device to the list of discovered devices
                    if(scannedDeviceNames.add(name)){
                        Timber.i("Scan detected device %s", name);
                    }
                    //filter out unsupported devices
                    if(SUPPORTED_DEVICES.contains(name)) {
                        Timber.d("ScanResult: Device=%s", name);
                        //find any/all manufacturer specific structures
                        List<ADStructure> structures = ADPayloadParser.getInstance().parse(scanRecord);
                        for (ADStructure structure : structures) {
                            if (structure instanceof ADManufacturerSpecific) {

                                final int length = structure.getData().length;
                                // A short manufacturer structure is skipped; later structures
                                // in the same record are still read.
                                if (4 > length) {
                                    Timber.d("Received incomplete structure, total size=%d",
                                            length);
                                    continue;
                                }
                                // Only the last four bytes are read, whatever the structure
                                // length. The masks strip the sign extension Java applies to
                                // bytes, and the low nibble of the first byte is unused. For
                                // example, last bytes 0xC1 0x23 0x45 0x67 give header 0xC and
                                // payload 2000+300+40+5 + (60+7)/100 = 2345.67, which is published
                                // as device hours.
                                byte[] data = Arrays.copyOfRange(
                                        structure.getData(),
                                        length - 4,    //copy the last 4 bytes from the structure
                                        length
                                );

                                //header is the high nibble of the first byte
                                final int header = (0xf0 & data[0]) >> 4;

                                //payload is BCD: four integer digits followed by two decimal digits
                                final double payload =   ((0xf0 & data[1]) >> 4) * 1000
                                        + (0x0f & data[1])        * 100
                                        + ((0xf0 & data[2]) >> 4) * 10
                                        + (0x0f & data[2])        * 1
                                        + (((0xf0 & data[3]) >> 4) * 10
                                        + (0x0f & data[3]) * 1) / 100.0;

                                //publish this single ADStructure before continuing to search for more structures
                                if(0xb == header){
                                    // postValue keeps only the latest pending value. If one record
                                    // holds several structures, or results arrive faster than the
                                    // main thread handles them, observers may see only the last
                                    // one.
                                    postValue(new BatteryVoltageScanUpdate(ScanUpdate.Result.SUCCESS, device, payload));
                                }
                                else if(0xc == header) {
                                    postValue(new DeviceHoursScanUpdate(ScanUpdate.Result.SUCCESS, device, payload));
                                }
                                else {
                                    Timber.i("Ignoring device payload with unknown header %d", header);
                                }
                            }
                        } // end For
                    } // end if supported device
                } // end null name check
            }

            @Override
            public void onScanError(int errorCode) {
                Timber.w("Scan returned error [%d]", errorCode);
                // Every platform failure code becomes ERROR_SCAN_ERROR, and the code itself only
                // reaches the log. The scan is neither stopped nor retried here.
                postValue(new ScanError(ScanUpdate.Result.ERROR_SCAN_ERROR));
            }
        };
    }

    //region Class Objects

    public static class DeviceHoursScanUpdate extends ScanUpdate {
        public DeviceHoursScanUpdate(Result s, BluetoothDevice d, double v) {
            super(s, d, v);
        }
    }

    public static class BatteryVoltageScanUpdate extends ScanUpdate {
        public BatteryVoltageScanUpdate(Result s, BluetoothDevice d, double v) {
            super(s, d, v);
        }
    }

    public static class ScanError extends ScanUpdate {
        public ScanError(Result r) {
            // Carries no device, and its value of 0 means nothing, so observers must read result
            // before device or value.
            super(r, null, 0);
        }
    }

    /**
     * Base of all updates. value is a battery voltage or a run-hours figure depending on the
     * subclass, and device is the advertiser for SUCCESS results. A null value is also set on
     * inactive, so observers must handle null.
     */
    public static abstract class ScanUpdate {
        public final Result result;
        public final double value;
        public final BluetoothDevice device;

        public enum Result{
            SUCCESS,
            ERROR_NO_LOCATION_PERMISSIONS,
            ERROR_LOCATION_NOT_ENABLED,
            ERROR_BLUETOOTH_NOT_ENABLED,
            ERROR_SCAN_ERROR
        }

        public ScanUpdate(Result result, BluetoothDevice device, double value) {
            this.result = result;
            this.device = device;
            this.value = value;
        }
    }

    //endregion
}
