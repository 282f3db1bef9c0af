/*
 * Stand-in for the Unity engine's player (the engine itself is not rebuilt): it prints what Unity
 * would receive and keeps a plain record of what the engine was told.
 */
package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    /** Every UnitySendMessage, as "gameObject.method(message)". */
    public static final List<String> sentMessages = new ArrayList<String>();

    /** What the engine was told through the soft-input calls, in order. */
    public final List<String> engineCalls = new ArrayList<String>();

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + "(" + message + ")";
        System.out.println("UnitySendMessage " + line);
        synchronized (sentMessages) {
            sentMessages.add(line);
        }
    }

    static void access$10300(UnityPlayer player) {
        player.engineCalls.add("softInputCanceled");
    }

    void nativeSetInputString(String text) {
        engineCalls.add("setInputString:" + text);
    }

    void nativeSoftInputClosed() {
        engineCalls.add("softInputClosed");
    }

    /** Work that the engine runs on its own thread. */
    abstract class d implements Runnable {

        d(byte b) {
        }

        public abstract void a();

        @Override
        public final void run() {
            a();
        }
    }
}
