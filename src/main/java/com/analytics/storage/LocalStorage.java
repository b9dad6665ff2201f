package com.analytics.storage;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * String key-value store kept as one JSON object in a file named after the store, on the shared
 * external storage, so that its values outlive the app's own data. Instances with the same name
 * share the file.
 */
public class LocalStorage {
    private final File file;

    public LocalStorage(String name, Context context) {
        this.file = new File(Environment.getExternalStorageDirectory(), name);
    }

    /**
     * Returns null for a missing key or a file that cannot be read.
     */
    public String get(String key) {
        JSONObject values = read();
        return values == null ? null : values.optString(key, null);
    }

    /**
     * Reads the file afresh so that keys written by another instance are kept; a failed write is
     * logged. Puts are serialized across instances, which may share the file.
     */
    public void put(String key, String value) {
        // Locks on the class rather than the instance because any two instances with the same name
        // write one file. Reads take no lock.
        synchronized (LocalStorage.class) {
            write(key, value);
        }
    }

    private void write(String key, String value) {
        // An unreadable or corrupt file counts as empty, so this put rewrites the file with only
        // this key.
        JSONObject values = read();
        if (values == null) {
            values = new JSONObject();
        }
        FileOutputStream outputStream = null;
        try {
            values.put(key, value);
            // Opening truncates the file, so every put rewrites the whole object.
            outputStream = new FileOutputStream(this.file);
            outputStream.write(values.toString().getBytes("UTF-8"));
        } catch (IOException | JSONException e) {
            Log.d("LocalStorage", "Write " + this.file + " failed. Message: " + e.getMessage());
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private JSONObject read() {
        // A path that is not a regular file, such as a directory, gives null, as an unreadable
        // file does.
        if (!this.file.isFile()) {
            return null;
        }
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(this.file);
            // The buffer is sized from the length at open. If the file shrinks, the loop ends
            // early at end of stream.
            byte[] data = new byte[(int) this.file.length()];
            int length = 0;
            // read may return fewer bytes than asked for, so loop until the buffer is full or the
            // stream ends.
            while (length < data.length) {
                int count = inputStream.read(data, length, data.length - length);
                if (count < 0) {
                    break;
                }
                length += count;
            }
            return new JSONObject(new String(data, 0, length, "UTF-8"));
        } catch (IOException | JSONException e) {
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
