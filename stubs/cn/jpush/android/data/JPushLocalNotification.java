package cn.jpush.android.data;

// SKELETON: to be written (issue 8).
public class JPushLocalNotification {
    public void setBuilderId(long id) { }
    public void setContent(String content) { }
    public void setTitle(String title) { }
    public void setNotificationId(long id) { }
    public void setBroadcastTime(long time) { }
}
