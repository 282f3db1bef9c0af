package com.privirix.sdk.Toolkit;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.privirix.sdk.qcplatform.util.Toolkit;

/**
 * The additions' name for the platform Toolkit: both share one currentActivity.
 */
public class ToolUtil extends Toolkit {

    /**
     * Shows the text as a short toast on the main looper, with currentActivity.
     */
    public static void ShowMessage(final String text) {
        // Posted to the main looper, so it can be called from any thread. The toast uses whatever
        // currentActivity is when the post runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(currentActivity, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
