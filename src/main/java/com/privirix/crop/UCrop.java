/*
 * Builds the intent that starts a crop screen. of stores the input and output URIs, the with
 * methods add the aspect ratio, the maximum result size and the activity class, each returning the
 * same builder, and start launches it for a result. The extra keys are shared with the screen that
 * reads them, and getOutput reads the output URI back from the result intent.
 */
package com.privirix.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * 裁切请求：把原图、目标地址、比例与最大尺寸放进Intent，打开裁切界面
 */
public class UCrop {

    /** 裁切界面出错时的resultCode */
    public static final int RESULT_ERROR = 96;

    static final String EXTRA_INPUT_URI = "com.privirix.crop.InputUri";
    static final String EXTRA_OUTPUT_URI = "com.privirix.crop.OutputUri";
    static final String EXTRA_ASPECT_RATIO_X = "com.privirix.crop.AspectRatioX";
    static final String EXTRA_ASPECT_RATIO_Y = "com.privirix.crop.AspectRatioY";
    static final String EXTRA_MAX_SIZE_X = "com.privirix.crop.MaxSizeX";
    static final String EXTRA_MAX_SIZE_Y = "com.privirix.crop.MaxSizeY";

    private final Intent cropIntent = new Intent();
    /**
     * Must be set through withTargetActivity before start, which hands it to setClass.
     */
    private Class<?> targetActivity;

    private UCrop(Uri source, Uri destination) {
        cropIntent.putExtra(EXTRA_INPUT_URI, source);
        cropIntent.putExtra(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    /**
     * The receiving screen divides x by y, so 3 and 2 ask for a 1.5 ratio.
     */
    public UCrop withAspectRatio(float x, float y) {
        cropIntent.putExtra(EXTRA_ASPECT_RATIO_X, x);
        cropIntent.putExtra(EXTRA_ASPECT_RATIO_Y, y);
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        cropIntent.putExtra(EXTRA_MAX_SIZE_X, width);
        cropIntent.putExtra(EXTRA_MAX_SIZE_Y, height);
        return this;
    }

    public UCrop withTargetActivity(Class<?> activityClass) {
        targetActivity = activityClass;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        cropIntent.setClass(activity, targetActivity);
        activity.startActivityForResult(cropIntent, requestCode);
    }

    /**
     * @return 裁切结果图片的地址，没有时为null
     */
    public static Uri getOutput(Intent intent) {
        return intent.getParcelableExtra(EXTRA_OUTPUT_URI);
    }
}
