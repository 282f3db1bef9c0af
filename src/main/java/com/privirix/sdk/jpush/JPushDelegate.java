/*
 * Schedules and cancels local notifications through JPush for callers that pass string parameter
 * maps. onCreate must run first: it creates the map that links each caller-chosen notify_id to a
 * JPush notification id, and it starts the push service. push adds one notification per notify_id.
 * cancelPush and cancelAllPush remove notifications from JPush and from the map.
 */
package com.privirix.sdk.jpush;

import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.data.JPushLocalNotification;

import com.privirix.sdk.QCAddition;
import com.privirix.sdk.QCLogger;
import com.privirix.sdk.Toolkit.ToolUtil;
import com.privirix.sdk.addition.IPushSupport;

import java.util.HashMap;
import java.util.Map;

public class JPushDelegate extends QCAddition implements IPushSupport {
	// Log tag
	private final String TAG = "JPushDelegate";

	/**
	 * Static, so ids keep increasing across instances of this class within one process; the
	 * pre-increment in push makes the first id 1.
	 */
	private static long sNotificationId = 0;
	/**
	 * Kept only in memory and empty after each onCreate, so it does not know about notifications
	 * scheduled before a restart.
	 */
	private Map<String, Long> type2NotificationIds;

	@Override
	public void onCreate(Bundle bundle) {
		type2NotificationIds = new HashMap<String, Long>();

		// 启动推送服务
		JPushInterface.setDebugMode(true);
		JPushInterface.init(ToolUtil.currentActivity);

		QCLogger.d("JPush SDK init", TAG);
	}

	@Override
	public void push(Map<String, String> params) {
		String notifyID = params.get("notify_id");
		String delayStr = params.get("delay");
		String title = params.get("title");
		String desc = params.get("desc");

		// A second push with the same notify_id is dropped until cancelPush or cancelAllPush
		// removes the key.
		if (type2NotificationIds.containsKey(notifyID)) {
			// Key 已经存在, 无需重复发送推送
			QCLogger.d("Notify with type " + notifyID + " already exist, skip...", TAG);
		} else {
			// 触发时间戳
			long triggerTimestamp = System.currentTimeMillis() + Long.parseLong(delayStr) * 1000;

			JPushLocalNotification push = new JPushLocalNotification();
			push.setBuilderId(0);
			push.setContent(desc);
			push.setTitle(title);
			push.setNotificationId(++sNotificationId);
			push.setBroadcastTime(triggerTimestamp);
			JPushInterface.addLocalNotification(ToolUtil.currentActivity, push);

			// Stored after the add so cancelPush can later remove this exact notification by its
			// id.
			type2NotificationIds.put(notifyID, sNotificationId);

			QCLogger.d("Add local push with type:" + notifyID + ",delay:" + delayStr + ",title:" + title + ",message:" + desc, TAG);
		}
	}

	@Override
	public void cancelPush(Map<String, String> params) {
		String notifyID = params.get("notify_id");

		if (!type2NotificationIds.containsKey(notifyID)) {
			// Key 不存在, 无需清除
			QCLogger.d("Local notify with type " + notifyID + " not exist, skip...", TAG);
		} else {
			// 清除本地推送
			long nid = type2NotificationIds.get(notifyID);
			JPushInterface.removeLocalNotification(ToolUtil.currentActivity, nid);

			type2NotificationIds.remove(notifyID);

			QCLogger.d("Clear local notify with type " + notifyID, TAG);
		}
	}

	@Override
	public void cancelAllPush(Map<String, String> params) {
		// 清除所有通知
		JPushInterface.clearAllNotifications(ToolUtil.currentActivity);
		// Clears both notifications already shown and those still scheduled, then empties the map
		// so every notify_id can be pushed again.
		JPushInterface.clearLocalNotifications(ToolUtil.currentActivity);

		type2NotificationIds.clear();

		QCLogger.d("Clear all local notify", TAG);
	}

}
