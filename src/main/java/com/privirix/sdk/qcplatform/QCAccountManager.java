/*
 * Each public call turns its arguments into name/value pairs and hands them to request, which
 * signs them and posts them on a new thread. Handles are then called on that thread, not the main
 * thread. A successful login fills the shared curr fields and saves last_token, which AutoLogin
 * reuses and Logout clears. instance points at the most recently constructed manager.
 */
package com.privirix.sdk.qcplatform;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.privirix.sdk.qc.R;
import com.privirix.sdk.qcplatform.QCPlatformHandle.QCPlatformEvent;
import com.privirix.sdk.qcplatform.util.Toolkit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Client of the QC account server (manifest setting QCSDK_ServerURL). Each request is a signed
 * POST to the server address plus the action name, made on its own thread; the JSON reply's
 * "error" (0 = success, -1 = no reply) and its other fields go to the handle passed to that call.
 * A successful login also goes to the handle given to InitSDK, and is saved for AutoLogin.
 */
public class QCAccountManager {
    /**
     * Reassigned by every constructor, so the latest manager replaces any earlier one.
     */
    public static QCAccountManager instance;
    /**
     * Sent with changepwd and bind requests. It stays empty until a login succeeds, and becomes
     * empty again after Logout.
     */
    public String currToken = "";
    public boolean currIsQuickLogin;
    public boolean currIsBind;
    public String currAccount;
    public String currbindAccount;
    private String currUserID;
    private String appID, appKey, serverURL;
    /**
     * Only the first entry is used, as the game channel; a null or empty array gives an empty
     * string.
     */
    private String[] parentAppIDs;
    private QCPlatformHandle initHandle;

    public QCAccountManager(String appID, String appKey, String[] parentAppIDs, QCPlatformHandle handle) {
        this.appID = appID;
        this.appKey = appKey;
        this.parentAppIDs = parentAppIDs;
        this.initHandle = handle;
        // Action names are appended to this value directly, so it must already end with whatever
        // separator the actions need.
        this.serverURL = Toolkit.FindManifestData("QCSDK_ServerURL");
        instance = this;
    }

    public String GetQuickID() {
        return Toolkit.GetDeviceUUID();
    }

    /**
     * Returns false when no login is saved; otherwise logs in again with the saved token.
     */
    public boolean AutoLogin(QCPlatformHandle handle) {
        String token = QCSdk.getValue("last_token", "");
        if (token.length() == 0)
            return false;
        request(QCPlatformEvent.Login, handle, "tokenlogin", "token", token);
        return true;
    }

    public void QuickLogin(QCPlatformHandle handle) {
        // The device UUID serves as the guest identity.
        request(QCPlatformEvent.Login, handle, "quicklogin", "deviceid", GetQuickID());
    }

    public void AccLogin(String account, String password, QCPlatformHandle handle) {
        request(QCPlatformEvent.Login, handle, "login", "account", account, "password", password);
    }

    public void AccReg(String account, String password, QCPlatformHandle handle) {
        // Registration is reported as a Login event, so a successful one sets up the session and
        // saves the credentials just as AccLogin does.
        request(QCPlatformEvent.Login, handle, "register", "account", account, "password", password);
    }

    public void SendCode(String account, QCPlatformHandle handle) {
        request(QCPlatformEvent.SendCode, handle, "sendcode", "account", account);
    }

    /**
     * Resets the password with a code from SendCode and needs no login. The two-string overload
     * below instead changes the password of the logged-in account through currToken.
     */
    public void ModifyPassword(String account, String code, String newPassword, QCPlatformHandle handle) {
        request(QCPlatformEvent.ModifyPwd, handle, "resetpwd", "account", account, "code", code, "password", newPassword);
    }

    public void ModifyPassword(String oldPassword, String newPassword, QCPlatformHandle handle) {
        request(QCPlatformEvent.ModifyPwd, handle, "changepwd", "token", currToken, "oldpassword", oldPassword, "password", newPassword);
    }

    public void BindAccount(String account, String password, QCPlatformHandle handle) {
        request(QCPlatformEvent.BindAcc, handle, "bind", "token", currToken, "account", account, "password", password);
    }

    /**
     * Reports the cancel straight to the init handle on the caller's thread, with code 0 and an
     * empty map; no request is sent.
     */
    public void CancelLogin() {
        initHandle.handleEvent(QCPlatformEvent.CancelLogin, 0, new HashMap<String, String>());
    }

    /**
     * The saved token is cleared too, so AutoLogin returns false afterwards. last_account and
     * last_password are kept.
     */
    public void Logout() {
        currToken = "";
        currUserID = null;
        currAccount = null;
        currbindAccount = null;
        currIsQuickLogin = false;
        currIsBind = false;
        QCSdk.setValue("last_token", "");
    }

    public void GoToFanpage(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.qc_fanpage_url))));
    }

    public String getGameID() {
        return appID;
    }

    public String getGameChannel() {
        return parentAppIDs != null && parentAppIDs.length > 0 ? parentAppIDs[0] : "";
    }

    public String getUserID() {
        return currUserID;
    }

    /**
     * kv: the request's name, value pairs; all of them are signed in that order.
     */
    private void request(final QCPlatformEvent event, final QCPlatformHandle handle, final String action, final String... kv) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                // Pairs are read two at a time, and an odd trailing name is dropped. For example
                // ("account","a","password","p") gives the keys {account, password}.
                String[] keys = new String[kv.length / 2];
                for (int i = 0; i < keys.length; ++i) {
                    keys[i] = kv[i * 2];
                    params.add(new BasicNameValuePair(kv[i * 2], kv[i * 2 + 1]));
                }
                // The sign pair is added after the keys are collected, so it is not part of what
                // it signs.
                params.add(new BasicNameValuePair("sign", Toolkit.MakeSign(params, appKey, keys)));
                String reply = Toolkit.ToWebService(serverURL + action, "post", params);
                // A missing reply becomes an empty map, which yields code -1 on the next line.
                Map<String, String> data = reply == null ? new HashMap<String, String>() : Toolkit.ParseJsonToMap(reply);
                int errCode = data.containsKey("error") ? Integer.parseInt(data.get("error")) : -1;

                // On a successful login the reply's fields replace the whole current session, and
                // its token is saved for AutoLogin.
                if (errCode == 0 && event == QCPlatformEvent.Login) {
                    currUserID = data.get("userid");
                    currToken = data.get("token");
                    currAccount = data.get("account");
                    currbindAccount = data.get("bindaccount");
                    currIsQuickLogin = "1".equals(data.get("quick"));
                    currIsBind = "1".equals(data.get("bind"));
                    QCSdk.setValue("last_token", currToken);
                    // For these two actions only, kv[1] and kv[3] are the account and the
                    // password, because their pairs come in that order.
                    if (action.equals("login") || action.equals("register"))
                        QCSdk.setValue("last_account", kv[1], "last_password", kv[3]);
                    // The init handle hears of each successful login once: here when the caller
                    // passed a different handle, otherwise through the final call below.
                    if (handle != initHandle)
                        initHandle.handleEvent(event, errCode, data);
                } else if (errCode == 0 && event == QCPlatformEvent.BindAcc) {
                    currIsBind = true;
                    currbindAccount = data.get("bindaccount");
                } else if (errCode > 0 && action.equals("tokenlogin")) {
                    // The server no longer knows the saved login: forget it, so the next
                    // AutoLogin opens the login window.
                    QCSdk.setValue("last_token", "");
                }
                // Every reply, successful or not, reaches the caller's handle last, after the
                // shared state has been updated.
                handle.handleEvent(event, errCode, data);
            }
        }).start();
    }
}
