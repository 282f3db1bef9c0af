/*
 * Checks scheduled local notifications made through AdditionManager, with the main looper's clock
 * advanced by hand. A push is shown after its delay in seconds, and a repeated notify_id is
 * dropped while the first is pending or shown. A cancelled push never shows, and cancelling all
 * removes both shown and pending notifications and frees their ids.
 */
package com.privirix.sdk.jpush;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.privirix.sdk.AdditionManager;
import com.privirix.sdk.unity.PriviRixUnityActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class JPushDelegateTest {

    /**
     * Every push waits 60 seconds; the title and description carry the id so that a shown
     * notification can be matched to its push.
     */
    private static Map<String, String> push(String id) {
        Map<String, String> m = new HashMap<String, String>();
        m.put("notify_id", id);
        m.put("delay", "60");
        m.put("title", "title " + id);
        m.put("desc", "desc " + id);
        return m;
    }

    @Test
    public void localPushShownAfterDelayOncePerNotifyId() {
        Robolectric.buildActivity(PriviRixUnityActivity.class).setup();
        ShadowNotificationManager nm = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));

        AdditionManager.evalPush(push("a"));
        AdditionManager.evalPush(push("a")); // same notify_id: dropped
        AdditionManager.evalPush(push("b"));
        AdditionManager.evalCancelPush(push("b")); // cancelled before its time
        // At 59 seconds nothing is due; two more seconds pass the 60-second delay, and only "a"
        // appears because the duplicate "a" was dropped and "b" was cancelled.
        ShadowLooper.idleMainLooper(59, TimeUnit.SECONDS);
        assertEquals(0, nm.size());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(1, nm.size());
        Notification n = nm.getAllNotifications().get(0);
        assertEquals("title a", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("desc a", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Cleared notifications free their notify_id for a new push; ones not yet shown are dropped.
        AdditionManager.evalPush(push("c"));
        // "c" is still pending here; cancelling all removes the shown "a" and drops "c", so after
        // 61 seconds only the new "a" shows, which proves its id was freed.
        AdditionManager.evalCancelAllPush(new HashMap<String, String>());
        assertEquals(0, nm.size());
        AdditionManager.evalPush(push("a"));
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals(1, nm.size());
        assertEquals("title a", nm.getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }
}
