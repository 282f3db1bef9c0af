/*
 * Bridges the QC platform SDK into the addition system. onCreate reads the app ID and key from
 * manifest metadata and initializes QCSdk with this object as its callback handler. Login,
 * auto-login and user-center requests are posted to the main thread. The SDK's results come back
 * through handleEvent, which forwards them to AdditionManager as "auth" or "bindAccount" events.
 */
package com.privirix.qcsdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.privirix.sdk.AdditionManager;
import com.privirix.sdk.QCAddition;
import com.privirix.sdk.QCErrorCode;
import com.privirix.sdk.QCLogger;
import com.privirix.sdk.Toolkit.ToolUtil;
import com.privirix.sdk.addition.IAuthSupport;
import com.privirix.sdk.addition.IGetQuickIDSupport;
import com.privirix.sdk.qcplatform.QCPlatformHandle;
import com.privirix.sdk.qcplatform.QCSdk;

import java.util.Map;

public class QCSDKDelegate extends QCAddition implements IGetQuickIDSupport, IAuthSupport, QCPlatformHandle {

    protected String AppID;
    protected String AppCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.AppID = ToolUtil.FindManifestData("QCSDK_APPID");
        this.AppCode = ToolUtil.FindManifestData("QCSDK_APPKEY");
        QCLogger.d("QCSDKDelegate 初始化！");
        // Passing this registers the delegate as the handler whose handleEvent receives the
        // platform's results.
        QCSdk.InitSDK(ToolUtil.currentActivity, AppID, AppCode, this);
    }

    @Override
    public void handleEvent(QCPlatformEvent type, int errCode, Map<String, String> args) {
        switch (type) {
            case CancelLogin:
                // A cancellation is reported as an "auth" event with the enum ordinal as its error
                // code, so listeners see the same event type as a successful login.
                AdditionManager.handleEvent("auth", QCErrorCode.CanelOperation.ordinal());
                break;
            case Login:
                String userID = args.get("userid");
                String token = args.get("token");
                // The key-value pairs are passed flat, and AdditionManager.handleEvent drops any
                // pair whose value is null, such as a missing token or userid.
                AdditionManager.handleEvent("auth", QCErrorCode.SUCCESS.ordinal(), "token", token,
                        "userid", userID, "3rdplatform", "qc");
                break;
            case BindAcc:
                AdditionManager.handleEvent("bindAccount", errCode, args);
                break;
        }
    }

    @Override
    public void GetQuickID(Map<String, String> args) {
        String uuid = QCSdk.GetQuickID();
        QCLogger.d("GetQuickID=" + uuid);
        AdditionManager.handleEvent("getQuickID",
                QCErrorCode.SUCCESS.ordinal(), "quick_id", uuid);
    }

    @Override
    public void auth(Map<String, String> args) {
        // Posting to the main looper runs the login UI on the UI thread, whatever thread auth is
        // called from; the result arrives later through handleEvent.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                QCSdk.ShowLogin(ToolUtil.currentActivity);
            }
        });
    }

    public void AutoAuth(Map<String, String> args) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                QCSdk.AutoLogin(ToolUtil.currentActivity);
            }
        });
    }

    @Override
    public void cancelAuth(Map<String, String> args) {

    }

    public void showUserCenter(Map<String, String> args) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                QCSdk.ShowUserCenter(ToolUtil.currentActivity);
            }
        });
    }

    public int needBindAccount(Map<String, String> args)
    {
        // The flag is turned into 1 or 0, which is the Integer that
        // AdditionManager.evalReturnIntAdditions casts its result to.
        return QCSdk.needBindAccount()? 1: 0;
    }

    public void bindAccount(Map<String, String> args)
    {
        String acc = args.get("account");
        String pwd = args.get("password");
        QCSdk.bindAccount(acc, pwd,this);
    }
}
