package com.common.id;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The install uuid: a random UUID made on the first call and kept in the app's private storage.
 */
public class UuidProvider {
    private static final String KEY = "__install_uuid__";

    /**
     * Synchronized so that two first calls in one process cannot each make and store a different
     * uuid.
     */
    public static synchronized String get(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("__common_id__", Context.MODE_PRIVATE);
        String uuid = preferences.getString(KEY, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // commit writes before returning, so the uuid is stored by the time it is handed out.
            preferences.edit().putString(KEY, uuid).commit();
        }
        return uuid;
    }
}
