/*
 * Hosts the Unity player and passes each Android lifecycle callback to the registered additions by
 * name through AdditionManager. onCreate must publish the activity in ToolUtil.currentActivity and
 * register additions before the first dispatch, since the additions read that activity. While
 * resumed, the activity holds a dim-screen wake lock and keeps the window in immersive full
 * screen. It drops the lock on pause and destroy.
 */
package com.privirix.sdk.unity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;

import com.privirix.sdk.AdditionManager;
import com.privirix.sdk.QCLogger;
import com.privirix.sdk.Toolkit.ToolUtil;
import com.unity3d.player.UnityPlayerActivity;

public class PriviRixUnityActivity extends UnityPlayerActivity {
    /**
     * ORed into the system UI flags together with the hide-navigation and full-screen flags on
     * KitKat and above.
     */
    public static final int SYSTEM_UI_FLAG_IMMERSIVE_STICKY = 0x00001000;

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToolUtil.currentActivity = this;
        AdditionManager.regAddition();
        AdditionManager.evalAdditions("onCreate", savedInstanceState);

        UnityCall.init();

        try {
            // On Ice Cream Sandwich and newer the window keeps the screen on for the activity's
            // whole life; a failure here is only logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception ex) {
            QCLogger.w(ex);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void setFullScreenAndKeepOn() {
        // Below KitKat no bit is set, so flag stays 0 and the decor view is left untouched.
        int flag = 0;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                flag |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                flag |= View.SYSTEM_UI_FLAG_FULLSCREEN;
                flag |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                flag |= SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }

            if (flag != 0) {
                getWindow().getDecorView().setSystemUiVisibility(flag);
            }
        } catch (Exception ex) {
            QCLogger.w(ex);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseWakeLock();
        AdditionManager.evalAdditions("onPause");
    }

    @Override
    protected void onResume() {
        // The wake lock and the additions run before super.onResume, so additions see the resume
        // before the Unity player does. Pause is the reverse: the player pauses first.
        acquireWakeLock();
        AdditionManager.evalAdditions("onResume");
        this.setFullScreenAndKeepOn();
        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Immersive mode is applied again each time the window regains focus, not only on resume.
        if (hasFocus) {
            this.setFullScreenAndKeepOn();
        }

        AdditionManager.evalAdditions("onWindowFocusChanged", hasFocus);
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onDestroy() {
        AdditionManager.evalAdditions("onDestroy");
        releaseWakeLock();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdditionManager.evalAdditions("onStart");
    }

    @Override
    protected void onStop() {
        AdditionManager.evalAdditions("onStop");
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AdditionManager.evalAdditions("onConfigurationChanged", newConfig);
    }

    @Override
    protected void onRestart() {
        AdditionManager.evalAdditions("onRestart");
        super.onRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        QCLogger.d("OnActivityResult:reqCode=" + requestCode + ", retCode=" + resultCode);
        AdditionManager.evalAdditions("onActivityResult", requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    PowerManager.WakeLock wakelock;
    private void acquireWakeLock() {
        // The null guard means repeated resumes create and acquire at most one lock, tagged with
        // the activity's class name.
        if (wakelock == null) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            wakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, this.getClass().getCanonicalName());
            wakelock.acquire();
        }
    }

    private void releaseWakeLock() {
        // Releases only a held lock, then clears the field so the next resume creates a fresh one.
        if (wakelock != null && wakelock.isHeld()) {
            wakelock.release();
            wakelock = null;
        }
    }
}
