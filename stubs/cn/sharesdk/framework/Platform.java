/*
 * Stand-in for the ShareSDK social sharing library (not rebuilt): a platform stands for one
 * social app, known by its package. Its client is valid when that package is installed; share
 * hands the parameters to that app with ACTION_SEND (text and link in EXTRA_TEXT, title in
 * EXTRA_SUBJECT, image as EXTRA_STREAM) and tells the listener onComplete, or onError when the app
 * is missing or cannot be started. The app's own share screen does the rest.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.HashMap;

public class Platform {
    public static final int SHARE_TEXT = 1, SHARE_IMAGE = 2, SHARE_WEBPAGE = 4;

    private static final int ACTION_SHARE = 9;

    private final String name;
    private final String packageName;
    private PlatformActionListener listener;

    protected Platform(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public boolean isClientValid() {
        try {
            ShareSDK.context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void setPlatformActionListener(PlatformActionListener l) {
        listener = l;
    }

    public void share(ShareParams sp) {
        try {
            if (!isClientValid()) {
                throw new IllegalStateException(packageName + " is not installed");
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String text = sp.text == null ? "" : sp.text;
            if (!isEmpty(sp.url)) {
                text = text.length() > 0 ? text + "\n" + sp.url : sp.url;
            }
            intent.putExtra(Intent.EXTRA_TEXT, text);
            if (!isEmpty(sp.title)) {
                intent.putExtra(Intent.EXTRA_SUBJECT, sp.title);
            }
            Uri image = !isEmpty(sp.imagePath) ? Uri.fromFile(new File(sp.imagePath))
                    : !isEmpty(sp.imageUrl) ? Uri.parse(sp.imageUrl) : null;
            if (image != null) {
                intent.putExtra(Intent.EXTRA_STREAM, image);
                intent.setType("image/*");
            } else {
                intent.setType("text/plain");
            }
            ShareSDK.context.startActivity(intent);
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(this, ACTION_SHARE, e);
            }
            return;
        }
        if (listener != null) {
            listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static class ShareParams {
        private String text, title, url, imagePath, imageUrl;

        public void setText(String s) {
            text = s;
        }

        public void setTitle(String s) {
            title = s;
        }

        // QQ's link to the shared page; handed on like setUrl.
        public void setTitleUrl(String s) {
            url = s;
        }

        public void setUrl(String s) {
            url = s;
        }

        public void setImagePath(String s) {
            imagePath = s;
        }

        public void setImageUrl(String s) {
            imageUrl = s;
        }

        // Whatever was set is handed on, so the type adds nothing to the intent.
        public void setShareType(int t) {
        }
    }
}
