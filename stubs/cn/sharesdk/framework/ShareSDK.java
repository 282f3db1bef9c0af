package cn.sharesdk.framework;

import android.content.Context;

// SKELETON: to be written (issue 8).
public class ShareSDK {
    public static void initSDK(Context context) { }
    public static Platform getPlatform(String name) { return null; }
}
