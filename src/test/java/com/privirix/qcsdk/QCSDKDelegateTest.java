/*
 * Runs the account flow against QCAccountServer on port 18765 inside a Robolectric
 * PriviRixUnityActivity, and checks the events the additions report. The recorder collects (type,
 * code, args) from any thread under a lock. await removes the first matching event while running
 * the main looper, so posted work gets to run. setUp starts the server with the manifest's app
 * key, and tearDown stops it and unregisters the recorder.
 */
package com.privirix.qcsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.privirix.sdk.AdditionManager;
import com.privirix.sdk.Toolkit.ToolUtil;
import com.privirix.sdk.addition.IAdditionEventHandle;
import com.privirix.sdk.qcplatform.QCAccountManager;
import com.privirix.sdk.qcplatform.QCPlatformHandle;
import com.privirix.sdk.qcplatform.QCSdk;
import com.privirix.sdk.qcplatform.ui.QCLoginActivity;
import com.privirix.sdk.qcplatform.util.Toolkit;
import com.privirix.sdk.unity.PriviRixUnityActivity;
import com.privirix.stubs.QCAccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class QCSDKDelegateTest {
    private static final int PORT = 18765;
    /**
     * Filled from worker threads and drained by the test thread, hence the synchronized blocks.
     */
    private final List<Object[]> events = new ArrayList<Object[]>();
    private final IAdditionEventHandle recorder = (type, err, args) -> {
        synchronized (events) {
            events.add(new Object[]{type, err, args});
        }
    };
    /**
     * Handle for direct manager calls; the tests read those results from the addition events
     * instead.
     */
    private final QCPlatformHandle ignore = (event, err, data) -> { };
    private QCAccountServer server;
    private PriviRixUnityActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.setupActivity(PriviRixUnityActivity.class);
        // A device has an Android ID (Robolectric leaves it unset); GetQuickID is made from it.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // The stub receives the manifest's app key so it can check the signed requests.
        server = new QCAccountServer(ToolUtil.FindManifestData("QCSDK_APPKEY"));
        server.start(PORT);
        AdditionManager.RegEventHandle(recorder);
    }

    @After
    public void tearDown() {
        AdditionManager.UnregEventHandle(recorder);
        server.stop();
    }

    /** Waits for the first event of that type, running the main looper meanwhile. */
    @SuppressWarnings("unchecked")
    private Map<String, String> await(String type, int errCode) throws Exception {
        // A ten-second cap makes a lost event fail the test instead of hanging it.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (events) {
                for (Object[] e : events) {
                    if (e[0].equals(type)) {
                        // Removing the event lets a later await for the same type find the next
                        // one. Returning right after avoids iterating the changed list.
                        events.remove(e);
                        // The code is checked only on the first event of the awaited type.
                        assertEquals(errCode, e[1]);
                        return (Map<String, String>) e[2];
                    }
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + type + " event");
    }

    private static Map<String, String> args(String... kv) {
        Map<String, String> map = new HashMap<String, String>();
        // Names and values alternate, so a trailing name without a value would overrun the array.
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    @Test
    public void quickIdAndGuestBinding() throws Exception {
        AdditionManager.evalGetQuickID(args());
        // The ID is reported under quick_id and is the same UUID that QuickLogin sends.
        assertEquals(Toolkit.GetDeviceUUID(), await("getQuickID", 0).get("quick_id"));

        // The result goes to ignore. The auth event still arrives because a successful login is
        // also passed to the init handle.
        QCAccountManager.instance.QuickLogin(ignore);
        assertNotNull(await("auth", 0).get("token"));
        // A guest account reports 1 for needing a bind, and 0 once the bind succeeds.
        assertEquals(1, AdditionManager.evalReturnIntAdditions("needBindAccount", args()));
        AdditionManager.evalAdditions("bindAccount", args("account", "guest@newson3.example", "password", "secret1"));
        await("bindAccount", 0);
        assertEquals(0, AdditionManager.evalReturnIntAdditions("needBindAccount", args()));
    }

    @Test
    public void autoAuthOpensLoginReusesSavedLoginAndRetries() throws Exception {
        // A wifi-only device: it has no mobile network type at all.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // With no saved token yet, AutoAuth opens the login screen instead of sending a request.
        AdditionManager.evalAdditions("AutoAuth", args());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(QCLoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Registration logs in and, as request does for register, saves the account and password
        // under last_account and last_password.
        QCAccountManager.instance.AccReg("player@newson3.example", "secret1", ignore);
        Map<String, String> login = await("auth", 0);
        assertEquals("player@newson3.example", QCSdk.getValue("last_account", ""));
        assertEquals("secret1", QCSdk.getValue("last_password", ""));

        // A token is now saved, so AutoAuth logs in again by token without opening the screen, and
        // the same token and user come back.
        AdditionManager.evalAdditions("AutoAuth", args());
        Map<String, String> auto = await("auth", 0);
        assertEquals(login.get("token"), auto.get("token"));
        assertEquals(login.get("userid"), auto.get("userid"));
        // A null here confirms that no activity was started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Server down: the failure (-1) is shown, and the login is tried again 2 s later.
        server.stop();
        AdditionManager.evalAdditions("AutoAuth", args());
        long deadline = System.currentTimeMillis() + 10000;
        // String.valueOf covers the null returned before any toast has been shown.
        while (!String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("=-1")) {
            assertTrue("no failure shown", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The server is restarted before the delay runs out, so the retry finds it.
        server.start(PORT);
        // Advances the main looper's clock by the 2 s delay, so the posted retry runs now.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        // The retry still had the saved token: in request, a -1 leaves it in place, and only a
        // tokenlogin refused with a code above 0 clears it.
        assertEquals(login.get("userid"), await("auth", 0).get("userid"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void refusedLoginReportsServerError() throws Exception {
        // The account is registered first, so the following login fails on the password alone.
        QCAccountManager.instance.AccReg("taken@newson3.example", "secret1", ignore);
        await("auth", 0);
        // MIN_VALUE marks that no reply has come yet. The callback runs on the request thread and
        // writes the code directly.
        final int[] result = {Integer.MIN_VALUE};
        QCAccountManager.instance.AccLogin("taken@newson3.example", "wrong12", (event, err, data) -> result[0] = err);
        long deadline = System.currentTimeMillis() + 10000;
        while (result[0] == Integer.MIN_VALUE && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        // The server's refusal code reaches the handle unchanged as errCode.
        assertEquals(QCAccountServer.PASSWORD_ERROR, result[0]);
        // A failed login skips the init handle in request, so after running posted work there
        // should be no auth event.
        shadowOf(Looper.getMainLooper()).idle();
        synchronized (events) {
            assertTrue(events.stream().noneMatch(e -> e[0].equals("auth")));
        }
    }
}
