/*
 * Runs three SoftInputUpdate instances on one UnityPlayer and checks, in order, through its
 * recorded engineCalls, that text is passed on, that null text reports the input closed, and that
 * a true flag reports cancellation and drops the text.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SoftInputUpdateTest {

    @Test
    public void handsTextOrClosingToEngine() {
        UnityPlayer player = new UnityPlayer(RuntimeEnvironment.getApplication());
        new SoftInputUpdate(player, false, "hello", 1).run();
        new SoftInputUpdate(player, false, null, 0).run();
        new SoftInputUpdate(player, true, "ignored", 0).run();
        assertEquals(Arrays.asList("setInputString:hello", "softInputClosed", "softInputCanceled"), player.engineCalls);
    }
}
