package com.privirix.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

// SKELETON: to be written (issue 6).
public class UCrop {
    public static UCrop of(Uri source, Uri destination) { return new UCrop(); }
    public UCrop withAspectRatio(float x, float y) { return this; }
    public UCrop withMaxResultSize(int width, int height) { return this; }
    public UCrop withTargetActivity(Class<?> activityClass) { return this; }
    public void start(Activity activity, int requestCode) { }
    public static Uri getOutput(Intent intent) { return null; }
}
