/*
 * Checks each cubic easing curve at the start, the midpoint and the end of its duration.
 */
package com.privirix.crop.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CubicEasingTest {

    @Test
    public void startEndAndMidpoint() {
        // start 10, change 20, duration 2
        assertEquals(10f, CubicEasing.easeIn(0, 10, 20, 2), 1e-4);
        // Half the time cubed is 0.125, so easeIn gives 10 + 20 * 0.125 = 12.5.
        assertEquals(12.5f, CubicEasing.easeIn(1, 10, 20, 2), 1e-4);
        assertEquals(30f, CubicEasing.easeIn(2, 10, 20, 2), 1e-4);
        assertEquals(10f, CubicEasing.easeOut(0, 10, 20, 2), 1e-4);
        // easeOut mirrors easeIn: 30 - 2.5 = 27.5.
        assertEquals(27.5f, CubicEasing.easeOut(1, 10, 20, 2), 1e-4);
        assertEquals(30f, CubicEasing.easeOut(2, 10, 20, 2), 1e-4);
        assertEquals(10f, CubicEasing.easeInOut(0, 10, 20, 2), 1e-4);
        // easeInOut reaches half the change, 20, at the midpoint.
        assertEquals(20f, CubicEasing.easeInOut(1, 10, 20, 2), 1e-4);
        assertEquals(30f, CubicEasing.easeInOut(2, 10, 20, 2), 1e-4);
    }
}
