// Stand-in for the cloud push factory (com.alibaba.sdk.android.push.noonesdk): gives a CloudPushService whose device id is a UUID kept in SharedPreferences.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.sdk.android.push.CloudPushService;

import java.util.UUID;

public final class PushServiceFactory {

    private static final String PREFS = "cloud_push_stand_in";
    private static final String KEY_DEVICE_ID = "device_id";
    private static String deviceId;

    private static final CloudPushService SERVICE = new CloudPushService() {
        @Override
        public String getDeviceId() {
            synchronized (PushServiceFactory.class) {
                if (deviceId == null) {
                    deviceId = loadOrCreateDeviceId();
                }
                return deviceId;
            }
        }
    };

    private PushServiceFactory() {
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }

    /** Kept in SharedPreferences when the application context can be had; otherwise held in memory only. */
    private static String loadOrCreateDeviceId() {
        Context context = currentApplication();
        if (context == null) {
            return UUID.randomUUID().toString().replace("-", "");
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_DEVICE_ID, id).apply();
        }
        return id;
    }

    /** The app calls getCloudPushService() without a Context, so the running Application is looked up. */
    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
