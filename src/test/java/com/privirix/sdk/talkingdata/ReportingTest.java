/*
 * Checks analytics, crash reporting and tracking started by the Unity activity, reading their stub
 * output from Robolectric's log for each tag. TalkingData calls are driven by evalRecordEvent maps
 * keyed by eventID. A levelUp sent before a login event is dropped; after launch and login, the
 * account's level is set and the event is sent. Crash reporting and tracking pick up their keys
 * from the manifest during activity setup.
 */
package com.privirix.sdk.talkingdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.privirix.sdk.AdditionManager;
import com.privirix.sdk.bugly.BuglyDelegate;
import com.privirix.sdk.unity.PriviRixUnityActivity;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ReportingTest {

    /**
     * The arguments alternate key and value.
     */
    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    /**
     * Every message logged under the tag is joined one per line, so contains() can search all of
     * them at once.
     */
    private static String log(String tag) {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) sb.append(item.msg).append('\n');
        return sb.toString();
    }

    @Test
    public void levelUpReachesTalkingDataOnlyAfterLogin() {
        Robolectric.buildActivity(PriviRixUnityActivity.class).setup();
        AdditionManager.evalRecordEvent(map("eventID", "levelUp", "level", "3"));
        // A levelUp sent before any login leaves no trace in the log.
        assertFalse(log("TalkingData").contains("levelUp"));

        AdditionManager.evalRecordEvent(map("eventID", "launch", "channel", "test"));
        AdditionManager.evalRecordEvent(map("eventID", "login", "account", "acc1", "role_name", "hero", "server", "s1"));
        AdditionManager.evalRecordEvent(map("eventID", "levelUp", "level", "7"));
        String td = log("TalkingData");
        // launch supplies the channel to init, and login creates the account whose level the later
        // event sets to 7.
        assertTrue(td.contains("init appId=NEWSON3TALKINGDATA channel=test"));
        assertTrue(td.contains("account acc1 level=7"));
        assertTrue(td.contains("onEvent levelUp"));
    }

    @Test
    public void crashReportsAndTrackingStartWithManifestKeys() {
        Robolectric.buildActivity(PriviRixUnityActivity.class).setup();
        assertEquals("e3f1a2b4c5", CrashReport.getAppID());
        // The test crash method must throw a RuntimeException.
        assertThrows(RuntimeException.class, BuglyDelegate::testJavaCrash);
        assertTrue(log("ReYunTrack").contains("appKey=newson3-reyun-key"));
    }
}
