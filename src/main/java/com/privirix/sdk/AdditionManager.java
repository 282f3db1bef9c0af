/*
 * Keeps a registry of QCAddition plugins loaded from manifest metadata and dispatches calls to
 * them by method name. regAddition fills the map and reads ToolUtil.currentActivity to do so.
 * initAdditions, the eval methods and IsMethodSupport then iterate over every loaded addition, and
 * each addition resolves the method name by reflection. Results flow back the other way: additions
 * call handleEvent, which passes them to every registered IAdditionEventHandle. A separate static
 * byte-array map lets callers share prepared data by key.
 */
package com.privirix.sdk;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.privirix.sdk.Toolkit.ToolUtil;
import com.privirix.sdk.addition.IAdditionEventHandle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class AdditionManager {

    public static final String TAG = "AdditionManager";

    public static final String META_PREFIX = "Addition_";

    /**
     * Keyed by the metadata name with the "Addition_" prefix removed; because this is a HashMap,
     * additions are called in no fixed order.
     */
    private static HashMap<String, QCAddition> additionMap = new HashMap<String, QCAddition>();

    /**
     * Because this is a set, registering the same handle twice keeps only one entry.
     */
    private static HashSet<IAdditionEventHandle> eventHandles = new HashSet<IAdditionEventHandle>();

    private static HashMap<String, byte[]> prepareData = new HashMap<String, byte[]>();

    public static void regAddition() {
        try {
            // Debug logging is switched on before anything else so that the loading messages below
            // are shown.
            if ("true".equalsIgnoreCase(ToolUtil.FindManifestData("debug"))) {
                QCLogger.showDebugInfo();
            }

            QCLogger.d(TAG + ".regAddition start");
            Activity ac = ToolUtil.currentActivity;
            ApplicationInfo appInfo = ac.getPackageManager().getApplicationInfo(ac.getPackageName(), PackageManager.GET_META_DATA);

            // Clearing first means a repeat call replaces the earlier instances instead of adding
            // to them.
            additionMap.clear();
            // When the manifest has no meta-data, metaData is null, and the outer catch handles
            // the resulting exception, which leaves the map empty.
            for (String metaName : appInfo.metaData.keySet()) {
                if (metaName.startsWith(META_PREFIX)) {
                    String className = appInfo.metaData.getString(metaName);
                    QCLogger.d(TAG + ".LoadAddition" + className);
                    try {
                        QCLogger.d(TAG + ".regAddition add " + metaName + ":" + className);
                        Class<?> clazz = Class.forName(className);
                        QCAddition addition = (QCAddition) clazz.newInstance();

                        // For example, "Addition_QCSDK" is stored under "QCSDK". A class that
                        // fails to load or is not a QCAddition is logged and skipped, and the
                        // remaining entries still load.
                        additionMap.put(metaName.substring(META_PREFIX.length()), addition);
                    } catch (Exception ex) {
                        QCLogger.d(TAG + ".LoadAddition [" + className + "] error");
                        QCLogger.i(ex);
                    }
                }
            }
        } catch (Exception ex) {
            QCLogger.i(ex);
        }
    }

    public static void RegEventHandle(IAdditionEventHandle handle) {
        QCLogger.d(TAG + ".RegEventHandle add " + handle.toString());
        eventHandles.add(handle);
    }

    public static void UnregEventHandle(IAdditionEventHandle handle) {
        QCLogger.d(TAG + ".UnregEventHandle add " + handle.toString());
        eventHandles.remove(handle);
    }

    public static boolean initAdditions(Map<String, String> args) {
        QCLogger.d(TAG + ".initAdditions start");
        boolean result=true;
        for (QCAddition addition : additionMap.values()) {
            try {
                // Results are ANDed, so a single false makes the whole init false; an addition
                // that throws is logged and leaves the result unchanged.
                result&=addition.onInit(args);

            } catch (Exception e) {
                Log.e(TAG, "Call Extend initAdditions method:" + addition.toString() + " error", e);
            }
        }

        return result;
    }

    public static void evalAuth(Map<String, String> args) {
        evalAdditions("auth", args);
    }

    public static void evalCancelAuth(Map<String, String> args) {
        evalAdditions("cancelAuth", args);
    }

    public static void evalPurchase(Map<String, String> args) {
        evalAdditions("purchase", args);
    }

    public static void evalRecordEvent(Map<String, String> args) {
        evalAdditions("recordEvent", args);
    }

    public static void evalChangeAccount(Map<String, String> args) {
        evalAdditions("changeAccount", args);
    }

    public static void evalPush(Map<String, String> args) {
        evalAdditions("push", args);
    }

    public static void evalCancelPush(Map<String, String> args) {
        evalAdditions("cancelPush", args);
    }

    public static void evalCancelAllPush(Map<String, String> args) {
        evalAdditions("cancelAllPush", args);
    }

    public static void evalPlayAd(Map<String, String> args) {
        evalAdditions("playAd", args);
    }

    public static void evalQuit(Map<String, String> args) {
        evalAdditions("quit", args);
    }

    public static void evalShare(Map<String, String> args) {
        evalAdditions("share", args);
    }


    public static void evalGetQuickID(Map<String, String> args) {
        evalAdditions("GetQuickID", args);
    }


    public static void evalAdditions(String method, Object... args) {
        QCLogger.d(AdditionManager.TAG + ".evalAdditions method=" + method);

        for (QCAddition addition : additionMap.values()) {
            // Every addition is tried, and one without a matching public method just returns null,
            // with no error.
            addition.evalMethod(method, args);
        }
    }

    public static int evalReturnIntAdditions(String method, Object... args) {
        QCLogger.d(AdditionManager.TAG + ".evalReturnIntAdditions method=" + method);

        Object obj = null;
        for (QCAddition addition : additionMap.values()) {
            // The last non-null result is kept, so additions without the method do not hide it.
            Object ret = addition.evalMethod(method, args);
            if (ret != null) {
                obj = ret;
            }
        }

        // Returns 0 when no addition gave a non-null result; a non-Integer result throws
        // ClassCastException here.
        return obj == null ? 0 : (Integer) obj;
    }

    public static void handleEvent(String type, int errCode, String... kv) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Arguments are read as alternating keys and values. For ("token", null, "userid", "7")
        // only userid=7 is kept, and an odd trailing key is ignored.
        for (int i = 0; i < kv.length; i += 2) {
            if (kv.length > i + 1 && kv[i] != null && kv[i + 1] != null) {
                map.put(kv[i], kv[i + 1]);
            }
        }

        handleEvent(type, errCode, map);
    }

    public static void handleEvent(String type, int errCode, Map<String, String> args) {
        QCLogger.d(AdditionManager.TAG + ".handleEvent type=" + type + ", errCode" + errCode);

        for (IAdditionEventHandle handle : eventHandles) {
            try {
                // Each handler is wrapped in its own try, so one failing listener does not stop
                // delivery to the others.
                handle.handleEvent(type, errCode, args);
            } catch (Exception e) {
                Log.e(TAG, "Call handleEvent method:" + handle.toString() + " error", e);
            }
        }
    }

    //共享数据设置
    public static void RegPrepareData(String key, byte[] data) {
        prepareData.put(key, data);
    }

    public static byte[] GetPrepareData(String key) {
        return prepareData.get(key);
    }

    public static void RemovePrepareData(String key) {
        prepareData.remove(key);
    }


    /**
     * 系统方法是否已经支持
     */
    public static int IsMethodSupport(String method) {
        QCLogger.d(AdditionManager.TAG + ".evalAdditions check method=" + method);
        int ret = 0;
        for (QCAddition addition : additionMap.values()) {
            // Stops at the first addition that reports support, so the result is 1 if any loaded
            // addition has a public method of that name, ignoring case, and 0 otherwise.
            ret = addition.IsMethodSupport(method);
            if (ret != 0)
                break;
        }

        return ret;
    }
}
