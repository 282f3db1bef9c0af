/*
 * Checks AdditionManager from the outside: an event becomes exactly one Unity message, method
 * lookups find the registered additions once the Unity activity exists, and prepared data acts as
 * a keyed byte store whose entries can be replaced and removed.
 */
package com.privirix.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.privirix.sdk.unity.PriviRixUnityActivity;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdditionManagerTest {

    @Test
    public void eventReachesUnityOnceThroughUnityCall() {
        // The activity is set up twice so the test covers a second launch; if that launch added a
        // second route to Unity, the single message asserted below would become two.
        Robolectric.setupActivity(PriviRixUnityActivity.class);
        Robolectric.setupActivity(PriviRixUnityActivity.class);
        UnityPlayer.sentMessages.clear();
        // The arguments after the error code are read as key/value pairs, and "odd" has no
        // partner; the assertion shows it is dropped, so args serialise to just target=qq.
        AdditionManager.handleEvent("share", QCErrorCode.CanelOperation.ordinal(), "target", "qq", "odd");
        assertEquals(1, UnityPlayer.sentMessages.size());
        String msg = UnityPlayer.sentMessages.get(0);
        assertTrue(msg, msg.startsWith("PriviRixSDK.OnAdditionEvent({"));
        // The args map arrives as a JSON string nested inside the message, hence the escaped
        // quotes; errorCode is sent as a string, and "2" is the ordinal of CanelOperation passed
        // above.
        assertTrue(msg, msg.contains("\"event\":\"share\"") && msg.contains("\"errorCode\":\"2\"")
                && msg.contains("{\\\"target\\\":\\\"qq\\\"}"));
    }

    @Test
    public void callsReachTheAdditionThatHasTheMethod() {
        Robolectric.setupActivity(PriviRixUnityActivity.class);
        assertTrue(AdditionManager.initAdditions(new HashMap<String, String>()));
        assertEquals(1, AdditionManager.IsMethodSupport("crop_gallery"));
        assertEquals(1, AdditionManager.IsMethodSupport("needbindaccount"));
        // An unknown method name gives 0 both from the support check and from the int evaluation,
        // and neither call throws.
        assertEquals(0, AdditionManager.IsMethodSupport("noSuchMethod"));
        assertEquals(0, AdditionManager.evalReturnIntAdditions("noSuchMethod", new HashMap<String, String>()));
    }

    @Test
    public void prepareDataPutGetRemove() {
        AdditionManager.RegPrepareData("k", new byte[] {1});
        // A second registration under the same key replaces the first array, so only {2, 3} is
        // returned.
        AdditionManager.RegPrepareData("k", new byte[] {2, 3});
        assertArrayEquals(new byte[] {2, 3}, AdditionManager.GetPrepareData("k"));
        AdditionManager.RemovePrepareData("k");
        assertNull(AdditionManager.GetPrepareData("k"));
    }
}
