package com.privirix.sdk.qcplatform;

import android.app.Activity;

// SKELETON: to be written (issue 4).
public class QCAccountManager {
    public static QCAccountManager instance;
    public String currToken;
    public boolean currIsQuickLogin;
    public boolean currIsBind;
    public String currAccount;
    public String currbindAccount;

    public QCAccountManager(String appID, String appKey, String[] parentAppIDs, QCPlatformHandle handle) {
        instance = this;
    }

    public String GetQuickID() { return null; }
    public boolean AutoLogin(QCPlatformHandle handle) { return false; }
    public void QuickLogin(QCPlatformHandle handle) { }
    public void AccLogin(String account, String password, QCPlatformHandle handle) { }
    public void AccReg(String account, String password, QCPlatformHandle handle) { }
    public void SendCode(String account, QCPlatformHandle handle) { }
    public void ModifyPassword(String account, String code, String newPassword, QCPlatformHandle handle) { }
    public void ModifyPassword(String oldPassword, String newPassword, QCPlatformHandle handle) { }
    public void BindAccount(String account, String password, QCPlatformHandle handle) { }
    public void CancelLogin() { }
    public void Logout() { }
    public void GoToFanpage(Activity activity) { }
    public String getGameID() { return null; }
    public String getGameChannel() { return null; }
    public String getUserID() { return null; }
}
