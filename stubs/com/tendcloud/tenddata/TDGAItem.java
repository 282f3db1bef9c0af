/*
 * Stand-in for the TalkingData game analytics service (not rebuilt): it logs what it is given,
 * under the tag "TalkingData".
 */
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAItem {

    public static void onUse(String item, int itemNumber) {
        Log.i(TalkingDataGA.TAG, "onUse " + item + " x" + itemNumber);
    }
}
