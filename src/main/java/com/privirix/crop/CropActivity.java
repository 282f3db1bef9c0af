/*
 * Shows the picture named by the launching intent's input URI and, when the done button is
 * pressed, cuts the largest centred region of the requested aspect ratio, shrinks it to fit the
 * maximum size, writes it as JPEG to the output URI and finishes. onCreate decodes the picture
 * into source, and the click handler's cropAndSave reads it. The result is RESULT_OK with the
 * output URI, or UCrop.RESULT_ERROR when reading, cropping or writing fails.
 */
package com.privirix.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 裁切界面：显示原图，点完成后截取居中的指定比例部分，缩到不超过最大尺寸，存为JPEG
 */
public class CropActivity extends Activity {

    /**
     * The decoded original. When it is null, onCreate finishes before the click handler is set, so
     * cropAndSave only ever runs with it present.
     */
    private Bitmap source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        try {
            InputStream in = getContentResolver().openInputStream(
                    (Uri) getIntent().getParcelableExtra(UCrop.EXTRA_INPUT_URI));
            source = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            Log.e("Crop", "读取原图失败", e);
        }
        // decodeStream gives null for data it cannot decode, and a failed open leaves source null
        // as well, so both cases end here with the error result.
        if (source == null) {
            setResult(UCrop.RESULT_ERROR);
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.image_view_crop)).setImageBitmap(source);
        findViewById(R.id.crop_act_save_fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropAndSave();
            }
        });
    }

    private void cropAndSave() {
        Intent intent = getIntent();
        Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The ratio is width over height, and each side defaults to 1 when absent; for example 300
        // and 200 give 1.5.
        float ratio = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 1.0f)
                / intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 1.0f);
        // 居中部分：按比例截取原图中能容下的最大区域
        int width = source.getWidth();
        int height = source.getHeight();
        // For a 640x480 source at ratio 1.5, 640 > 720 is false, so height becomes round(640 /
        // 1.5) = 427 and the region is 640x427. A source wider than the ratio keeps its height
        // instead.
        if (width > height * ratio) {
            width = Math.round(height * ratio);
        } else {
            height = Math.round(width / ratio);
        }
        // The scale is capped at 1, so small crops are never enlarged. For a 300x200 maximum on
        // 640x427 it is min(0.469, 0.468) = 0.468, which gives about 300x200.
        float scale = Math.min(1.0f, Math.min(
                (float) intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0) / width,
                (float) intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0) / height));
        try {
            // 比例或最大尺寸为0等无效值时，这里会抛出异常，按出错返回
            Bitmap result = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                    (source.getHeight() - height) / 2, width, height);
            // At scale 1 the cut region is written at its own size.
            if (scale < 1.0f) {
                result = Bitmap.createScaledBitmap(result, Math.round(width * scale),
                        Math.round(height * scale), true);
            }
            OutputStream out = getContentResolver().openOutputStream(output);
            result.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            // The caller reads the saved location back from the same extra key it sent the request
            // with.
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        } catch (Exception e) {
            Log.e("Crop", "保存裁切图片失败", e);
            setResult(UCrop.RESULT_ERROR);
        }
        // The activity finishes on success and failure alike, so the caller always receives a
        // result.
        finish();
    }
}
