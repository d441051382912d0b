/*
 * Pulls the account's devices from the server and stores them in the local Realm database.
 * syncDevices logs in, puts the returned access token on the same ApiClient, then fetches the
 * device list, so the two calls must run in that order. Each device response is copied into a new
 * Device, with its maintenance checkpoints and users, and written in its own transaction. The
 * instance methods keep the Device passed to the constructor but do no work with it.
 */
package com.jalrelor.craftsmanlg.util;

import com.jalrelor.craftsmanlg.api.ApiClient;
import com.jalrelor.craftsmanlg.model.AccessTokenResponse;
import com.jalrelor.craftsmanlg.model.DeviceResponse;
import com.jalrelor.craftsmanlg.realm.Device;
import com.jalrelor.craftsmanlg.realm.DeviceMaintenanceCheckpoint;
import com.jalrelor.craftsmanlg.realm.User;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HourTracker
{
    private Device device;

    public HourTracker(Device device)
    {
        this.device = device;
    }

    public void sync()
    {

    }

    /**
     * Returns at once, since the work happens in nested asynchronous callbacks. Nothing is written
     * unless both the login and the device request come back with a body.
     */
    public static void syncDevices()
    {
        final ApiClient apiClient = new ApiClient();
        apiClient.loginUser("user@mail.example", "PASSWORD_PLACEHOLDER", new Callback<AccessTokenResponse>()
        {

            @Override
            public void onResponse(Call<AccessTokenResponse> call, Response<AccessTokenResponse> response)
            {
                // The token must be set on this client before getDevices is called, because that
                // request goes out on the same ApiClient. A rejected login has no body.
                if(response.body() == null) return;
                apiClient.setAccessToken(response.body().getAccessToken());
                // Reached only after setAccessToken, so this request carries the token from the
                // login response.
                apiClient.getDevices(new Callback<List<DeviceResponse>>()
                {
                    @Override
                    public void onResponse(Call<List<DeviceResponse>> call, Response<List<DeviceResponse>> response)
                    {
                        // Realm instances are thread-confined, so this one is used only within
                        // this callback. An error status has no body.
                        if(response.body() == null) return;
                        // The one Realm instance is opened per device-list response, shared by
                        // every device in the loop and closed after the last one.
                        Realm realm = Realm.getDefaultInstance();
                        for(DeviceResponse deviceResponse : response.body())
                        {
                            // Each Device is built as a new object rather than loaded, so every
                            // field listed here is overwritten on save.
                            Device device = new Device();
                            device.setId(deviceResponse.id);
                            device.setMacAddress(deviceResponse.macAddress);
                            device.setSerialNumber(deviceResponse.serialNumber);
                            device.setModelNumber(deviceResponse.modelNumber);
                            device.setInitialRunHours(deviceResponse.initialRunHours);
                            device.setTotalRunHours(deviceResponse.totalRunHours);
                            // A fresh list means the stored checkpoints are replaced by the
                            // server's list instead of added to.
                            device.setDeviceMaintenanceCheckpoints(new RealmList<DeviceMaintenanceCheckpoint>());
                            for(com.jalrelor.craftsmanlg.model.DeviceMaintenanceCheckpointResponse checkpoint : deviceResponse.deviceMaintenanceCheckpoints)
                            {
                                DeviceMaintenanceCheckpoint m = new DeviceMaintenanceCheckpoint();
                                m.setId(checkpoint.getId());
                                m.setName(checkpoint.getName());
                                m.setStatus(checkpoint.getStatus());
                                m.setInitialRunHours(checkpoint.getInitialRunHours());
                                m.setTriggerRunHours(checkpoint.getTriggerRunHours());
                                m.setRemainingHours(checkpoint.getRemainingHours());
                                m.setTotalHours(checkpoint.getTotalHours());
                                m.setGrouped(checkpoint.isGrouped());
                                m.setRemainingBatteryCharge(checkpoint.getRemainingBatteryCharge());
                                m.setTotalBatteryCharge(checkpoint.getTotalBatteryCharge());
                                device.getDeviceMaintenanceCheckpoints().add(m);
                            }
                            // Users are rebuilt the same way, so a user no longer on the device in
                            // the response is dropped from it locally.
                            RealmList<User> realmusers = new RealmList<>();
                            for(com.jalrelor.craftsmanlg.model.User user : deviceResponse.users)
                            {
                                User realmuser = new User();
                                realmuser.setId(user.getId());
                                // Only the first name from the response goes into the Realm user's
                                // name.
                                realmuser.setName(user.getfName());
                                realmuser.setEmail(user.getEmail());
                                realmusers.add(realmuser);
                            }
                            device.setUsers(realmusers);
                            // One transaction per device, so if a later device fails, the devices
                            // committed before it stay saved.
                            realm.beginTransaction();
                            // copyToRealmOrUpdate updates an existing object with the same primary
                            // key instead of adding a second copy.
                            realm.copyToRealmOrUpdate(device);
                            realm.commitTransaction();
                        }
                        realm.close();
                    }


                    // A failed device request is dropped, and the local data stays as it was.
                    @Override
                    public void onFailure(Call<List<DeviceResponse>> call, Throwable t)
                    {
                    }
                });
            }

            // A failed login is dropped too, so getDevices is never called.
            @Override
            public void onFailure(Call<AccessTokenResponse> call, Throwable t)
            {
            }
        });
    }
}
