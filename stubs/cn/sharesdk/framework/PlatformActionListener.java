package cn.sharesdk.framework;

import java.util.HashMap;

// SKELETON: to be written (issue 8).
public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);
    void onError(Platform platform, int action, Throwable t);
    void onCancel(Platform platform, int action);
}
