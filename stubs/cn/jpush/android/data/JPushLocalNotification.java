/*
 * Stand-in for the JPush push service's local notification (not rebuilt): it holds what the game
 * gives for one local notification; cn.jpush.android.api.JPushInterface schedules and shows it.
 */
package cn.jpush.android.data;

public class JPushLocalNotification {
    private String content;
    private String title;
    private long notificationId;
    private long broadcastTime;

    // Only the default notification style exists here, so the builder ID changes nothing.
    public void setBuilderId(long id) {
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setNotificationId(long id) {
        this.notificationId = id;
    }

    /** Wall-clock time (System.currentTimeMillis) at which the notification is shown. */
    public void setBroadcastTime(long time) {
        this.broadcastTime = time;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public long getNotificationId() {
        return notificationId;
    }

    public long getBroadcastTime() {
        return broadcastTime;
    }
}
