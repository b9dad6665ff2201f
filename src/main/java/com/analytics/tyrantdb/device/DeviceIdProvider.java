/*
 * Reads the telephony device id only after checking READ_PHONE_STATE. It answers null instead of
 * throwing when the permission is missing, when there is no telephony service, or when the
 * platform still refuses access.
 */
package com.analytics.tyrantdb.device;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

/**
 * Reads the telephony device id, which needs READ_PHONE_STATE.
 */
public class DeviceIdProvider {
    /**
     * Returns null without the permission, without a telephony service, or on a SecurityException.
     */
    public static DeviceIdInfo get(Context context) {
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return null;
        }
        // The permission check can pass while getDeviceId still throws SecurityException, so that
        // case is caught here.
        try {
            return new DeviceIdInfo(telephonyManager.getDeviceId());
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * Holds the id, which may itself be null if the device reports none.
     */
    public static class DeviceIdInfo {
        private final String id;

        DeviceIdInfo(String id) {
            this.id = id;
        }

        public String getId() {
            return this.id;
        }
    }
}
