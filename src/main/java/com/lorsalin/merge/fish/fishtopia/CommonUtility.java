/*
 * Wraps the Adjust and Firebase Analytics calls the app uses, finds the current process name, and
 * picks one device identifier. The identifier comes from the advertising ID, ANDROID_ID or a
 * stored random UUID, tried in that order. initGAID fills the static mGaid, sometimes on a
 * background thread, and getGaid and getAvailableDeviceInfo read it. getAvailableDeviceInfo
 * therefore only returns the advertising ID once that lookup has finished. Every identifier it
 * returns is also logged to Firebase as a Key_UserInfo event.
 */
package com.lorsalin.merge.fish.fishtopia;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorsalin.merge.fish.fishtopia.utils.SpMgr;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CommonUtility {
    /**
     * Holder idiom: INSTANCE is built when getInstance first touches LazyHolder, and JVM class
     * initialisation runs that construction only once, even across threads.
     */
    private static final class LazyHolder {
        private static final CommonUtility INSTANCE = new CommonUtility();
    }
    public static CommonUtility getInstance() {
        return LazyHolder.INSTANCE;
    }

    /**
     * Static and volatile because initGAID may write it from its executor thread while other
     * threads read it; it stays empty until a lookup succeeds.
     */
    private static volatile String mGaid = "";
    @NonNull private final String default_Gaid = "00000000-0000-0000-0000-000000000000";
    @NonNull private final String Key_UserInfo = "Key_UserInfo";

    /**
     * The body is empty, so every log call in this class discards its message, though the message
     * string is still built first.
     */
    private void log(@NonNull String log) {}

    /**
     * Returns the processName of the running process whose pid matches. It returns null when the
     * context is null, ActivityManager or the process list is unavailable, or no entry matches.
     * MyApplication uses the result to run its setup only in the main process.
     */
    public String getProcessName(Context context, int pid) {
        if (context == null) return null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
            if (runningApps != null) {
                for (ActivityManager.RunningAppProcessInfo appProcess : runningApps) {
                    if (appProcess.pid == pid) {
                        return appProcess.processName;
                    }
                }
            }
        }
        return null;
    }

    public void adjustTrackEvent(@NonNull 
String eventToken) {
        AdjustEvent adjustEvent = new AdjustEvent(eventToken);
        Adjust.trackEvent(adjustEvent);
    }

    public void adjustTrackAdRevenue(@NonNull 
Double revenue, @NonNull 
String adUnit, @NonNull 
String placementId) {
        // Revenue is reported with the AppLovin MAX source and the currency fixed to USD; adUnit
        // is set as the network and placementId as the unit.
        AdjustAdRevenue adRevenue = new AdjustAdRevenue(AdjustConfig.AD_REVENUE_APPLOVIN_MAX);
        adRevenue.setRevenue(revenue, "USD");
        adRevenue.setAdRevenueNetwork(adUnit);
        adRevenue.setAdRevenueUnit(placementId);

        Adjust.trackAdRevenue(adRevenue);
    }

    public void firebaseRecord(@NonNull Context context,
                               @NonNull 
String key) {
        firebaseRecord(context, key, null);
    }

    public void firebaseRecord(@NonNull Context context,
                               @NonNull 
String key,
                               @Nullable Map<String, 
Object> params) {
        // Any exception from Firebase is caught and handed to log, which drops it, so a failed
        // event never reaches the caller.
        try {
            FirebaseAnalytics.getInstance(context).logEvent(key, getFirebaseBundle(params));
        } catch (Exception e) {
            log("firebaseRecord error: " + e);
        }
    }

    /**
     * Copies each map entry into a Bundle with the typed put that matches its boxed class. Any
     * other non-null object is stored as its toString() and null values are skipped. For example,
     * {"level": 3, "win": true, "tags": [a, b]} gives putInt, putBoolean and putString("tags",
     * "[a, b]"). A null or empty map yields an empty Bundle, so the event is logged with no
     * parameters.
     */
    @NonNull
    private Bundle getFirebaseBundle(@Nullable 
Map<String, 
Object> map) {
        Bundle bundle = new Bundle();
        if (map == null || map.isEmpty()) {
            return bundle;
        }
        for (
String key : map.keySet()) {
            Object value = map.get(key);
            if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof 
String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Float) {
                bundle.putFloat(key, (Float) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Byte) {
                bundle.putByte(key, (Byte) value);
            } else if (value instanceof Short) {
                bundle.putShort(key, (Short) value);
            } else if (value != null) {
                bundle.putString(key, value.toString());
            }
        }

        return bundle;
    }

    public String getGaid() {
        return mGaid;
    }

    @Nullable
    public String getAndroidId(@NonNull Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable ignore) {
            return null;
        }
    }

    
    /**
     * Synchronized and returns early once mGaid is set. On the main thread,
     * AdvertisingIdClient.getAdvertisingIdInfo must not run, so it is moved to a new single-thread
     * executor. In that case the method returns mGaid at once, usually still empty, and later
     * readers get the value through getGaid. shutdown still lets the queued task finish and then
     * ends the thread. On any other thread the call blocks and its result is returned. Any failure
     * leaves mGaid unchanged.
     */
    public  synchronized 
