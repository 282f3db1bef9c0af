package com.privirix.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import com.privirix.sdk.AdditionManager;
import com.privirix.sdk.Toolkit.ToolUtil;
import com.privirix.sdk.addition.purchase.PurchaseUtil;
import com.privirix.sdk.unity.PriviRixUnityActivity;
import com.privirix.stubs.PurchaseServer;
import com.privirix.stubs.QCAccountServer;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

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
        PurchaseServer purchaseServer = PurchaseServer.start(18766);
        PriviRixUnityActivity activity = Robolectric.setupActivity(PriviRixUnityActivity.class);
        // The device's Android ID, which a real device has and Robolectric leaves unset.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // The server checks signatures with the same app key the SDK reads from the manifest.
        QCAccountServer accountServer = new QCAccountServer(ToolUtil.FindManifestData("QCSDK_APPKEY"));
        accountServer.start(18765);
        System.out.println("Activity created: " + activity.getClass().getName());
        // Prints the additions the activity registered, taken from the QCSDK log.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("QCSDK")) {
            if (item.msg.startsWith("AdditionManager.regAddition add")) {
                System.out.println("  " + item.msg);
            }
        }

        Map<String, String> args = new HashMap<String, String>();
        System.out.println("initAdditions -> " + AdditionManager.initAdditions(args));
        System.out.println("IsMethodSupport(crop_gallery) -> " + AdditionManager.IsMethodSupport("crop_gallery"));
        System.out.println("IsMethodSupport(playAd) -> " + AdditionManager.IsMethodSupport("playAd"));
        // The answer arrives as an event through UnityCall, not as a return value.
        AdditionManager.evalGetQuickID(args);

        Map<String, String> purchase = new HashMap<String, String>();
        purchase.put("account", "player1");
        purchase.put("role", "hero");
        purchase.put("server", "s1");
        purchase.put("type", "1");
        purchase.put("count", "60");
        purchase.put("platform", "qc");
        purchase.put("payChannel", "alipay");
        // The catalogue loads on a thread of its own: wait for it, then buy.
        waitFor(() -> PurchaseUtil.findPurchase(1, 60) != null);
        System.out.println("evalPurchase(alipay, 60 gems)");
        AdditionManager.evalPurchase(purchase);
        // The servers stop only after results have reached Unity. waitFor gives up silently after
        // 10 s, so the run does not fail on a timeout.
        waitFor(() -> UnityPlayer.sentMessages.size() >= 2);
        accountServer.stop();
        purchaseServer.stop();
    }

    /**
     * Idles the main looper between checks, since posted work such as toasts runs only then.
     * Returns without failing at the deadline.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
