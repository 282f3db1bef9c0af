/*
 * Holds the platform SDK's process-wide static state and routes login and account calls to
 * QCAccountManager. InitSDK must run first: it stores the app credentials, the activity used for
 * toasts and resources, the "qcsdk" preferences and the account manager that every other call
 * depends on. AutoLogin checks for a network, asks the account manager to log in and falls back to
 * the login screen. Without a network, or when the login callback reports -1, it retries every
 * 2000 ms on the main thread. Messages are shown as toasts posted to the main looper, so they can
 * be sent from any thread.
 */
package com.privirix.sdk.qcplatform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.privirix.sdk.qc.R;
import com.privirix.sdk.qcplatform.ui.QCLoginActivity;
import com.privirix.sdk.qcplatform.ui.QCUserCenterActivity;
import com.privirix.sdk.qcplatform.util.Logger;
import com.privirix.sdk.qcplatform.util.ResManager;
import com.privirix.sdk.qcplatform.util.Toolkit;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * <p type='zh'>
 * <b>SDK对接类</b>
 * <br>使用流程说明:
 * <br>1. 调用 InitSDK() 初始化SDK
 * <br>2. 调用 AutoLogin() 进行自动登陆, 无法自动登陆时弹出登陆窗口
 * </p>
 *
 * <p type='en'>
 *     <b>Documentation of how to use:</b>
 *     <br>1. Call InitSDK() to complete SDK initialize.
 *     <br>2. Call AutoLogin() to log in automatically; the login window is shown if that is not possible.
 * </p>
 */
public class QCSdk{
    /**
     * Null until InitSDK assigns them; a second InitSDK call replaces them all.
     */
    private static String               appID, appKey;
    private static QCAccountManager     accMgr;
    private static Context              activityContext;
    private static SharedPreferences    sharePref;

    /**
     * Exceptions are logged and swallowed. accMgr is assigned last, so a failure on the first call
     * leaves it null, and AutoLogin and ShowLogin then show their not-initialised message.
     */
    public static void InitSDK(Activity ctx, final String appid, final String appkey, QCPlatformHandle interfaceHandle,String...parentAppIDs) {
        try {
            appID = appid;
            appKey = appkey;
            activityContext = ctx;
            ResManager.setPackageName(ctx.getApplicationInfo().packageName);
            Toolkit.currentActivity = ctx;
            sharePref = ctx.getSharedPreferences("qcsdk", Context.MODE_PRIVATE);

            accMgr = new QCAccountManager(appID, appKey, parentAppIDs, interfaceHandle);
        } catch (Exception e) {
            Logger.w(e);
        }
   }

    /**
     * Has no null check, so calling it before InitSDK throws NullPointerException.
     */
    public static String GetQuickID(){
        return accMgr.GetQuickID();
    }
    /*
    * 尝试进行自动登陆
    * */
    public static void AutoLogin(final Context ctx){
        try {
            if (accMgr == null){
                ShowMessage("\ufffd\ufffd\ufffd\u0235\ufffd\ufffd\ufffdInitSDK");
                return;
            }

            // getNetworkInfo returns null on devices without that network type, which counts as
            // not connected.
            ConnectivityManager con = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getNetworkInfo returns null on devices without that network type, which counts as
            // not connected.
            NetworkInfo wifiInfo = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileInfo = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            boolean wifi = wifiInfo != null && wifiInfo.isConnectedOrConnecting();
            boolean internet = mobileInfo != null && mobileInfo.isConnectedOrConnecting();

            // Either network type counts. The non-short-circuit | still evaluates both flags, but
            // both are already computed.
            if(wifi | internet){
                // A false return from the account manager means no automatic login is possible, so
                // the login window opens. A callback with a non-zero result shows the code, and
                // only -1 schedules another attempt after 2000 ms.
                if(!accMgr.AutoLogin(new QCPlatformHandle(){
                    @Override
                    public void handleEvent(QCPlatformHandle.QCPlatformEvent evt, int result, Map<String, String> data){
                        if (result != 0){
                            ShowMessage("\ufffd\u0536\ufffd\ufffd\ufffd\u00bc\ufffd\ufffd\ufffd\ufffdcode="+result);
                            if (result == -1) {
                                tryAutoLogin(ctx, 2000);
                            }
                        }
                    }
                }))
                    ShowLogin(ctx);
            }
            else{
                // With no network, the attempt repeats every 2000 ms until a network appears; each
                // pass calls AutoLogin again and does the same checks.
                Logger.w("\u00fb\ufffd\u043c\ufffd\u2d7d\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u78ec\ufffd\u04fa\ufffd2\ufffd\ub8ec\ufffd\ufffd\ufffd\ufffd\u05b4\ufffd\ufffd\ufffd\u0536\ufffd\ufffd\ufffd\u00bc");
                tryAutoLogin(ctx, 2000);
            }
        } catch (Exception e) {
            Logger.w(e);
        }
    }

