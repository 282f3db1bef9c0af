/*
 * Robolectric tests of the app's Unity layer. The first puts an ApplicationEntry_ meta-data value
 * naming Entry into the package info, runs the application's onCreate and expects
 * Entry.onApplicationCreate to have stored that application in the shared static field created.
 * The second builds PriviRixUnityActivity through its whole lifecycle and checks the additions
 * registered in AdditionManager, the keep-screen-on and fullscreen flags, the wake lock, and the
 * TalkingData lifecycle messages. It reads those messages back from ShadowLog through logged.
 */
package com.privirix.sdk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;

import com.privirix.sdk.AdditionManager;
import com.privirix.sdk.QCAddition;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PriviRixUnityActivityTest {

    /**
     * Set only by Entry.onApplicationCreate, which is static and gets no instance, so the first
     * test reads its result from here.
     */
    static Application created;

    /** An entry that a game hands in through ApplicationEntry_ meta-data. */
    public static class Entry {
        public static void onApplicationCreate(Application app) {
            created = app;
        }
    }

    @Test
    public void applicationCallsEveryEntry() {
        Application app = RuntimeEnvironment.getApplication();
        // The meta-data must be in place before app.onCreate runs, because that is when the test
        // expects ApplicationEntry_ keys to be read.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("ApplicationEntry_Test", Entry.class.getName());
        app.onCreate();
        assertSame(app, created);
    }

    @Test
    public void activityLoadsAdditionsAndFansOutLifecycle() {
        ActivityController<PriviRixUnityActivity> controller = Robolectric.buildActivity(PriviRixUnityActivity.class).setup();
        // Reads the static field additionMap by reflection; copying both key sets into TreeSets
        // makes the comparison ignore the map's iteration order.
        Map<String, QCAddition> additions = ReflectionHelpers.getStaticField(AdditionManager.class, "additionMap");
        assertEquals(new TreeSet<String>(Arrays.asList("Alipay", "Bugly", "Crop", "JPush", "QCSDK",
                "Reyun", "Share", "TalkingData", "WXPay")), new TreeSet<String>(additions.keySet()));
        // logged matches the whole message exactly, so any change to these log texts breaks the
        // assertions.
        assertTrue(logged("TalkingDataDelegate onCreate, appID = NEWSON3TALKINGDATA"));
        // debug=true in the manifest turns on debug output.
        assertTrue(logged("AdditionManager.regAddition start"));
        assertNotEquals(0, controller.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // getLatestWakeLock gives the most recently created lock; after resume it is fetched again
        // in case resume made a new one.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        controller.pause();
        assertFalse(lock.isHeld());
        assertTrue(logged("TalkingDataDelegate onPause"));
        controller.resume();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(logged("TalkingDataDelegate onResume"));

        // Focus is handed in directly, and gaining it is expected to set SYSTEM_UI_FLAG_FULLSCREEN
        // on the decor view.
        controller.get().onWindowFocusChanged(true);
        assertNotEquals(0, controller.get().getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
        controller.pause().stop().destroy();
        assertTrue(logged("TalkingDataDelegate onStop"));
        assertTrue(logged("TalkingDataDelegate onDestroy"));
    }

    /**
     * Scans every captured log entry, whatever its tag or level, for an exact, case-sensitive
     * message match; with no entries it returns false.
     */
    static boolean logged(String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (msg.equals(item.msg)) {
                return true;
            }
        }
        return false;
    }
}
