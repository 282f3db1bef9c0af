/*
 * Stand-in for the TalkingData game analytics service (not rebuilt): it logs what it is given,
 * under the tag "TalkingData".
 */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class TalkingDataGA {

    static final String TAG = "TalkingData";

    public static void init(Context context, String appId, String channel) {
        Log.i(TAG, "init appId=" + appId + " channel=" + channel);
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public static void onKill() {
        Log.i(TAG, "onKill");
    }

    public static void onEvent(String eventId, Map<String, ?> data) {
        Log.i(TAG, "onEvent " + eventId + " " + data);
    }
}
