/*
 * Bridges the host's addition lifecycle and event calls to the TalkingData game analytics SDK.
 * onCreate reads the app ID from the manifest, a later "launch" event uses it to initialize the
 * SDK, and a "login" event creates the account object that "levelUp" events depend on. recordEvent
 * picks a handler by case-insensitive event ID; each handler pulls string fields from the params
 * map, parses numbers where the SDK needs them and makes one SDK call, while unknown IDs go out as
 * custom events. Pause, resume and destroy forward to the SDK's session calls using the shared
 * current activity.
 */
package com.privirix.sdk.talkingdata;

import android.os.Bundle;

import com.privirix.sdk.QCAddition;
import com.privirix.sdk.QCLogger;
import com.privirix.sdk.Toolkit.ToolUtil;
import com.privirix.sdk.addition.IDataAnalyzeSupport;
import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.Map;

public class TalkingDataDelegate extends QCAddition implements IDataAnalyzeSupport {

    /**
     * Set in onCreate and read only when "launch" initializes the SDK, so a launch event sent
     * before onCreate would initialize with an empty ID.
     */
    private String appID = "";
    /**
     * Null until the first "login" event; each later login replaces it.
     */
    private TDGAAccount mAccount = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        appID = ToolUtil.FindManifestData("TalkingData_AppID");
        QCLogger.i ("TalkingDataDelegate onCreate, appID = " + appID);
    }

    @Override
    public void onPause() {
        QCLogger.i ("TalkingDataDelegate onPause");
        TalkingDataGA.onPause(ToolUtil.currentActivity);
    }

    @Override
    public void onResume() {
        QCLogger.i ("TalkingDataDelegate onResume");
        TalkingDataGA.onResume(ToolUtil.currentActivity);
    }

    @Override
    public void onStart() {
        QCLogger.i ("TalkingDataDelegate onStart");
    }

    @Override
    public void onStop() {
        QCLogger.i ("TalkingDataDelegate onStop");
    }

    @Override
    public void onRestart() {
        QCLogger.i ("TalkingDataDelegate onRestart");
    }

    @Override
    public void onDestroy() {
        QCLogger.i ("TalkingDataDelegate onDestroy");
        TalkingDataGA.onKill();
    }

    @Override
    public void recordEvent(Map<String, String> params) {
        // A missing key or a non-numeric field surfaces as an exception and is printed here, so a
        // bad event is dropped without reaching the caller. For example, a null eventID fails at
        // the first equalsIgnoreCase.
        try {
            String eventID = params.get("eventID");
            QCLogger.i("TalkingDataDelegate record event " + eventID);
            if (eventID.equalsIgnoreCase("launch")) {
                onLaunchEvent(params);
            } else if (eventID.equalsIgnoreCase("login")) {
                onLoginEvent(params);
            } else if (eventID.equalsIgnoreCase("levelUp")) {
                onLevelupEvent(eventID, params);
            } else if (eventID.equalsIgnoreCase("chargeRequest")) {
                onChargeRequestEvent(eventID, params);
            } else if (eventID.equalsIgnoreCase("chargeSuccess")) {
                onChargeSuccessEvent(eventID, params);
            } else if (eventID.equalsIgnoreCase("reward")) {
                onRewardEvent(eventID, params);
            } else if (eventID.equalsIgnoreCase("useGem")) {
                onUseGemEvent(eventID, params);
            } else {
                onCustomEvent(eventID, params);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onLaunchEvent(Map<String, String> params) {
        String channel = params.get("channel");
        TalkingDataGA.init(ToolUtil.currentActivity, appID, channel);
    }

    private void onLoginEvent(Map<String, String> params) {
        String account = params.get("account");
        String name = params.get("role_name");
        String server = params.get("server");
        // setAccount returns the account object kept in mAccount. The server, name and type are
        // then set on it, and every login is marked as registered.
        mAccount = TDGAAccount.setAccount(account);
        mAccount.setGameServer(server);
        mAccount.setAccountName(name);
        mAccount.setAccountType(TDGAAccount.AccountType.REGISTERED);
    }

    private void onLevelupEvent(String eventID, Map<String, String> params) {
        String level = params.get("level");
        // Level-ups before any login are ignored. The level is parsed before onEvent, so a
        // non-numeric level throws and no event is sent. With "level"="12", the account level
        // becomes 12 and the whole params map, eventID included, is sent as the event.
        if (mAccount != null) {
            mAccount.setLevel(Integer.parseInt(level));
            TalkingDataGA.onEvent(eventID, params);
        }
    }

    private void onChargeRequestEvent(String eventID, Map<String, String> params) {
        String orderId = params.get("orderId");
        String iapId =  params.get("iapId");
        String currencyAmount = params.get("currencyAmount");
        String currencyType = params.get("currencyType");
        String virtualCurrencyAmount = params.get("virtualCurrencyAmount");
        String paymentType = params.get("paymentType");
        // Both amounts are parsed as doubles, so "6" becomes 6.0. A missing amount throws before
        // the SDK call.
        TDGAVirtualCurrency.onChargeRequest(orderId, iapId, Double.parseDouble(currencyAmount), currencyType, Double.parseDouble(virtualCurrencyAmount), paymentType);
    }

    private void onChargeSuccessEvent(String eventID, Map<String, String> params) {
        String orderId = params.get("orderId");
        TDGAVirtualCurrency.onChargeSuccess(orderId);
    }

    private void onRewardEvent(String eventID, Map<String, String> params) {
        String virtualCurrencyAmount = params.get("virtualCurrencyAmount");
        String reason = params.get("reason");
        TDGAVirtualCurrency.onReward(Double.parseDouble(virtualCurrencyAmount), reason);
    }

    private void onUseGemEvent(String eventID, Map<String, String> params) {
        String item = params.get("item");
        String itemNumber = params.get("itemNumber");
        // itemNumber must be an integer string; "3" records three uses of the item.
        TDGAItem.onUse(item, Integer.parseInt(itemNumber));
    }

    private void onCustomEvent(String eventID, Map<String, String> params) {
        TalkingDataGA.onEvent(eventID, params);
    }
}
