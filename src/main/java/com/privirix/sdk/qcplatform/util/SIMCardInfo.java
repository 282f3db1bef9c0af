package com.privirix.sdk.qcplatform.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * Wraps the TelephonyManager taken once, in the constructor, from the given context.
 */
public class SIMCardInfo {

    private final TelephonyManager telephonyManager;

    public SIMCardInfo(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * The line-1 number, or null where the SIM gives none.
     */
    public String getNativePhoneNumber() {
        return telephonyManager.getLine1Number();
    }
}
