/*
 * When the addition is created, reads the app key from the manifest meta-data entry Reyun_AppKey
 * and initializes ReYunTrack with it and an empty channel id.
 */
package com.privirix.sdk.reyun;

import android.os.Bundle;

import com.privirix.sdk.QCAddition;
import com.privirix.sdk.QCLogger;
import com.privirix.sdk.Toolkit.ToolUtil;
import com.reyun.sdk.ReYunTrack;

public class ReyunDelegate extends QCAddition
{
    private String appKey = "";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        appKey = ToolUtil.FindManifestData("Reyun_AppKey");

        ReYunTrack.initWithKeyAndChannelId(ToolUtil.currentActivity, appKey, "");

        QCLogger.i("ReyunDelegate onCreate, appKey = " + appKey);
    }
}
