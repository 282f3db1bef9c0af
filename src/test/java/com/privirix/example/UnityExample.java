package com.privirix.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.privirix.sdk.AdditionManager;
import com.privirix.sdk.unity.PriviRixUnityActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The program's start: PriviRixUnityActivity launched from the project's manifest, with the
 * stand-in servers of stubs/ running, and Unity's part played by the calls below. Every event
 * comes back through UnityCall and is printed by the Unity stand-in.
 * Run with: mvn -q test -Dtest=UnityExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void run() throws Exception {
        PriviRixUnityActivity activity = Robolectric.setupActivity(PriviRixUnityActivity.class);
        System.out.println("Activity created: " + activity.getClass().getName());
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("QCSDK")) {
            if (item.msg.startsWith("AdditionManager.regAddition add")) {
                System.out.println("  " + item.msg);
            }
        }

        Map<String, String> args = new HashMap<String, String>();
        System.out.println("initAdditions -> " + AdditionManager.initAdditions(args));
        System.out.println("IsMethodSupport(crop_gallery) -> " + AdditionManager.IsMethodSupport("crop_gallery"));
        System.out.println("IsMethodSupport(playAd) -> " + AdditionManager.IsMethodSupport("playAd"));
        AdditionManager.evalGetQuickID(args);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
