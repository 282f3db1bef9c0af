package com.privirix.crop.util;

/**
 * 三次缓入缓出
 */
public final class CubicEasing {

    /**
     * At time equal to duration the result is start plus change.
     */
    public static float easeOut(float time, float start, float change, float duration) {
        return change * ((time = time / duration - 1) * time * time + 1) + start;
    }

    public static float easeIn(float time, float start, float change, float duration) {
        return change * (time /= duration) * time * time + start;
    }

    /**
     * The first half eases in over duration/2 and the second half eases out, meeting at start plus
     * change/2.
     */
    public static float easeInOut(float time, float start, float change, float duration) {
        if ((time /= duration / 2) < 1) {
            return change / 2 * time * time * time + start;
        }
        return change / 2 * ((time -= 2) * time * time + 2) + start;
    }
}
