/*
 * Base class for pluggable SDK additions. The lifecycle hooks do nothing by default and onInit
 * returns true. IsMethodSupport and evalMethod look up public methods by name, ignoring case, so
 * AdditionManager can call subclasses without knowing their types.
 */
package com.privirix.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import java.lang.reflect.Method;
import java.util.Map;

public abstract class QCAddition {

    public boolean onInit(Map<String, String> args) {
        return  true;
    }

    public void onCreate(Bundle savedInstanceState) {

    }

    public void onStart() {

    }

    public void onStop() {

    }

    public void onConfigurationChanged(Configuration cfg) {

    }

    public void onWindowFocusChanged(boolean hasFocus) {

    }

    public void onRestart() {

    }

    public void onDestroy() {

    }

    public void onPause() {

    }

    public void onResume() {

    }

    public void onNewIntent(Intent intent) {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public int IsMethodSupport(String method) {
        int ret = 0;
        try {
            Class<?> clazz = this.getClass();
            Method[] methods = clazz.getMethods();

            for (Method method1 : methods) {
                // getMethods includes inherited public methods, so names such as onPause or
                // toString also count as supported.
                if (method1.getName().equalsIgnoreCase(method)) {
                    return 1;
                }
            }
        } catch (Exception e) {
            QCLogger.w(e);
        }
        return ret;
    }

    public Object evalMethod(String method, Object... args) {
        Object ret = null;
        try {
            Class<?> clazz = this.getClass();
            Method[] methods = clazz.getMethods();

            for (Method method1 : methods) {
                if (method1.getName().equalsIgnoreCase(method)) {
                    // Every public method whose name matches is invoked with the same array, and
                    // the last result is returned. A wrong argument count throws, which is logged,
                    // and ret keeps whatever value it held before.
                    ret = method1.invoke(this, args);
                }
            }
        } catch (Exception e) {
            QCLogger.w(e);
        }

        return ret;
    }

}
