/*
 * Starts Bugly crash reporting when the host SDK creates this addition, using the Bugly_AppID
 * value from the manifest and the current activity, and offers static calls that raise Bugly's
 * test Java, native and ANR crashes to check reporting.
 */
package com.privirix.sdk.bugly;

import android.os.Bundle;

import com.privirix.sdk.QCAddition;
import com.privirix.sdk.QCLogger;
import com.privirix.sdk.Toolkit.ToolUtil;
import com.tencent.bugly.crashreport.CrashReport;

public class BuglyDelegate extends QCAddition {
	// Bugly 的 App ID
	private String appID = "";

	@Override
	public void onCreate(Bundle bundle) {
		appID = ToolUtil.FindManifestData("Bugly_AppID");
		CrashReport.initCrashReport(ToolUtil.currentActivity, appID, false);
		QCLogger.i("BuglyDelegate onCreate, appID = " + appID);
	}

	public static void testJavaCrash() {
		CrashReport.testJavaCrash();
	}

	public static void testNativeCrash() {
		CrashReport.testNativeCrash();
	}

	public static void testANRCrash() {
		CrashReport.testANRCrash();
	}
}