String initGAID(@NonNull Context context) {
        if (!TextUtils.isEmpty(mGaid)) {
            return mGaid;
        }
        try {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                log("init GAID called in main thread, execute it in job executor");
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(() -> {
                    try {
                        mGaid = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                        log("init GAID finish in job executor, gaid=" + mGaid);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                });
                executor.shutdown();
            } else {
                mGaid = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            }
        } catch (Throwable ignore) {
        }
        return mGaid;
    }

    /**
     * Picks an identifier by priority: the advertising ID unless it is all zeros, then ANDROID_ID,
     * then a stored random UUID. Each choice is logged to analytics with its type.
     */
    @NonNull
    public 
String getAvailableDeviceInfo(@NonNull Context context) {
        // mGaid is empty until initGAID's lookup finishes, so an early call here falls through to
        // ANDROID_ID or the UUID.
        if (!mGaid.isEmpty() && !default_Gaid.equals(mGaid)) {
            log("getAvailableDeviceInfo GAID: " + mGaid);
            recordUserInfo(context, "gaid", mGaid);
            return mGaid;
        }

        
String androidId = getAndroidId(context);
        // getAndroidId returns null when the lookup throws, so both null and empty lead on to the
        // UUID fallback.
        if (androidId != null && !androidId.isEmpty()) {
            log("getAvailableDeviceInfo androidId: " + androidId);
            recordUserInfo(context, "android_id", androidId);
            return androidId;
        }

        log("getAvailableDeviceInfo UUID");
        return getUUID(context);
    }

    @NonNull
    private 
String getUUID(@NonNull Context context) {
        

        // The UUID is persisted under KEY_UUID through SpMgr, so every later call returns the same
        // value. MyApplication.initBase gives SpMgr its context before anything here runs.
        String 
uuid = SpMgr.ins().getString("KEY_UUID", null);
        if (uuid == null || uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            SpMgr.ins().setString("KEY_UUID", uuid);
        }
        // Logged on every call, not only when a new UUID is generated.
        recordUserInfo(context, "uuid", uuid);
        return uuid;
    }

    private void recordUserInfo(@NonNull Context context,
                                @NonNull 
String type,
                                @NonNull 
String id) {
        // Sends one Key_UserInfo event with "type" and "value" parameters. Unlike firebaseRecord,
        // it has no try/catch around logEvent.
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("value", id);
        FirebaseAnalytics.getInstance(context).logEvent(Key_UserInfo, bundle);
    }

    /*********************************************
     * 调试打印 **********************************
     *********************************************/
    private void dumpMap(@NonNull 
Map<String, 
Object> map) {
        // Writes each entry through log, whose empty body means nothing is actually printed.
        if (map.isEmpty()) return;
        for (
String key : map.keySet()) {
            log(key + " : " + map.get(key));
        }
    }
}
