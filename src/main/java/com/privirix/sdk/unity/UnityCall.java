/*
 * init registers one handle with AdditionManager, which wraps each event and forwards it to the
 * OnAdditionEvent method of the Unity object PriviRixSDK. Later calls return early because the
 * handle is kept, and the method is synchronized so two threads cannot both register.
 */
package com.privirix.sdk.unity;

import com.privirix.sdk.AdditionManager;
import com.privirix.sdk.Toolkit.ToolUtil;
import com.privirix.sdk.addition.IAdditionEventHandle;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands every addition event to Unity as one JSON message: event, errorCode, and args (the
 * event's map as a JSON string).
 */
public class UnityCall {

    public static final String GAME_OBJECT = "PriviRixSDK";

    public static final String METHOD = "OnAdditionEvent";

    private static IAdditionEventHandle handle;

    public static synchronized void init() {
        if (handle != null) {
            return;
        }
        handle = new IAdditionEventHandle() {
            @Override
            public void handleEvent(String event, int errorCode, Map<String, String> args) {
                Map<String, String> msg = new HashMap<String, String>();
                msg.put("event", event);
                msg.put("errorCode", String.valueOf(errorCode));
                // args is encoded first on its own, so Unity receives it as a JSON string nested
                // inside the message.
                msg.put("args", ToolUtil.ParseMapToJson(args));
                UnityPlayer.UnitySendMessage(GAME_OBJECT, METHOD, ToolUtil.ParseMapToJson(msg));
            }
        };
        AdditionManager.RegEventHandle(handle);
    }
}
