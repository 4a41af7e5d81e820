/*
 * Checks CommonUtility's choice of device ID, its analytics and Adjust calls, and its lookup of a
 * process name by pid. Each analytics event is read back from the Android log tag
 * "FirebaseAnalytics". FirebaseAnalytics.logEvent writes the event name there, followed by the
 * Bundle's text, so the assertions match substrings such as "type=uuid". CommonUtility is one
 * shared instance and mGaid is a static field, so any test that changes the field has to put it
 * back.
 */
package com.lorsalin.merge.fish.fishtopia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.lorsalin.merge.fish.fishtopia.utils.SpMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The advertising-id lookup cannot run here: without Google Play services it throws and is
 * caught. The all-zero ID that limited ad tracking gives is set straight into the cached field.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final CommonUtility utility = CommonUtility.getInstance();

    /**
     * Returns the messages logged under "FirebaseAnalytics" in the order they were logged, so
     * index 0 is the first event of the current test.
     */
    private List<String> analytics() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) events.add(item.msg);
        return events;
    }

    @Test
    public void deviceInfoPrefersAndroidIdToAllZeroAdId() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // mGaid is private and static, so it is reached by reflection, and set(null, ...) works
        // because a static field needs no instance.
        Field gaid = CommonUtility.class.getDeclaredField("mGaid");
        gaid.setAccessible(true);
        gaid.set(null, "00000000-0000-0000-0000-000000000000");
        try {
            assertEquals("a1b2c3d4e5f60718", utility.getAvailableDeviceInfo(app));
        } finally {
            // Runs in finally so the value set above does not carry into later tests, even when
            // the assertion fails.
            gaid.set(null, "");
        }
        // The first event logged must be Key_UserInfo, naming the source of the ID and its value.
        String event = analytics().get(0);
        assertTrue(event, event.startsWith("Key_UserInfo "));
        assertTrue(event, event.contains("type=android_id") && event.contains("value=a1b2c3d4e5f60718"));
    }

    @Test
    public void deviceInfoFallsBackToUuidKeptAcrossLaunches() {
        // With ANDROID_ID cleared, the method has to make its own ID. The length 36 checked below
        // is the text form of a UUID: 32 hex digits plus 4 hyphens.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);

        String uuid = utility.getAvailableDeviceInfo(app);
        assertEquals(36, uuid.length());
        assertEquals(uuid, utility.getAvailableDeviceInfo(app));
        // Calling setSp again reopens the preferences, and the UUID returned afterwards must not
        // change.
        SpMgr.ins().setSp(app);
        assertEquals(uuid, utility.getAvailableDeviceInfo(app));
        // Every event logged in this test must name the uuid source and carry the generated value.
        for (String event : analytics()) {
            assertTrue(event, event.contains("type=uuid") && event.contains("value=" + uuid));
        }
    }

    @Test
    public void firebaseRecordSendsEachValueByTypeAndSkipsNulls() {
        // The map holds one entry for each value type that gets its own handling, plus one of
        // another type and one null.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("int", 7);
        params.put("string", "coins");
        params.put("bool", true);
        params.put("float", 1.5f);
        params.put("double", 2.25);
        params.put("long", 9_000_000_000L);
        params.put("byte", (byte) 3);
        params.put("short", (short) 12);
        // StringBuilder has no case of its own; the assertions below expect it to arrive as its
        // text, "other".
        params.put("object", new StringBuilder("other"));
        // The null entry must be left out, since no "null" may appear anywhere in the logged
        // event.
        params.put("null", null);

        utility.firebaseRecord(app, "level_up", params);
        // The overload without params and an empty map must both log an empty Bundle.
        utility.firebaseRecord(app, "no_params");
        utility.firebaseRecord(app, "empty_params", new HashMap<>());

        String event = analytics().get(0);
        assertTrue(event, event.startsWith("level_up Bundle[{"));
        for (String pair : new String[] {"int=7", "string=coins", "bool=true", "float=1.5", "double=2.25",
                "long=9000000000", "byte=3", "short=12", "object=other"}) {
            assertTrue(event, event.contains(pair));
        }
        assertFalse(event, event.contains("null"));
        assertEquals("no_params Bundle[{}]", analytics().get(1));
        assertEquals("empty_params Bundle[{}]", analytics().get(2));
    }

    @Test
    public void adjustCallsReachTheSdk() {
        utility.adjustTrackEvent("abc123");
        utility.adjustTrackAdRevenue(0.015, "AppLovin", "banner_main");
    }

    @Test
    public void processNameIsFoundByPid() {
        // The current pid must map to the package name. An unknown pid of -1 and a null context
        // must both give null.
        assertEquals(app.getPackageName(), utility.getProcessName(app, android.os.Process.myPid()));
        assertNull(utility.getProcessName(app, -1));
        assertNull(utility.getProcessName(null, android.os.Process.myPid()));
    }
}
