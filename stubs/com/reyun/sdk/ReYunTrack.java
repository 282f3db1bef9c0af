/*
 * Stand-in for the Reyun ad-tracking service (not rebuilt): it logs what it is given, under the
 * tag "ReYunTrack".
 */
package com.reyun.sdk;

import android.content.Context;
import android.util.Log;

public class ReYunTrack {

    public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
        Log.i("ReYunTrack", "init appKey=" + appKey + " channelId=" + channelId);
    }
}
