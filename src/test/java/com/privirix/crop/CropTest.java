/*
 * Drives the crop flow end to end under Robolectric. An addition call (crop_gallery or
 * crop_takePhoto) makes the Unity activity start a picker or camera, and the test feeds a picture
 * back. cropDone then runs CropActivity from the request intent and returns its result, while the
 * handle collects the crop events. setUp resets Crop.destUri and registers the handle, and
 * tearDown unregisters it so later tests see no leftover listener.
 */
package com.privirix.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.privirix.sdk.AdditionManager;
import com.privirix.sdk.addition.IAdditionEventHandle;
import com.privirix.sdk.unity.PriviRixUnityActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CropTest {

    /**
     * Holds the args of each crop event in arrival order; other events are ignored.
     */
    private final List<Map<String, String>> crops = new ArrayList<Map<String, String>>();
    private final IAdditionEventHandle handle = (event, code, args) -> {
        if ("crop".equals(event)) crops.add(args);
    };
    private PriviRixUnityActivity unity;

    @Before
    public void setUp() {
        Crop.destUri = null; // paths of an earlier test's (deleted) app dirs
        unity = Robolectric.setupActivity(PriviRixUnityActivity.class);
        AdditionManager.RegEventHandle(handle);
    }

    @After
    public void tearDown() {
        AdditionManager.UnregEventHandle(handle);
    }

    @Test
    public void galleryPickIsCroppedToRatioAndMaxSize() throws Exception {
        // The width and height act as the size limit and, as the assertions below show, give the
        // 1.5 ratio.
        AdditionManager.evalAdditions("crop_gallery", size("300", "200"));
        IntentForResult pick = shadowOf(unity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picked = File.createTempFile("picked", ".jpeg");
        // At a 1.5 ratio, CropActivity cuts this 640x480 picture to 640x427 and scales it to about
        // 300x200.
        writeJpeg(picked);
        shadowOf(unity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));

        assertEquals(Activity.RESULT_OK, cropDone());
        Bitmap out = BitmapFactory.decodeFile(Crop.destUri.getPath());
        assertTrue(out.getWidth() <= 300 && out.getHeight() <= 200);
        // Rounding in the cut and the scaling can shift the ratio slightly, hence the 0.02
        // tolerance.
        assertEquals(1.5f, (float) out.getWidth() / out.getHeight(), 0.02f);
        assertEquals(1, crops.size());
        // The crop event carries the saved JPEG as Base64 under image, and decoding it shows the
        // bytes form a picture.
        byte[] jpeg = Base64.decode(crops.get(0).get("image"), Base64.DEFAULT);
        assertNotNull(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
    }

    @Test
    public void photoIsCroppedThenDeleted_missingPhotoIsAnError() throws Exception {
        AdditionManager.evalAdditions("crop_takePhoto", size("100", "100"));
        IntentForResult camera = shadowOf(unity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        File photo = new File(Crop.tempPath);
        // The camera is told to write to Crop.tempPath, the file the crop step then reads.
        assertEquals(Uri.fromFile(photo), camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

        // no photo written: the crop screen answers with the error result and no event follows
        photo.delete();
        shadowOf(unity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(UCrop.RESULT_ERROR, cropDone());
        assertTrue(crops.isEmpty());
        // This message is none of those CropActivity logs, so it shows that the side which started
        // the crop handled the error result.
        assertTrue(ShadowLog.getLogsForTag("Crop").stream().anyMatch(l -> l.msg.equals("裁切图片出错")));

        photo.getParentFile().mkdirs();
        writeJpeg(photo);
        // The same camera intent is replayed, this time with a real photo in place.
        shadowOf(unity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, cropDone());
        assertEquals(1, crops.size());
        // After a successful crop, the temporary photo is removed.
        assertFalse(photo.exists());
    }

    /** Runs the crop screen Crop started, presses done and hands its result back. */
    private int cropDone() {
        // Crop's request to open the crop screen is the next intent started for a result.
        IntentForResult request = shadowOf(unity).getNextStartedActivityForResult();
        // setup runs onCreate, so the picture is decoded here. Without a picture, the activity has
        // already finished with the error result.
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, request.intent).setup().get();
        // Pressing done runs cropAndSave, which sets the result and finishes.
        crop.findViewById(R.id.crop_act_save_fab).performClick();
        int resultCode = shadowOf(crop).getResultCode();
        // Hands the crop screen's code and intent back to the activity, as if the user had
        // returned from it.
        shadowOf(unity).receiveResult(request.intent, resultCode, shadowOf(crop).getResultIntent());
        return resultCode;
    }

    private static HashMap<String, String> size(String width, String height) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("width", width);
        map.put("height", height);
        return map;
    }

    private static void writeJpeg(File file) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        // A blank 640x480 picture is enough, since only its size affects the crop arithmetic.
        Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }
}
