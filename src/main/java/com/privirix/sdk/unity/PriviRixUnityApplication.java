/*
 * At process start, finds every manifest meta-data key beginning with "ApplicationEntry_" and
 * treats its value as a class name. It then calls that class's static
 * onApplicationCreate(Application) by reflection. Entries fail independently: a missing class or
 * method is printed and the loop moves on. Calls follow the bundle's key-set order, which is not
 * sorted.
 */
package com.privirix.sdk.unity;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.privirix.sdk.QCLogger;

import java.lang.reflect.Method;
import java.util.Set;

public class PriviRixUnityApplication extends Application {
    public static final String META_PREFIX = "ApplicationEntry_";
    private static String TAG = "PriviRixUnityApplication";

    @Override
    public void onCreate() {
        QCLogger.d("PriviRixUnityApplication onCreate", TAG);
        ApplicationInfo appInfo = null;
        try {
            appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (appInfo != null && appInfo.metaData != null) {
            Set<String> keys = appInfo.metaData.keySet();
            for(String key : keys) {
                if (key.startsWith(META_PREFIX)) {
                    String entry = appInfo.metaData.getString(key);
                    QCLogger.d("Call application entry " + entry, TAG);
                    try {
                        Class<?> cls = Class.forName(entry);
                        // getDeclaredMethod finds only a method declared on that class itself, and
                        // invoke with a null target works only for a static method.
                        Method method = cls.getDeclaredMethod("onApplicationCreate", Application.class);
                        method.invoke(null, this);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }
}
