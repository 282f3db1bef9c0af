package com.privirix.sdk.unity;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PriviRixUnityActivityTest {

    @Test
    public void starts() {
        PriviRixUnityActivity activity = Robolectric.setupActivity(PriviRixUnityActivity.class);
        assertTrue(activity != null);
    }
}
