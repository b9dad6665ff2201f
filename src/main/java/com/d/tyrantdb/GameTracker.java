/*
 * Collects game analytics on Android. Public static methods check caller input on the caller's
 * thread, pack it into JSONObject payloads and queue each payload on a single-threaded executor.
 * There, private report methods add cached device fields and pass the payload to two
 * TyrantDbTracker instances: mobileTracker, keyed by device, and userTracker, keyed by game user.
 * init must run first, because every public method except onRequestPermissionsResult treats a null
 * executor as "not initialised". The setup task that init queues first gathers the device data, so
 * it runs before any later queued work. Activity start and stop calls drive a timer thread that
 * reports play time, and optional ad and attribution classes are found by name and called through
 * reflection.
 */
package com.d.tyrantdb;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import com.common.id.IdHasher;
import com.common.id.UuidProvider;
import com.analytics.storage.LocalStorage;
import com.analytics.tyrantdb.device.DeviceIdProvider;

/**
 * All state is static, so one process holds a single tracker configuration, one device identity
 * and at most one logged-in user at a time.
 */
public class GameTracker {

    /**
     * The host activity must forward its permission result here. When the request code matches the
     * one setup used, this releases the permit that setup is blocked on, so setup continues before
     * its timeout. The grant results themselves are not read: setup carries on whether or not the
     * permission was granted. Calls with any other request code, or made while permissionSemaphore
     * is still null, do nothing.
     */
    public static synchronized void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            if (GameTracker.permissionSemaphore != null) {
                GameTracker.permissionSemaphore.release();
            }
        }
    }

    /**
     * Calls made before init are silently ignored, without the log message the event methods
     * write. Queuing startSession behind setup means activeActivities and sessionStart already
     * exist when it runs.
     */
    public static synchronized void onActivityStart(final Activity activity) {
        if (GameTracker.executor == null) {
            return;
        }

        if (activity != null) {
            GameTracker.executor.execute(new Runnable() {
                public void run() {
                    GameTracker.startSession(activity);
                }
            });
        }
    }

    /**
     * Configures the tracker once and returns at once. Device data collection runs later on the
     * executor thread, but the reflective ad and attribution calls below run on the caller's
     * thread, inside this synchronized method.
     */
    public static synchronized void init(
            Activity activity,
            String appId,
            String channel,
            String gameVersion,
            boolean requestPermission) {
        // An appId longer than 256 characters is rejected outright. An over-long channel or
        // gameVersion, by contrast, is only dropped.
        if (appId == null || appId.length() == 0 || appId.length() > 256) {
            GameTracker.log("appId is illegal, TyrantdbGameTracker will not work.");
            return;
        } else if (activity == null) {
            GameTracker.log("activity is illegal, TyrantdbGameTracker will not work.");
            return;
        } else if (GameTracker.executor != null) {
            GameTracker.log("duplicately call init, will have no effect.");
            return;
        }

        // The application context is cached instead of the activity, because it outlives the
        // activity and is shared with code that runs on other threads.
        GameTracker.appContext = activity.getApplicationContext();
        GameTracker.appId = appId;

        // A channel that fails the length check stays null, and setup and reportLogin then leave
        // the "channel" key out of their payloads.
        if (channel != null && channel.length() != 0 && channel.length() <= 256) {
            GameTracker.channel = channel;
        }

        // A null gameVersion tells setup to fall back to the package versionName, or to "unknown"
        // if that is missing too.
        if (gameVersion != null && gameVersion.length() != 0 && gameVersion.length() <= 256) {
            GameTracker.gameVersion = gameVersion;
        }

        GameTracker.requestPermission = requestPermission;

        // One core thread, one maximum thread and an unbounded FIFO queue make queued tasks run
        // one at a time in submission order. So every private report method reads and writes the
        // shared static state from this single worker thread.
        GameTracker.executor =
                new ThreadPoolExecutor(
                        1,
                        1,
                        0,
                        TimeUnit.SECONDS,
                        new LinkedBlockingQueue<Runnable>());

        // setup is queued before anything else can be submitted, so every later task sees the
        // storage, the trackers and the device fields it fills in. setup may block here for up to
        // requestPermissionTimeout seconds while it waits for a permission answer, and all later
        // tasks wait behind it.
        GameTracker.executor.execute(new Runnable() {
            @Override
            public void run() {
                GameTracker.setup(activity);
            }
        });

        // The config class is optional. If it is absent, configClass stays null and every ad
        // identifier below stays null, so no reflective ad call is made.
        try {
            GameTracker.configClass = Class.forName("com.xindong.tyrantdb.TyrantdbGameTrackerConfig");
        } catch (ClassNotFoundException e) {
        } catch (LinkageError e) {
        }

        String inmobiID = null;
        String activateConversionID = null;
        String activateLabel = null;
        String secondLoginConversionID = null;
        String secondLoginLabel = null;
        String unity3dAdsGameId = null;

        // Each group of fields is read in its own try block, so a missing field only affects its
        // own group. Within a pair, a missing label leaves the conversion ID set but the label
        // null, and the report guards later require both values.
        if (GameTracker.configClass != null) {
            try {
                Field field = GameTracker.configClass.getField("inmobiID");
                inmobiID = (String) field.get(null);
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (ClassCastException e) {
            } catch (NoSuchFieldException e) {
            }

            try {
                Field field = GameTracker.configClass.getField("activateConversionID");
                activateConversionID = (String) field.get(null);

                field = GameTracker.configClass.getField("activateLabel");
                activateLabel = (String) field.get(null);
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (ClassCastException e) {
            } catch (NoSuchFieldException e) {
            }

            try {
                Field field = GameTracker.configClass.getField("secondLoginConversionID");
                secondLoginConversionID = (String) field.get(null);

                field = GameTracker.configClass.getField("secondLoginLabel");
                secondLoginLabel = (String) field.get(null);
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (ClassCastException e) {
            } catch (NoSuchFieldException e) {
            }

            try {
                Field field = GameTracker.configClass.getField("unity3dAdsGameId");
                unity3dAdsGameId = (String) field.get(null);
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (ClassCastException e) {
            } catch (NoSuchFieldException e) {
            }
        }

        // inMobiClass is recorded whenever the class loads, but the log-level and initialize calls
        // happen only when an inmobiID was configured. A NoSuchFieldException for the DEBUG
        // constant skips the initialize call.
        try {
            GameTracker.inMobiClass = Class.forName("com.inmobi.commons.InMobi");
            if (inmobiID != null) {
                Class<?> logLevelClass = Class.forName("com.inmobi.commons.InMobi$LOG_LEVEL");
                Field field = logLevelClass.getDeclaredField("DEBUG");
                GameTracker.inMobiClass
                        .getMethod("setLogLevel", new Class[] { logLevelClass })
                        .invoke(null, new Object[] { field.get(null)} );
                GameTracker.inMobiClass
                        .getMethod("initialize", new Class[] { Context.class, String.class })
                        .invoke(null, new Object[] { GameTracker.appContext, inmobiID } );
            }
        } catch (ClassNotFoundException e) {
        } catch (LinkageError e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e){
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        // The first-open bookkeeping sits in the same try block as the class lookup. If the
        // adWordsClass class cannot be loaded, ClassNotFoundException skips the first-open time
        // entirely and nothing is stored.
        try {
            GameTracker.adWordsClass = Class.forName("com.google.ads.conversiontracking.AdWordsConversionReporter");
            if (activateConversionID != null && activateLabel != null) {
                GameTracker.adWordsClass
                        .getMethod("reportWithConversionId",
                                new Class[] {
                                        Context.class,
                                        String.class,
                                        String.class,
                                        String.class,
                                        boolean.class })
                        .invoke(null, new Object[] {
                                GameTracker.appContext,
                                activateConversionID,
                                activateLabel,
                                "0",
                                true });
            }

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(GameTracker.appContext);
            // Zero means no first-open time has been stored yet. On that first run the current
            // time is written and no second-login conversion is reported.
            long firstOpenTime = sharedPreferences.getLong("__TyrantdbGameTracker_FirstOpenTime__", 0);
            if (firstOpenTime > 0) {
                // A later init on the same UTC+8 calendar day as the first open counts as a second
                // login. For example, a first open at 09:00 and a restart at 20:00 on that day
                // both fall on the same day, so daysBetween returns 0 and the conversion is
                // reported. A restart on the next day is not reported.
                if (GameTracker.daysBetween(firstOpenTime, new Date().getTime()) == 0) {
                    if (secondLoginConversionID != null && secondLoginLabel != null) {
                        GameTracker.adWordsClass
                                .getMethod("reportWithConversionId",
                                        new Class[] {
                                                Context.class,
                                                String.class,
                                                String.class,
                                                String.class,
                                                boolean.class })
                                .invoke(null, new Object[] {
                                        GameTracker.appContext,
                                        secondLoginConversionID,
                                        secondLoginLabel,
                                        "0",
                                        true });
                    }
                }
            } else {
                sharedPreferences.edit().putLong("__TyrantdbGameTracker_FirstOpenTime__", new Date().getTime())
                        .commit();
            }
        } catch (ClassNotFoundException e) {
        } catch (LinkageError e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
        }

        try {
            // The track call runs only when the config supplied a game id. If the class cannot be
            // found, the exception leaves unityAdsClass null.
            GameTracker.unityAdsClass = Class.forName("com.unity3d.ads.installtracking.UnityAdsInstallTracking");
            if (GameTracker.unityAdsClass != null && unity3dAdsGameId != null) {
                GameTracker.unityAdsClass
                        .getMethod("track", new Class[] { Activity.class, String.class })
                        .invoke(null, new Object[] { activity, unity3dAdsGameId });
            }
        } catch (ClassNotFoundException e) {
        } catch (LinkageError e) {
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
        }

        try {
            GameTracker.adWordsRemarketingClass = Class.forName("com.google.ads.conversiontracking.AdWordsRemarketingReporter");
        } catch (ClassNotFoundException e) {
        } catch (LinkageError e) {
        }

        // inMobiAnalyticsClass is kept for setUser, which reports a custom goal through it on
        // every call while the class is present.
        try {
            GameTracker.inMobiAnalyticsClass = Class.forName("com.inmobi.analytics.InMobiAnalytics");
        } catch (ClassNotFoundException e) {
        } catch (LinkageError e) {
        }
    }

    /**
     * Zero is an accepted level. Only negative values are rejected.
     */
    public static synchronized void setLevel(int level) {
        if (GameTracker.executor == null) {
            GameTracker.log("please call init first.");
            return;
        }

        if (level < 0) {
            GameTracker.log("level is illegal.");
            return;
        }

        // The payload holds only the level. reportLevel adds the version and identity fields and
        // works out cost_time on the worker thread.
        final JSONObject object = new JSONObject();

        try {
            object.put("level", level);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        GameTracker.executor.execute(new Runnable() {
            @Override
            public void run() {
                GameTracker.reportLevel(object);
            }
        });
    }

    /**
     * Reports a completed charge in one step, without the pending-order bookkeeping. orderId is
     * not checked here. org.json's put with a null value removes the key, and reportCharge then
     * finds no order_id and writes "undefined".
     */
    public static synchronized void payOrder(
            String orderId,
            String product,
            long amount,
            String currencyType,
            long virtualCurrencyAmount,
            String payment) {
        if (GameTracker.executor == null) {
            GameTracker.log("please call init first.");
            return;
        }

        // amount must be strictly positive, while virtualCurrencyAmount may be zero. For example,
        // amount 600 with virtualCurrencyAmount 0 passes, and amount 0 is rejected.
        if (amount <= 0 || virtualCurrencyAmount < 0) {
            GameTracker.log("amount or virtualCurrencyAmount is illegal.");
            return;
        }

        final JSONObject object = new JSONObject();

        try {
            object.put("order_id", orderId);

            if (product != null && product.length() != 0 && product.length() <= 256) {
                object.put("product", product);
            }

            object.put("amount", amount);

            if (currencyType != null && currencyType.length() != 0 && currencyType.length() <= 256) {
                object.put("currency_type", currencyType);
            }

            object.put("virtual_currency_amount", virtualCurrencyAmount);

            if (payment != null && payment.length() != 0 && payment.length() <= 256) {
                object.put("payment", payment);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        GameTracker.executor.execute(new Runnable() {
            @Override
            public void run() {
                GameTracker.reportCharge(object);
            }
        });
    }

    /**
     * Identifies the game user. This must happen before setLevel, setServer and the order methods,
     * because their workers log "please call setUser first" and drop the event while userTracker
     * is null.
     */
    public static synchronized void setUser(
            String userId,
            UserType userType,
            Gender gender,
            int age,
            String userName) {
        if (GameTracker.executor == null) {
            GameTracker.log("please call init first.");
            return;
        }

        if (userId == null || userId.length() == 0 || userId.length() > 256) {
            GameTracker.log("userId is illegal.");
            return;
        }

        // An age of zero is accepted. The enum values, not their names, are sent as user_type and
        // user_sex.
        if (age < 0 || userType == null || gender == null) {
            GameTracker.log("userAge or userType or userSex is illegal");
            return;
        }

        final JSONObject object = new JSONObject();

        try {
            object.put("user_id", userId);
            object.put("user_type", userType.getValue());
            object.put("user_sex", gender.getValue());
            object.put("user_age", age);

            if (userName != null && userName.length() != 0 && userName.length() <= 256) {
                object.put("user_name", userName);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The login report is queued before the conversion calls below. Those calls run right away
        // on the caller's thread, so they may finish before the worker has processed the login.
        GameTracker.executor.execute(new Runnable() {
            @Override
            public void run() {
                GameTracker.reportLogin(object);
            }
        });

        // The config fields are read again on every setUser call, so each call with both values
        // configured sends another conversion report.
        String userConversionID = null;
        String userLabel = null;

        if (GameTracker.configClass != null) {
            try {
                Field field = GameTracker.configClass.getField("userConversionID");
                userConversionID = (String) field.get(null);

                field = GameTracker.configClass.getField("userLabel");
                userLabel = (String) field.get(null);
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (ClassCastException e) {
            } catch (NoSuchFieldException e) {
            }
        }

        // adWordsClass is null when init could not load it, and that skips the report. Unlike in
        // init, no ClassNotFoundException can occur here, because the class object is already
        // held.
        try {
            if (GameTracker.adWordsClass != null && userConversionID != null && userLabel != null) {
                GameTracker.adWordsClass
                        .getMethod("reportWithConversionId",
                                new Class[]{
                                        Context.class,
                                        String.class,
                                        String.class,
                                        String.class,
                                        boolean.class})
                        .invoke(null, new Object[]{
                                GameTracker.appContext,
                                userConversionID,
                                userLabel,
                                "0",
                                true});
            }
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
        }

        // The "createUser" goal is sent on every setUser call while the class is present, whether
        // or not the user is new.
        try {
            if (GameTracker.inMobiAnalyticsClass != null) {
                GameTracker.inMobiAnalyticsClass
                        .getMethod("reportCustomGoal", new Class[]{String.class})
                        .invoke(null, new Object[]{"createUser"});
            }
        } catch (IllegalArgumentException e) {
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
        }
    }

    /**
     * Only the server name is validated here. reportServer adds the common fields on the worker
     * thread.
     */
    public static synchronized void setServer(String server) {
        if (GameTracker.executor == null) {
            GameTracker.log("please call init first.");
            return;
        }

        if (server == null || server.length() == 0 || server.length() > 256) {
            GameTracker.log("server is illegal.");
            return;
        }

        final JSONObject object = new JSONObject();

        try {
            object.put("server", server);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        GameTracker.executor.execute(new Runnable() {
            @Override
            public void run() {
                GameTracker.reportServer(object);
            }
        });
    }

    /**
     * Mirrors onActivityStart: calls before init are ignored, and the stop is queued behind any
     * earlier start so the order of the two is kept.
     */
    public static synchronized void onActivityStop(final Activity activity) {
        if (GameTracker.executor == null) {
            return;
        }

        if (activity != null) {
            GameTracker.executor.execute(new Runnable() {
                public void run() {
                    GameTracker.stopSession(activity);
                }
            });
        }
    }

    /**
     * Records an order as pending without reporting it. The charge is sent only when finishOrder
     * runs for the same id. Unlike payOrder, this method requires a valid orderId, because that id
     * is the key of the pending map.
     */
    public static synchronized void startOrder(
            String orderId,
            String product,
            long amount,
            String currencyType,
            long virtualCurrencyAmount,
            String payment) {
        if (GameTracker.executor == null) {
            GameTracker.log("please call init first.");
            return;
        }

        if (orderId == null || orderId.length() == 0 || orderId.length() > 256) {
            GameTracker.log("orderId is illegal.");
            return;
        }

        if (amount <= 0 || virtualCurrencyAmount < 0) {
            GameTracker.log("amount or virtualCurrencyAmount is illegal.");
            return;
        }

        final JSONObject object = new JSONObject();

        try {
            object.put("order_id", orderId);

            if (product != null && product.length() != 0 && product.length() <= 256) {
                object.put("product", product);
            }

            object.put("amount", amount);

            if (currencyType != null && currencyType.length() != 0 && currencyType.length() <= 256) {
                object.put("currency_type", currencyType);
            }

            object.put("virtual_currency_amount", virtualCurrencyAmount);

            if (payment != null && payment.length() != 0 && payment.length() <= 256) {
                object.put("payment", payment);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        GameTracker.executor.execute(new Runnable() {
            @Override
            public void run() {
                GameTracker.addPendingOrder(object);
            }
        });
    }

    /**
     * Only the id is sent to the worker. The product, amount and other details come from the entry
     * that startOrder stored.
     */
    public static synchronized void finishOrder(String orderId) {
        if (GameTracker.executor == null) {
            GameTracker.log("please call init first.");
            return;
        }

        if (orderId == null || orderId.length() == 0 || orderId.length() > 256) {
            GameTracker.log("orderId is illegal.");
            return;
        }

        final JSONObject object = new JSONObject();

        try {
            object.put("order_id", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        GameTracker.executor.execute(new Runnable() {
            @Override
            public void run() {
                GameTracker.finishPendingOrder(object);
            }
        });
    }

    /**
     * The reason is put into the payload, but removePendingOrder reads only order_id, so the
     * reason is not reported.
     */
    public static synchronized void cancelOrder(String orderId, String reason) {
        if (GameTracker.executor == null) {
            GameTracker.log("please call init first.");
            return;
        }

        if (orderId == null || orderId.length() == 0 || orderId.length() > 256) {
            GameTracker.log("orderId is illegal.");
            return;
        }

        final JSONObject object = new JSONObject();

        try {
            object.put("order_id", orderId);

            if (reason != null && reason.length() != 0 && reason.length() <= 256) {
                object.put("reason", reason);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        GameTracker.executor.execute(new Runnable() {
            @Override
            public void run() {
                GameTracker.removePendingOrder(object);
            }
        });
    }

    /**
     * Runs once, as the first task on the worker thread. It optionally waits for a storage
     * permission, loads the set of users already seen, creates mobileTracker, caches the device
     * description fields and identifies the device.
     */
    private static void setup(Activity activity) {
        // The runtime permission request is made only when init asked for it and both the app's
        // target SDK and the running OS are at least API 23. getTargetSdkVersion returns 0 on
        // failure, which skips the request.
        if (GameTracker.requestPermission
                && GameTracker.getTargetSdkVersion(GameTracker.appContext) >= Build.VERSION_CODES.M
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (GameTracker.requestStoragePermission(activity)) {
                // Block until the permission callback releases the semaphore or the wait times out.
                GameTracker.permissionSemaphore = new Semaphore(1);

                try {
                    // This takes the single permit, so the tryAcquire that follows can succeed
                    // only after onRequestPermissionsResult releases it.
                    GameTracker.permissionSemaphore.acquire();
                } catch (InterruptedException e) {
                }

                try {
                    // Waits up to requestPermissionTimeout seconds, 60 as set. Either outcome
                    // continues setup. A timeout is only logged.
                    if (!GameTracker.permissionSemaphore.tryAcquire(GameTracker.requestPermissionTimeout, TimeUnit.SECONDS)) {
                        GameTracker.log("receive request permission callback timeout.");
                    }
                } catch (InterruptedException e) {
                }
            }
        }

        GameTracker.storage =
                new LocalStorage(
                        GameTracker.storeName,
                        GameTracker.appContext);
        // With appId "abc", trackerName becomes "game_analysis-abc". Both trackers are created
        // with this name, so separate appIds keep separate tracker names.
        GameTracker.trackerName = GameTracker.sdkName + "-" + GameTracker.appId;

        // Setting sessionStart while sessionEnd stays null makes the first startSession call
        // return early. The first session is therefore timed from setup, not from the first
        // activity start.
        GameTracker.sessionStart = new Date();
        GameTracker.activeActivities = new HashSet<String>();

        // The key includes the appId, so each appId keeps its own set of logged users in the
        // default preferences.
        GameTracker.loggedUsersKey = String.format("__TyrantdbGameTracker_%s_LoggedUsers__", GameTracker.appId);
        String loggedUsersSerialized =
                PreferenceManager
                        .getDefaultSharedPreferences(GameTracker.appContext)
                        .getString(GameTracker.loggedUsersKey, null);
        // The default preferences are read first. The LocalStorage copy is used only when the
        // preference entry is missing, and reportLogin writes both copies.
        if (loggedUsersSerialized == null) {
            loggedUsersSerialized = GameTracker.storage.get(GameTracker.loggedUsersKey);
        }
        // decodeLoggedUsers returns an empty set for a null or undecodable value, so loggedUsers
        // is never null after setup.
        GameTracker.loggedUsers = GameTracker.decodeLoggedUsers(loggedUsersSerialized);

        // mobileTracker is created here and never replaced. Every later task that calls it relies
        // on setup having run first.
        GameTracker.mobileTracker = new TyrantDbTracker();
        GameTracker.mobileTracker.init(
                GameTracker.appContext,
                GameTracker.trackerName,
                GameTracker.sdkTag,
                "game_mobile",
                false);

        DisplayMetrics display = GameTracker.appContext.getResources().getDisplayMetrics();
        GameTracker.screenWidth = display.widthPixels;
        GameTracker.screenHeight = display.heightPixels;

        // The longer side is always stored as the width. For example, a 1080×1920 portrait display
        // is reported as width 1920 and height 1080.
        if (GameTracker.screenHeight > GameTracker.screenWidth) {
            int tmp = GameTracker.screenHeight;
            GameTracker.screenHeight = GameTracker.screenWidth;
            GameTracker.screenWidth = tmp;
        }

        String model = Build.MODEL;
        String brand = Build.BRAND;

        // A brand or model counts as usable when it is non-null and 1 to 256 characters long. If
        // neither is usable, the name is "unknown". If only the brand is usable, it is brand + "
        // unknown". If both are usable, it is brand + " " + model. If only the model is usable,
        // the model is kept on its own.
        if ((model == null || model.length() == 0 || model.length() > 256)
                && (brand == null || brand.length() == 0 || brand.length() > 256)) {
            model = "unknown";
        } else if (model == null || model.length() == 0 || model.length() > 256) {
            model = brand + " unknown";
        } else if (brand != null && brand.length() != 0 && brand.length() <= 256) {
            model = brand + " " + model;
        }

        GameTracker.deviceName = model;

        GameTracker.systemVersion = Build.VERSION.RELEASE;

        // A usable release string gets an "Android " prefix, so release "10" becomes "Android 10".
        if (GameTracker.systemVersion == null
                || GameTracker.systemVersion.length() == 0
                || GameTracker.systemVersion.length() > 256) {
            GameTracker.systemVersion = "unknown";
        } else {
            GameTracker.systemVersion = "Android " + GameTracker.systemVersion;
        }

        TelephonyManager telephonyManager =
                (TelephonyManager) GameTracker.appContext.getSystemService(Context.TELEPHONY_SERVICE);
        // An empty or over-long operator name, or a missing TelephonyManager, is reported as
        // "unknown".
        if (telephonyManager != null) {
            GameTracker.provider = telephonyManager.getNetworkOperatorName();
            if (GameTracker.provider == null
                    || GameTracker.provider.length() == 0
                    || GameTracker.provider.length() > 256) {
                GameTracker.provider = "unknown";
            }
        } else {
            GameTracker.provider = "unknown";
        }

        GameTracker.androidId =
                Settings.Secure.getString(
                        GameTracker.appContext.getContentResolver(),
                        Settings.Secure.ANDROID_ID);

        // An ANDROID_ID that is empty or longer than 64 characters is dropped. A null value leaves
        // the device_id3 key out of every payload.
        if (GameTracker.androidId != null
                && (GameTracker.androidId.length() == 0
                ||  GameTracker.androidId.length() > 64)) {
            GameTracker.androidId = null;
        }

        DeviceIdProvider.DeviceIdInfo deviceIdInfo = DeviceIdProvider.get(GameTracker.appContext);
        if (deviceIdInfo != null) {
            GameTracker.deviceId = deviceIdInfo.getId();
            // The same 1 to 64 character rule applies to deviceId. It stays null, and the
            // device_id2 key is left out, when DeviceIdProvider returns null or an out-of-range
            // id.
            if (GameTracker.deviceId != null
                    && (GameTracker.deviceId.length() == 0
                    ||  GameTracker.deviceId.length() > 64)) {
                GameTracker.deviceId = null;
            }
        }

        GameTracker.installUuid = UuidProvider.get(GameTracker.appContext);
        // persistUuid is given the same value as installUuid, so both keys carry identical values
        // in every payload.
        GameTracker.persistUuid = GameTracker.installUuid;

        ConnectivityManager connectivityManager =
                (ConnectivityManager) GameTracker.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network code is "0" for Wi-Fi, the numeric TelephonyManager subtype for a known
        // mobile subtype, and "-1" for an unknown subtype or any other connection type.
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                int networkType = networkInfo.getType();
                if (networkType == ConnectivityManager.TYPE_WIFI) {
                    GameTracker.networkType = "0";
                } else if (networkType == ConnectivityManager.TYPE_MOBILE) {
                    int networkSubtype = networkInfo.getSubtype();
                    if (networkSubtype == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
                        GameTracker.networkType = "-1";
                    } else {
                        GameTracker.networkType = String.valueOf(networkSubtype);
                    }
                } else {
                    GameTracker.networkType = "-1";
                }
            }
        }
        // "-1" is the default when no active connected network was found or the service was
        // unavailable.
        if (GameTracker.networkType == null || GameTracker.networkType.length() == 0) {
            GameTracker.networkType = "-1";
        }

        // This runs only when init received no usable gameVersion. The package versionName is used
        // if it is 1 to 256 characters long, and "unknown" otherwise.
        if (GameTracker.gameVersion == null) {
            try {
                String packageName = GameTracker.appContext.getPackageName();
                PackageManager packageManager = GameTracker.appContext.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                if (packageInfo != null) {
                    GameTracker.gameVersion = packageInfo.versionName;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }

            if (GameTracker.gameVersion == null
                    || GameTracker.gameVersion.length() == 0
                    || GameTracker.gameVersion.length() > 256) {
                GameTracker.gameVersion = "unknown";
            }
        }

        JSONObject object = new JSONObject();

        try {
            object.put("identifyType", "mobile");
            object.put("device", "Android");
            if (GameTracker.channel != null) {
                object.put("channel", GameTracker.channel);
            }
            object.put("width", GameTracker.screenWidth);
            object.put("height", GameTracker.screenHeight);
            object.put("device_name", GameTracker.deviceName);
            object.put("system_version", GameTracker.systemVersion);
            object.put("provider", GameTracker.provider);
            object.put("network", GameTracker.networkType);
            object.put("ver", GameTracker.gameVersion);
            object.put("ga_ver", GameTracker.sdkVersion);
            if (GameTracker.deviceId != null) {
                object.put("device_id2", GameTracker.deviceId);
            }
            if (GameTracker.androidId != null) {
                object.put("device_id3", GameTracker.androidId);
            }
            object.put("install_uuid", GameTracker.installUuid);
            object.put("persist_uuid", GameTracker.persistUuid);

            // A tracker that already holds an identity sends the properties under it. Otherwise
            // the identity is derived by IdHasher from deviceId and androidId, either of which may
            // be null.
            if (GameTracker.mobileTracker.hasIdentify()) {
                GameTracker.mobileTracker.autoIdentify(object);
            } else {
                GameTracker.mobileTracker.identify(
                        IdHasher.hash(GameTracker.deviceId, GameTracker.androidId),
                        object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        GameTracker.log(
                String.format(
                        "Init success (%s), game version: %s, app id: %s, channel: %s",
                        GameTracker.sdkVersion,
                        GameTracker.gameVersion,
                        GameTracker.appId,
                        GameTracker.channel));
    }

    /**
     * Runs on the worker thread for each onActivityStart call. Only the transition from no visible
     * activity to one visible activity affects the session.
     */
    private static void startSession(Activity activity) {
        String name = activity.getClass().getName();

        // Every started activity is added to the set; only the first visible one starts or
        // resumes a session.
        if (GameTracker.activeActivities.add(name) && GameTracker.activeActivities.size() == 1) {
            Date time = new Date();
            // Interrupting a pending timer ends its sleep with InterruptedException, so a stop
            // followed by a start within onlineInterval reports no play time.
            if (GameTracker.sessionTimer != null) {
                GameTracker.sessionTimer.interrupt();
                GameTracker.sessionTimer = null;
            }

            // There are three cases. With no start time, a session begins now. With no end time,
            // the session from setup is still open and is kept. With an end time, a new session
            // begins only if the app was in the background longer than onlineInterval; otherwise
            // the old start is kept.
            if (GameTracker.sessionStart == null) {
                GameTracker.sessionStart = time;
            } else if (GameTracker.sessionEnd == null) {
                return;
            } else if (System.currentTimeMillis() - GameTracker.sessionEnd.getTime() > GameTracker.onlineInterval * 1000) {
                GameTracker.log("Start with a new session.");
                GameTracker.sessionStart = time;
            }

            GameTracker.sessionEnd = null;
        }
    }

    /**
     * Runs on the worker thread for each onActivityStop call. When the last tracked activity
     * stops, it records the end time and starts a timer thread that reports play time if the app
     * stays in the background.
     */
    private static void stopSession(Activity activity) {
        String name = activity.getClass().getName();
        // Removing a class name that was never added does nothing. Because the set holds class
        // names, two live instances of one activity class count as one entry.
        GameTracker.activeActivities.remove(name);

        if (GameTracker.activeActivities.size() == 0) {
            GameTracker.log("all activities stopped.");

            GameTracker.sessionEnd = new Date();

            // Any timer already running is interrupted before a new one is created, so at most one
            // timer at a time goes on to report.
            if (GameTracker.sessionTimer != null) {
                GameTracker.sessionTimer.interrupt();
            }

            // Reports the play time unless an activity starts again before the interval elapses.
            GameTracker.sessionTimer = new Thread() {
                @Override
                public void run() {
                    super.run();

                    try {
                        // The timer waits onlineInterval seconds, 30 as set. It reads sessionStart
                        // and sessionEnd only after this wait, so a restart that clears sessionEnd
                        // before then makes it report nothing.
                        Thread.sleep(GameTracker.onlineInterval * 1000);
                        GameTracker.log("session end.");

                        Date end = GameTracker.sessionEnd;
                        Date start = GameTracker.sessionStart;

                        if (end != null && start != null) {
                            // Play time is the whole seconds between session start and end. For a
                            // start at 10:00:00.000 and an end at 10:05:00.500, the difference is
                            // 300500 ms and play_time is 300. Durations under one second give 0
                            // and are not reported.
                            long playTime = (end.getTime() - start.getTime()) / 1000;
                            if (playTime > 0) {
                                JSONObject object = new JSONObject();

                                try {
                                    object.put("play_time", playTime);
                                    object.put("ga_ver", GameTracker.sdkVersion);
                                    object.put("device", "Android");
                                    if (GameTracker.deviceId != null) {
                                        object.put("device_id2", GameTracker.deviceId);
                                    }
                                    if (GameTracker.androidId != null) {
                                        object.put("device_id3", GameTracker.androidId);
                                    }
                                    object.put("install_uuid", GameTracker.installUuid);
                                    object.put("persist_uuid", GameTracker.persistUuid);

                                    // The same object goes to both trackers. identifyType is set
                                    // to "user" for userTracker, which is sent only once a user
                                    // has logged in, and then changed to "mobile" for
                                    // mobileTracker.
                                    if (GameTracker.userTracker != null) {
                                        object.put("identifyType", "user");
                                        GameTracker.userTracker.trackEvent("play_game", object);
                                    }

                                    object.put("identifyType", "mobile");
                                    GameTracker.mobileTracker.trackEvent("play_game", object);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (InterruptedException e) {
                        GameTracker.log("session continue.");
                    }
                }
            };

            GameTracker.sessionTimer.start();
        }
    }

    /**
     * Handles the login queued by setUser. It creates userTracker on the first login and
     * identifies a new user with full device properties. It then sends a login event to both
     * trackers and records first-time users in the persisted set.
     */
    private static void reportLogin(JSONObject object) {
        if (GameTracker.userTracker == null) {
            GameTracker.userTracker = new TyrantDbTracker();
            GameTracker.userTracker.init(GameTracker.appContext, GameTracker.trackerName, GameTracker.sdkTag, "game_user", false);
        }

        try {
            String identify = object.getString("user_id");
            // Switching to a different user id resets the level timing, the pending orders and the
            // last order id. Orders started under the previous user are therefore dropped, not
            // finished. Logging in again with the same id keeps all of this state.
            if (!identify.equals(GameTracker.userTracker.getIdentify())) {
                GameTracker.currentLevel = null;
                GameTracker.levelStart = null;

                GameTracker.pendingOrders = new HashMap<String, JSONObject>();
                GameTracker.lastOrderId = null;
                GameTracker.userCache = new HashMap<String, JSONObject>();

                // user_id is taken out because it is passed to identify as the identity itself. A
                // missing user_name defaults to "undefined".
                object.remove("user_id");
                if (!object.has("user_name")) {
                    object.put("user_name", "undefined");
                }

                object.put("identifyType", "user");
                object.put("device", "Android");

                if (GameTracker.channel != null) {
                    object.put("channel", GameTracker.channel);
                }

                object.put("width", GameTracker.screenWidth);
                object.put("height", GameTracker.screenHeight);
                object.put("device_name", GameTracker.deviceName);
                object.put("system_version", GameTracker.systemVersion);
                object.put("provider", GameTracker.provider);
                object.put("network", GameTracker.networkType);
                object.put("ver", GameTracker.gameVersion);
                object.put("ga_ver", GameTracker.sdkVersion);

                if (GameTracker.deviceId != null) {
                    object.put("device_id2", GameTracker.deviceId);
                }
                if (GameTracker.androidId != null) {
                    object.put("device_id3", GameTracker.androidId);
                }

                object.put("install_uuid", GameTracker.installUuid);
                object.put("persist_uuid", GameTracker.persistUuid);
                object.put("mobile_identify", GameTracker.mobileTracker.getIdentify());

                GameTracker.userTracker.identify(identify, object);
            }

            // Both maps are created here if the same-user branch above skipped them, so
            // pendingOrders is non-null from the first login on. addPendingOrder relies on that,
            // because it checks only that userTracker exists.
            if (GameTracker.pendingOrders == null) {
                GameTracker.pendingOrders = new HashMap<String, JSONObject>();
            }

            if (GameTracker.userCache == null) {
                GameTracker.userCache = new HashMap<String, JSONObject>();
            }

            JSONObject loginObject = new JSONObject();
            loginObject.put("identifyType", "user");
            loginObject.put("device", "Android");
            loginObject.put("width", GameTracker.screenWidth);
            loginObject.put("height", GameTracker.screenHeight);
            loginObject.put("device_name", GameTracker.deviceName);
            loginObject.put("system_version", GameTracker.systemVersion);
            loginObject.put("provider", GameTracker.provider);
            loginObject.put("network", GameTracker.networkType);
            loginObject.put("ver", GameTracker.gameVersion);
            loginObject.put("ga_ver", GameTracker.sdkVersion);
            if (GameTracker.deviceId != null) {
                loginObject.put("device_id2", GameTracker.deviceId);
            }
            if (GameTracker.androidId != null) {
                loginObject.put("device_id3", GameTracker.androidId);
            }
            loginObject.put("install_uuid", GameTracker.installUuid);
            loginObject.put("persist_uuid", GameTracker.persistUuid);
            loginObject.put("mobile_identify", GameTracker.mobileTracker.getIdentify());
            GameTracker.userTracker.trackEvent("login", loginObject);

            JSONObject mobileLoginObject = new JSONObject();
            mobileLoginObject.put("user_id", identify);
            mobileLoginObject.put("identifyType", "mobile");
            mobileLoginObject.put("ga_ver", GameTracker.sdkVersion);
            mobileLoginObject.put("device", "Android");
            if (GameTracker.deviceId != null) {
                mobileLoginObject.put("device_id2", GameTracker.deviceId);
            }
            if (GameTracker.androidId != null) {
                mobileLoginObject.put("device_id3", GameTracker.androidId);
            }
            mobileLoginObject.put("install_uuid", GameTracker.installUuid);
            mobileLoginObject.put("persist_uuid", GameTracker.persistUuid);
            GameTracker.mobileTracker.trackEvent("login", mobileLoginObject);

            // The persisted set holds at most 100 ids. The 101st new user is neither stored nor
            // counted, so user_count stops at 100.
            if (!GameTracker.loggedUsers.contains(identify)) {
                if (GameTracker.loggedUsers.size() < 100) {
                    GameTracker.loggedUsers.add(identify);
                    String loggedSerialized = GameTracker.serializeLoggedUsers(GameTracker.loggedUsers);
                    PreferenceManager
                            .getDefaultSharedPreferences(GameTracker.appContext)
                            .edit()
                            .putString(GameTracker.loggedUsersKey, loggedSerialized)
                            .commit();
                    // The set is written to both the default preferences and LocalStorage,
                    // matching the two places setup reads it from.
                    GameTracker.storage.put(GameTracker.loggedUsersKey, loggedSerialized);

                    JSONObject loggedUsersObject = new JSONObject();
                    loggedUsersObject.put("identifyType", "mobile");
                    loggedUsersObject.put("device", "Android");
                    loggedUsersObject.put("ga_ver", GameTracker.sdkVersion);
                    loggedUsersObject.put("user_count", GameTracker.loggedUsers.size());
                    if (GameTracker.deviceId != null) {
                        loggedUsersObject.put("device_id2", GameTracker.deviceId);
                    }
                    if (GameTracker.androidId != null) {
                        loggedUsersObject.put("device_id3", GameTracker.androidId);
                    }
                    loggedUsersObject.put("install_uuid", GameTracker.installUuid);
                    loggedUsersObject.put("persist_uuid", GameTracker.persistUuid);

                    // The device identity's user_count property is updated only when a user id is
                    // added to the set for the first time.
                    GameTracker.mobileTracker.identifyProperties(loggedUsersObject);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when at least one required permission was missing and a request was sent.
     * setup waits for the callback only in that case.
     */
    private static boolean requestStoragePermission(Activity activity) {
        boolean result = false;
        List<String> permissions = new ArrayList<String>();

        for (String permission : GameTracker.requiredPermissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(permission);
            }
        }

        int count = permissions.size();
        if (count > 0) {
            String[] permissionsToRequest = new String[count];
            for (int i = 0; i < count; ++i) {
                permissionsToRequest[i] = permissions.get(i);
            }
            ActivityCompat.requestPermissions(activity, permissionsToRequest, GameTracker.permissionRequestCode);
            result = true;
        }

        return result;
    }

    /**
     * Sends a level event for the current user, adding cost_time when the new level is exactly one
     * above the previous one and a start time for that previous level is known.
     */
    private static void reportLevel(JSONObject object) {
        if (GameTracker.userTracker == null) {
            GameTracker.log("please call setUser first");
            return;
        }

        try {
            // getInt returns an int that is boxed here, so the comparison with currentLevel below
            // uses equals on Integer values.
            Integer level = object.getInt("level");

            object.put("ga_ver", GameTracker.sdkVersion);
            object.put("identifyType", "user");
            object.put("device", "Android");

            // Worked trace. First level 1: no previous level, so no cost_time and no start time is
            // set. Then level 2: no start time yet, so no cost_time, and levelStart is set to now.
            // Then level 3: the step is 1 and a start time exists, so cost_time is the seconds
            // since level 2 was reported. Repeating a level changes no timing, and a jump such as
            // 3 to 5 restarts the timer without cost_time.
            if (GameTracker.currentLevel == null || !level.equals(GameTracker.currentLevel)) {
                if (GameTracker.currentLevel != null && GameTracker.levelStart != null
                        && level - GameTracker.currentLevel == 1) {
                    object.put("cost_time", (System.currentTimeMillis() - GameTracker.levelStart.getTime()) / 1000);
                }

                if (GameTracker.currentLevel != null) {
                    GameTracker.levelStart = new Date();
                }
            }

            GameTracker.currentLevel = level;
            GameTracker.userTracker.trackEvent("level", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when the package cannot be looked up. Callers compare the result against an API
     * level, so 0 behaves as "below every level".
     */
    private static int getTargetSdkVersion(Context context) {
        try {
            String packageName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            if (applicationInfo != null) {
                return applicationInfo.targetSdkVersion;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return 0;
    }

    // Number of calendar days between two timestamps, counted on UTC+8 day boundaries; never negative.
    private static long daysBetween(long startMillis, long endMillis) {
        // Adding 8 hours before dividing moves the day boundary to UTC+8 midnight. For example, a
        // start at 16:00 UTC on day 0 becomes exactly day 1, while an end at 00:00 UTC on day 0
        // becomes day 0. The difference of −1 is clamped to 0.
        long startDay = (startMillis + 8 * DateUtils.HOUR_IN_MILLIS) / DateUtils.DAY_IN_MILLIS;
        long days = (endMillis + 8 * DateUtils.HOUR_IN_MILLIS) / DateUtils.DAY_IN_MILLIS - startDay;
        return days >= 0 ? days : 0;
    }

    /**
     * Stores an order from startOrder until it is finished or cancelled. Missing optional fields
     * are filled with "undefined" now, so the stored payload is complete when finishPendingOrder
     * reports it.
     */
    private static void addPendingOrder(JSONObject object) {
        String message = null;

        if (GameTracker.userTracker == null) {
            message = "please call setUser first";
        } else if (GameTracker.pendingOrders.size() >= 100) {
            message = "Too many orders are not finished.";
        } else {
            try {
                String orderId = object.getString("order_id");
                if (!object.has("product")) {
                    object.put("product", "undefined");
                }
                if (!object.has("currency_type")) {
                    object.put("currency_type", "undefined");
                }
                if (!object.has("payment")) {
                    object.put("payment", "undefined");
                }

                // A second startOrder with the same id replaces the stored payload and does not
                // add another entry.
                GameTracker.pendingOrders.put(orderId, object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (message != null) {
            GameTracker.log(message);
        }
    }

    /**
     * Reports a pending order as a charge to both trackers and records its id so that the same id
     * is not reported twice.
     */
    private static void finishPendingOrder(JSONObject object) {
        if (GameTracker.userTracker == null) {
            GameTracker.log("please call setUser first");
            return;
        }

        try {
            String orderId = object.getString("order_id");
            JSONObject pendingOrder = GameTracker.pendingOrders.get(orderId);
            // The entry is removed even when it is not reported, so finishing an id twice leaves
            // nothing to report the second time.
            GameTracker.pendingOrders.remove(orderId);

            // An order whose id matches the last reported charge is dropped. For example,
            // payOrder("A") followed by startOrder("A") and finishOrder("A") reports "A" only
            // once.
            if (pendingOrder != null && !orderId.equals(GameTracker.lastOrderId)) {
                pendingOrder.put("ga_ver", GameTracker.sdkVersion);
                pendingOrder.put("device", "Android");
                if (GameTracker.deviceId != null) {
                    pendingOrder.put("device_id2", GameTracker.deviceId);
                }
                if (GameTracker.androidId != null) {
                    pendingOrder.put("device_id3", GameTracker.androidId);
                }
                pendingOrder.put("install_uuid", GameTracker.installUuid);
                pendingOrder.put("persist_uuid", GameTracker.persistUuid);

                // The same object goes first to mobileTracker with identifyType "mobile", then to
                // userTracker after identifyType is changed to "user".
                pendingOrder.put("identifyType", "mobile");
                GameTracker.mobileTracker.trackEvent("charge", pendingOrder);

                pendingOrder.put("identifyType", "user");
                GameTracker.userTracker.trackEvent("charge", pendingOrder);

                GameTracker.lastOrderId = orderId;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the order without reporting it. An id that is not pending is ignored, and after a
     * user switch the map no longer holds the earlier user's orders.
     */
    private static void removePendingOrder(JSONObject object) {
        if (GameTracker.userTracker == null) {
            GameTracker.log("please call setUser first");
            return;
        }

        try {
            String orderId = object.getString("order_id");
            GameTracker.pendingOrders.remove(orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void reportServer(JSONObject object) {
        if (GameTracker.userTracker == null) {
            GameTracker.log("please call setUser first");
            return;
        }

        try {
            object.put("ga_ver", GameTracker.sdkVersion);
            object.put("identifyType", "user");
            object.put("device", "Android");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The event is sent even if adding the extra fields failed, because trackEvent sits
        // outside the try block.
        GameTracker.userTracker.trackEvent("server", object);
    }

    /**
     * Reports a one-step charge from payOrder. A non-empty order id is reported at most once in a
     * row, because it is compared with lastOrderId.
     */
    private static void reportCharge(JSONObject object) {
        if (GameTracker.userTracker == null) {
            GameTracker.log("please call setUser first");
            return;
        }

        String orderId;

        try {
            // A missing order_id makes getString throw. That is treated like an empty id, which is
            // what happens when payOrder was given null.
            orderId = object.getString("order_id");
        } catch (JSONException e) {
            orderId = null;
        }

        try {
            // Charges without an id are reported as "undefined" and bypass the duplicate check, so
            // every such call is reported.
            if (orderId == null || orderId.length() == 0) {
                object.put("order_id", "undefined");
            } else {
                // Only the last order id is remembered. Ids "A", "B", "A" report all three
                // charges, while "A", "A" reports only one.
                if (orderId.equals(GameTracker.lastOrderId)) {
                    return;
                } else {
                    GameTracker.lastOrderId = orderId;
                }
            }

            if (!object.has("product")) {
                object.put("product", "undefined");
            }
            if (!object.has("currency_type")) {
                object.put("currency_type", "undefined");
            }
            if (!object.has("payment")) {
                object.put("payment", "undefined");
            }

            object.put("ga_ver", GameTracker.sdkVersion);
            object.put("device", "Android");
            if (GameTracker.deviceId != null) {
                object.put("device_id2", GameTracker.deviceId);
            }
            if (GameTracker.androidId != null) {
                object.put("device_id3", GameTracker.androidId);
            }
            object.put("install_uuid", GameTracker.installUuid);
            object.put("persist_uuid", GameTracker.persistUuid);

            object.put("identifyType", "mobile");
            GameTracker.mobileTracker.trackEvent("charge", object);

            object.put("identifyType", "user");
            GameTracker.userTracker.trackEvent("charge", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the Base64 text written by serializeLoggedUsers back into a set. Any decode or read
     * failure is printed and yields the set of ids read so far, which is empty when reading
     * failed.
     */
    private static HashSet<String> decodeLoggedUsers(String serialized) {
        HashSet<String> users = new HashSet<String>();

        if (serialized == null) {
            return users;
        }

        ObjectInputStream objectInputStream = null;
        HashSet<String> hashSet = null;

        try {
            byte[] data = Base64.decode(serialized, Base64.DEFAULT);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
            objectInputStream = new ObjectInputStream(byteArrayInputStream) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException {
                    String name = desc.getName();
                    // Only HashSet and String class descriptors may be resolved. Any other class
                    // in the stream throws InvalidClassException, which is caught below and leaves
                    // hashSet null.
                    if (!HashSet.class.getName().equals(name) && !String.class.getName().equals(name)) {
                        throw new InvalidClassException(name, "Unexpected class in logged users.");
                    }
                    return super.resolveClass(desc);
                }

                @Override
                protected Class<?> resolveProxyClass(String[] interfaces)
                        throws IOException, ClassNotFoundException {
                    // Dynamic proxy classes are rejected in every case, so a stream that declares
                    // one fails the same way as an unexpected class.
                    throw new InvalidClassException("Unexpected proxy class in logged users.");
                }
            };

            try {
                hashSet = (HashSet<String>) objectInputStream.readObject();
            } catch (Exception e) {
                new Exception("Decode logged users failed.", e).printStackTrace();
            }
        } catch (Exception e) {
            new Exception("Decode logged users failed.", e).printStackTrace();
        } finally {
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Copying into the new set means the caller always gets a fresh HashSet, filled only when
        // the stream held a set.
        if (hashSet != null) {
            try {
                for (String user : hashSet) {
                    users.add(user);
                }
            } catch (ClassCastException e) {
                new Exception("Decode logged users failed.", e).printStackTrace();
            }
        }

        return users;
    }

    /**
     * Writes the set with Java serialization and encodes the bytes as Base64 text for a string
     * preference. A null set, or any write failure, returns null.
     */
    private static String serializeLoggedUsers(HashSet<String> users) {
        if (users == null) {
            return null;
        }

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = null;
        String result = null;

        try {
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(users);
            objectOutputStream.flush();

            byte[] data = byteArrayOutputStream.toByteArray();
            result = Base64.encodeToString(data, Base64.DEFAULT);
        } catch (Exception e) {
            new Exception("encode logged users failed.", e).printStackTrace();
        } finally {
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return result;
    }

    /**
     * Each constant carries the integer that reportLogin sends as user_type.
     */
    public enum UserType {
        TGTTypeAnonymous(0),
        TGTTypeRegistered(1),
        ;

        private int value;

        UserType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Each constant carries the integer sent as user_sex. TGTSexUnknown lets callers avoid passing
     * null, which setUser rejects.
     */
    public enum Gender {
        TGTSexMale(0),
        TGTSexFemale(1),
        TGTSexUnknown(2),
        ;

        private int value;

        Gender(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Every message goes to logcat at debug level under one fixed tag.
     */
    private static void log(String message) {
        Log.d("TyrantdbGameTracker", message);
    }

    /**
     * The sdkName prefix combines with appId to form trackerName.
     */
    private static String sdkName = "game_analysis";
    private static String sdkTag = "GameAnalysis";
    /**
     * Sent as ga_ver in every payload and shown in the init log message.
     */
    private static String sdkVersion = "1.9.2";
    /**
     * The LocalStorage name under which the logged-users fallback copy is kept.
     */
    private static String storeName = "__TyrantdbGameTracker__";
    private static String[] requiredPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Must match the code passed to the permission request, because onRequestPermissionsResult
     * releases setup only for this code.
     */
    private static int permissionRequestCode = 154;
    /**
     * Measured in seconds, this is how long setup waits for the permission callback before
     * continuing.
     */
    private static int requestPermissionTimeout = 60;
    /**
     * Measured in seconds, this is both the background gap after which startSession begins a new
     * session and the timer's wait before play time is reported.
     */
    private static int onlineInterval = 30;
    /**
     * Non-null only after a successful init. The public methods use this as the initialised flag.
     */
    private static ThreadPoolExecutor executor = null;
    /**
     * Created by setup only when a permission request was sent.
     */
    private static Semaphore permissionSemaphore = null;
    private static Context appContext = null;
    private static String appId = null;
    private static String channel = null;
    private static String gameVersion = null;
    private static boolean requestPermission = true;
    private static String trackerName = null;
    private static LocalStorage storage = null;
    private static TyrantDbTracker mobileTracker = null;
    /**
     * Stays null until the first setUser login is processed. The level, server and order workers
     * refuse to report while it is null.
     */
    private static TyrantDbTracker userTracker = null;
    private static int screenWidth = 0;
    private static int screenHeight = 0;
    private static String deviceName = null;
    private static String systemVersion = null;
    private static String provider = null;
    private static String networkType = null;
    private static String androidId = null;
    private static String deviceId = null;
    private static String installUuid = null;
    private static String persistUuid = null;

    /**
     * sessionStart and sessionEnd are written on the worker thread and read by the timer thread. A
     * null sessionEnd means a session is in progress.
     */
    private static Date sessionStart = null;
    private static Date sessionEnd = null;
    /**
     * The last level reported and the time the timing for it began. reportLogin clears both when
     * the user changes.
     */
    private static Integer currentLevel = null;
    private static Date levelStart = null;

    /**
     * Orders keyed by id from startOrder. The map is replaced, not cleared, on a user switch, and
     * holds at most 100 entries.
     */
    private static HashMap<String, JSONObject> pendingOrders = null;
    /**
     * The id of the last charge sent from either payOrder or finishOrder, used by both paths to
     * skip an immediate repeat.
     */
    private static String lastOrderId = null;
    private static HashMap<String, JSONObject> userCache = null;

    private static String loggedUsersKey = null;
    /**
     * Ids of users seen on this device, capped at 100 and persisted under loggedUsersKey.
     */
    private static HashSet<String> loggedUsers = null;

    /**
     * Class names of currently started activities. The session counts as in the foreground while
     * this set is not empty.
     */
    private static HashSet<String> activeActivities = null;
    /**
     * The single pending play-time reporter. It is replaced on each full stop and interrupted when
     * an activity starts again.
     */
    private static Thread sessionTimer = null;

    /**
     * Each Class field below is null when its class could not be loaded during init, and the
     * reflective calls that use it are then skipped.
     */
    private static Class<?> configClass = null;
    private static Class<?> inMobiClass = null;
    private static Class<?> adWordsClass = null;
    private static Class<?> unityAdsClass = null;
    private static Class<?> adWordsRemarketingClass = null;
    private static Class<?> inMobiAnalyticsClass = null;
}
