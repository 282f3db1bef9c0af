/*
 * Checks sharing and WeChat entry handling through AdditionManager, with the Unity activity set up
 * before each test. The handler records each event as name, error code and target joined together,
 * for example "share0qq". A share to a platform whose package is missing reports code 2, while an
 * installed one gets a send intent aimed at its package. install() registers a package with the
 * shadowed package manager so that the delegates see the app as present.
 */
package com.privirix.sdk.share.wechatsina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.privirix.newson3.wxapi.WXEntryActivity;
import com.privirix.sdk.AdditionManager;
import com.privirix.sdk.addition.IAdditionEventHandle;
import com.privirix.sdk.unity.PriviRixUnityActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareDelegateTest {
    private final List<String> events = new ArrayList<String>();
    /**
     * Joining name, code and target into one string lets a single list comparison check the order
     * of events, their codes and their targets.
     */
    private final IAdditionEventHandle handle = (event, code, args) -> events.add(event + code + args.get("target"));
    private PriviRixUnityActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(PriviRixUnityActivity.class).setup().get();
        AdditionManager.RegEventHandle(handle);
    }

    @After
    public void tearDown() {
        AdditionManager.UnregEventHandle(handle);
    }

    private static Map<String, String> map(String... kv) {
        Map<String, String> m = new HashMap<String, String>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private void install(String packageName) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        // The package is given application info carrying the same name as well as package info.
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(app);
    }

    @Test
    public void shareToQqNeedsQqInstalled() {
        Map<String, String> data = map("target", "qq", "desc", "come play", "title", "Newson", "url", "http://x.example/");
        // This call comes before QQ is installed and must report code 2; the second call below is
        // the one expected to succeed with code 0.
        AdditionManager.evalShare(data);
        install("com.tencent.mobileqq");
        AdditionManager.evalShare(data);

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("come play"));
        assertEquals(Arrays.asList("share2qq", "share0qq"), events);
    }

    @Test
    public void wechatSharesReportTheirOwnTarget() {
        install("com.tencent.mm");
        AdditionManager.evalShare(map("target", "wechat", "desc", "come play"));
        AdditionManager.evalShare(map("target", "wechatMoments", "desc", "come play"));
        // Each WeChat target reports its own name in its event.
        assertEquals(Arrays.asList("share0wechat", "share0wechatMoments"), events);
    }

    @Test
    public void goToShareAppOpensWechat() {
        ComponentName wx = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        // The launcher component plus a MAIN/LAUNCHER filter make WeChat resolvable as a
        // launchable app, and the started intent must point at exactly that component.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(wx);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(wx, launcher);
        AdditionManager.evalAdditions("goToShareApp", map("target", "wechat"));
        assertEquals(wx, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void wechatRequestsReachWXEntryActivity() {
        // wx_request selects what the entry activity does: "show" toasts the wx_ext_info text, and
        // "get" starts the Unity activity.
        Intent show = new Intent(activity, WXEntryActivity.class).putExtra("wx_request", "show")
                .putExtra("wx_ext_info", "room=42");
        Robolectric.buildActivity(WXEntryActivity.class, show).setup();
        // The toast is posted to the main looper, so the looper is idled before the toast is read.
        ShadowLooper.idleMainLooper();
        assertEquals("room=42", ShadowToast.getTextOfLatestToast());

        Intent get = new Intent(activity, WXEntryActivity.class).putExtra("wx_request", "get");
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, get).setup().get();
        assertEquals(PriviRixUnityActivity.class.getName(),
                shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
    }
}
