package com.privirix.crop.util;

/**
 * 三次缓入缓出
 */
public final class CubicEasing {

    /**
     * Here end is the total change added to start, not the target value; at time equal to duration
     * the result is start plus end.
     */
    public static float easeOut(float time, float start, float end, float duration) {
        return end * ((time = time / duration - 1) * time * time + 1) + start;
    }

    public static float easeIn(float time, float start, float end, float duration) {
        return end * (time /= duration) * time * time + start;
    }

    /**
     * The first half eases in over duration/2 and the second half eases out, meeting at start plus
     * end/2.
     */
    public static float easeInOut(float time, float start, float end, float duration) {
        if ((time /= duration / 2) < 1) {
            return end / 2 * time * time * time + start;
        }
        return end / 2 * ((time -= 2) * time * time + 2) + start;
    }
}
