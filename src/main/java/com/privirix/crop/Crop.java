/*
 * Lets a caller take a photo or pick a gallery image, crops it, and sends the result back as a
 * Base64 JPEG event. crop_takePhoto and crop_gallery store the requested size and aspect in static
 * fields, set up the file paths on first use, and start an activity. onActivityResult passes the
 * returned image to startCropActivity, whose crop screen reports back with request code 69 to
 * handleCropResult. The static fields are shared by all calls, so the size from the latest call
 * applies to the next crop.
 */
package com.privirix.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import com.privirix.sdk.AdditionManager;
import com.privirix.sdk.QCAddition;
import com.privirix.sdk.Toolkit.ToolUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

/**
 * 图片裁切与选择插件<br>
 * 本插件对外提供两个接口<ul>
 * <li>Crop.crop_takePhoto(params) 打开相机拍照，并对图片进行裁切；
 * <li>Crop.crop_gallery(params) 打开图库选择图片，并对图片进行裁切；
 * </ul>
 */
public class Crop extends QCAddition {

	/** REQUEST_CODE：从图库进行选择 */
	private static final int GALLERY_REQUEST_CODE = 0;
	/** REQUEST_CODE：拍照进行选择 */
	private static final int CAMERA_REQUEST_CODE = 1;
	/** 裁切得到后的目标图片地址 */
	public static Uri destUri;
	/** 拍照存盘的地址 */
	public static String tempPath;
	/** 图片最大宽度 */
	public static int maxWidth = 0;
	/** 图片最大高度 */
	public static int maxHeight = 0;
	/** 图片比例 */
	public static float aspect = 1.0f;

	/**
	 * 重写此方法以获得Intent返回值
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("Crop", "得到结果，resultCode=" + resultCode + "; requestCode=" + requestCode);
		// 处理返回结果
		if (resultCode == Activity.RESULT_OK || resultCode == UCrop.RESULT_ERROR) {
			// The crop screen reports an error through its result code, not a request code.
			switch (resultCode == UCrop.RESULT_ERROR ? resultCode : requestCode) {

				// 从图库选择
				case GALLERY_REQUEST_CODE: {
					// A gallery pick returns the chosen image as the intent's data URI, so no
					// temporary file is involved.
					Uri sourceUri = data.getData();
					Crop.startCropActivity(sourceUri);
					break;
				}

				// 拍照
				case CAMERA_REQUEST_CODE: {
					// The camera wrote the photo to tempPath because the capture intent named that
					// file as EXTRA_OUTPUT, so the image is read from there rather than from data.
					File temp = new File(tempPath);
					Crop.startCropActivity(Uri.fromFile(temp));
					break;
				}

				// 裁切完毕
				case 69: {
					Crop.handleCropResult(data);
					break;
				}

				// 错误
				case UCrop.RESULT_ERROR: {
					Log.i("Crop", "裁切图片出错");
				}

			}
		}
	}

	/**
	 * 初始化裁切结果图片与拍照临时图片的路径
	 */
	private static void init() {
		// 初始化裁切结果图片文件
		Activity activity = ToolUtil.currentActivity;
		// The same cache file name is reused, so each crop overwrites the previous result.
		destUri = Uri.fromFile(new File(activity.getCacheDir(), "cropImage.jpeg"));
		// 初始化拍照的临时图片文件
		tempPath = Environment.getExternalStorageDirectory() + File.separator
				+ "photo.jpeg";
		Log.e("Crop", "Crop模块初始化完成");

	}

	/**
	 * 打开相机，拍照，并对图片进行裁切
	 * @param params 需包含width和height
	 */
	public void crop_takePhoto(HashMap<String, String> params) {
		// 读取目标图片大小
		maxWidth = Integer.parseInt(params.get("width"));
		maxHeight = Integer.parseInt(params.get("height"));
		// The aspect is width over height, for example 400 and 300 give about 1.333, later passed
		// as 1.333:1. A height of 0 gives Infinity or NaN, since float division does not throw.
		// Missing or non-numeric values make parseInt throw.
		aspect = (float) maxWidth / maxHeight;
		// 尚未初始化时先初始化
		if (destUri == null) {
			// destUri is never reset, so init runs once and its paths are kept for later calls.
			init();
		}
		// 打开相机
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tempPath)));
		Activity activity = ToolUtil.currentActivity;
		activity.startActivityForResult(intent, CAMERA_REQUEST_CODE);
	}

	/**
	 * 打开图库，选择图片，并对图片进行裁切
	 * @param params 需包含width和height
	 */
	public void crop_gallery(HashMap<String, String> params) {
		// 读取目标图片大小
		maxWidth = Integer.parseInt(params.get("width"));
		maxHeight = Integer.parseInt(params.get("height"));
		aspect = (float) maxWidth / maxHeight;
		// 尚未初始化时先初始化
		if (destUri == null) {
			init();
		}
		// 打开图库
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		Activity activity = ToolUtil.currentActivity;
		activity.startActivityForResult(intent, GALLERY_REQUEST_CODE);
	}

	/**
	 * 开始进行裁切
	 * 
	 * @param sourceUri 原始图片地址
	 */
	static void startCropActivity(Uri sourceUri) {
		// The crop reads destUri, aspect and the maximum size from the static fields, so a capture
		// or pick must have set them first.
		Log.d("Crop", "开始请求对图片进行裁剪");
		// Asks for the aspect and maximum size the game passed. Request code 69 must match the
		// "case 69" branch in onActivityResult.
		UCrop.of(sourceUri, destUri)
				.withAspectRatio(aspect, 1.0f)
				.withMaxResultSize(maxWidth, maxHeight)
				.withTargetActivity(CropActivity.class)
				.start(ToolUtil.currentActivity, 69);
	}

	/**
	 * 处理裁切结果，并通知U3D
	 * 
	 * @param result UCrop裁切后得到的结果数据
	 */
	static void handleCropResult(Intent result) {
		// 删掉拍照用的临时文件
		deleteTempPhotoFile();
		// 截取裁切的图片
		final Uri resultUri = UCrop.getOutput(result);
		Bitmap bitmap = null;
		// A null output URI means the crop produced no image, and no event is sent.
		if (resultUri != null) {
			try {
				// 读取图片数据
				bitmap = MediaStore.Images.Media.getBitmap(
						ToolUtil.currentActivity.getContentResolver(), resultUri);
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				// The cropped image is re-encoded at JPEG quality 100 before Base64 encoding.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
				os.flush();
				os.close();
				Log.d("Crop", "图片裁切完成，通知回U3D。");
				byte[] bytes = os.toByteArray();
				// 通知U3D
				HashMap<String, String> data = new HashMap<String, String>();
				// The reported size is the decoded bitmap's own, which can be smaller than the
				// requested maximum.
				data.put("width", String.valueOf(bitmap.getWidth()));
				data.put("height", String.valueOf(bitmap.getHeight()));
				data.put("image", Base64.encodeToString(bytes, Base64.DEFAULT));
				AdditionManager.handleEvent("crop", 0, data);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Log.d("Crop", "图片裁切失败。");
		}
	}
	
	/**
	 * 删除拍照保留下来的临时缓存图片
	 */
	static void deleteTempPhotoFile() {
		File tempFile = new File(tempPath);
		// The checks let this run after gallery crops too, when no photo file was written.
		if (tempFile.exists() && tempFile.isFile()) {
			tempFile.delete();
		}
	}

}