    /**
     * Posts to the main looper. AutoLogin catches Exception itself, so the catch here only sees
     * other Throwables, such as Errors, and then reposts with the same delay.
     */
    private static void tryAutoLogin(final Context ctx, final long delay) {
        Handler h = new Handler(Looper.getMainLooper());
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    AutoLogin(ctx);
                } catch (Throwable e) {
                    tryAutoLogin(ctx, delay);
                }
            }
        }, delay);
    }

    /**
     * <p type='zh'>
     * 显示登陆窗口
     * </p>
     *
     * <p type='en'>
     * Show login window.
     * </p>
     */
    public static void ShowLogin(Context ctx){
        try {
            if (accMgr == null){
                ShowMessage("\ufffd\ufffd\ufffd\u0235\ufffd\ufffd\ufffdInitSDK");
                return;
            }
            // The login activity receives the stored credentials as "appid" and "appkey" extras.
            Intent intent = new Intent();
            intent.putExtra("appid", appID);
            intent.putExtra("appkey", appKey);
            intent.setClass(ctx , QCLoginActivity.class);
            ctx.startActivity(intent);
        } catch (Exception e) {
            Logger.w(e);
        }
    }

    /**
     * <p type='zh'>
     * 显示用户中心
     * </p>
     *
     * <p type='en'>
     * Show user center
     * </p>
     */
    public static void ShowUserCenter(Context ctx){
        try {
            // The user center opens only when a non-empty login token is present; otherwise a
            // not-logged-in toast is shown.
            if (accMgr == null || accMgr.currToken == null || accMgr.currToken.length() == 0){
                ShowMessage(ctx.getString(R.string.qc_login_ui_notify_no_login));
            }
            else {
                Intent intent = new Intent();
                intent.setClass(ctx, QCUserCenterActivity.class);
                ctx.startActivity(intent);
            }
        } catch (Exception e) {
            Logger.w(e);
        }
    }

    /*
    * 在UI线程显示提示信息
    * */
    public static void ShowMessage(final String text){
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                try{
                    // Uses activityContext, so before InitSDK the toast fails, and the empty catch
                    // drops the failure quietly.
                    Toast.makeText(activityContext, text, Toast.LENGTH_SHORT).show();
                } catch (Exception e){
                }
            }
        });
    }

    public static void ShowMessage(final int textRes){
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new Runnable() {
            @Override
            public void run() {
                try{
                    // The resource id is turned into a string on the main thread when the runnable
                    // runs, not at the time of the call.
                    Toast.makeText(activityContext, QCSdk.GetStringResource(textRes), Toast.LENGTH_SHORT).show();
                } catch (Exception e){

                }

            }

        });
    }

    public static String GetStringResource(int res){
        // Throws NullPointerException if InitSDK has not set activityContext.
        return activityContext.getResources().getString(res);
    }

    public static String getLanguage(){
        return Locale.getDefault().getLanguage();
    }

    public static String getCountryIso(){
        // Prefers the SIM country and falls back to the locale's country when the SIM gives an
        // empty string. Any exception leaves the result as "".
        String res = "";
        try {
            TelephonyManager telManager = (TelephonyManager)activityContext.getSystemService(Context.TELEPHONY_SERVICE);
            if(telManager != null)
                res = telManager.getSimCountryIso();

            if ("".equals(res))
                res = Locale.getDefault().getCountry();
        } catch (Exception e) {
        }
        return res;
    }

    public static void setValue(String...kvarray){
        SharedPreferences.Editor editor = sharePref.edit();
        // Arguments are key, value pairs; an odd trailing key is ignored, so ("a","1","b") stores
        // only a=1.
        for(int i = 0;i<kvarray.length/2; ++i)
        {
            editor.putString(kvarray[i*2], kvarray[i*2+1]);
        }
        // commit writes synchronously, so the values are saved before this returns.
        editor.commit();
    }

    public static String getValue(String key, String defValue){
        return sharePref.getString(key,defValue);
    }

    public static boolean needBindAccount(){
        // True only when the current login is a quick login that is not yet bound to an account.
        return accMgr != null && accMgr.currIsQuickLogin && !accMgr.currIsBind;
    }

    public static void bindAccount(String nickname, String password, QCPlatformHandle handle)
    {
        // Without InitSDK, the handle is told at once: BindAcc with result -1001 and an empty data
        // map.
        if(accMgr != null)
            accMgr.BindAccount(nickname, password, handle);
        else
            handle.handleEvent(QCPlatformHandle.QCPlatformEvent.BindAcc, -1001, new HashMap<String, String>());
    }

}
