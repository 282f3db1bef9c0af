package cn.jpush.android.api;

import android.content.Context;
import cn.jpush.android.data.JPushLocalNotification;

// SKELETON: to be written (issue 8).
public class JPushInterface {
    public static void setDebugMode(boolean debug) { }
    public static void init(Context context) { }
    public static void addLocalNotification(Context context, JPushLocalNotification n) { }
    public static void removeLocalNotification(Context context, long id) { }
    public static void clearAllNotifications(Context context) { }
}
