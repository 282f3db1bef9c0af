/*
 * Stand-in for the JPush push service (not rebuilt), local notifications only: a local
 * notification waits on a main-looper Handler until its broadcast time and is then shown through
 * NotificationManager (on API 26+ in a channel that init creates); removeLocalNotification drops
 * one that is still waiting and clearLocalNotifications all of them, clearAllNotifications cancels
 * those already shown. Nothing survives the process.
 */
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.jpush.android.data.JPushLocalNotification;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class JPushInterface {
    private static final String TAG = "JPush";
    private static final String CHANNEL_ID = "jpush_local";

    private static boolean debugMode = false;
    // Notification ID -> the handler holding it until its broadcast time.
    private static final Map<Long, Handler> pending = new HashMap<Long, Handler>();
    private static final Set<Integer> shown = new HashSet<Integer>();

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /**
     * Unlike JPush, whose init also registers the device with the push service, init here makes no
     * network connection and only creates the channel used for local notifications.
     */
    public static void init(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT);
            manager(context).createNotificationChannel(channel);
        }
        debug("init");
    }

    public static void addLocalNotification(Context context, final JPushLocalNotification n) {
        final Context app = context.getApplicationContext();
        final long id = n.getNotificationId();
        long delay = Math.max(0, n.getBroadcastTime() - System.currentTimeMillis());
        Handler handler = new Handler(Looper.getMainLooper());
        synchronized (pending) {
            pending.put(id, handler);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (pending) {
                    pending.remove(id);
                }
                show(app, n);
            }
        }, delay);
        debug("local notification " + id + " in " + delay + " ms");
    }

    public static void removeLocalNotification(Context context, long id) {
        Handler handler;
        synchronized (pending) {
            handler = pending.remove(id);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        debug("removed local notification " + id);
    }

    public static void clearLocalNotifications(Context context) {
        synchronized (pending) {
            for (Handler handler : pending.values()) {
                handler.removeCallbacksAndMessages(null);
            }
            pending.clear();
        }
        debug("removed local notifications");
    }

    public static void clearAllNotifications(Context context) {
        NotificationManager nm = manager(context);
        synchronized (shown) {
            for (int id : shown) {
                nm.cancel(id);
            }
            shown.clear();
        }
        debug("cleared notifications");
    }

    private static void show(Context app, JPushLocalNotification n) {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(app, CHANNEL_ID) : new Notification.Builder(app);
        int icon = app.getApplicationInfo().icon;
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(n.getTitle())
                .setContentText(n.getContent())
                .setAutoCancel(true);
        // A tap opens the app, as a push notification does.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch != null) {
            builder.setContentIntent(PendingIntent.getActivity(app, 0, launch, PendingIntent.FLAG_IMMUTABLE));
        }
        int id = (int) n.getNotificationId();
        manager(app).notify(id, builder.build());
        synchronized (shown) {
            shown.add(id);
        }
        debug("shown local notification " + id);
    }

    private static NotificationManager manager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void debug(String msg) {
        if (debugMode) {
            Log.d(TAG, msg);
        }
    }
}
