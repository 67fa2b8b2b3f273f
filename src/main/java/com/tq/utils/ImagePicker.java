/*
 * Gets a square-cropped bitmap for the host activity, either by taking a photo and then cropping
 * it or by picking from the gallery with crop settings. The host must forward its onActivityResult
 * here. The capture result starts cropImage, and the crop or pick result hands the bitmap to
 * onImageReady or reports onCancelled. The listener, crop size and temporary file are fields, so
 * each takePhoto or pickFromGallery call replaces what the previous one set.
 */
package com.tq.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 图片挑选器
 */
public class ImagePicker {

	/**
	 * Default directory for the photo file when the listener supplies none.
	 */
	private static final File cameraDir = new File(Environment
			.getExternalStorageDirectory() + "/DCIM/Camera");

	/**
	 * Capture and crop results are told apart by these codes, so the host must not use them for
	 * its own requests.
	 */
	private static final int RC_CAPTURE = 3023;

	private static final int RC_IMAGE_CROP = 3021;

	/**
	 * Crop size used by the single-argument overloads.
	 */
	private static int defaultSize = 320;

	private Activity activity;// 宿主

	private PickerListener listener;// 监听器

	/**
	 * Camera output file, kept from takePhoto until the capture result; if it is null then, the
	 * listener is asked again.
	 */
	private File tempFile;// 临时文件

	/**
	 * Each value is both the crop aspect and the output pixel size: 320 by 320 gives a square
	 * 320-pixel bitmap.
	 */
	private int aspectX = defaultSize;

	private int aspectY = defaultSize;

	/**
	 * 构造函数
	 */
	public ImagePicker(Activity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * 构造函数
	 */
	public ImagePicker(Activity activity, PickerListener listener) {
		super();
		this.activity = activity;
		this.listener = listener;
	}

	/**
	 * 创建挑选图片意图
	 */
	private final Intent createPickIntent() {
		// The picker gets the crop extras and return-data, and its result uses RC_IMAGE_CROP, so
		// it is handled by the same branch as a real crop.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", aspectX);
		intent.putExtra("outputY", aspectY);
		intent.putExtra("return-data", true);
		return intent;
	}

	/**
	 * 创建裁剪图片意图
	 */
	private Intent createCropIntent(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", aspectX);
		intent.putExtra("outputY", aspectY);
		intent.putExtra("return-data", true);
		return intent;
	}

	/**
	 * 启动裁剪
	 *
	 * @param file
	 *            指定要裁剪的图像文件
	 */
	private void cropImage(File file) {
		try {
			// Scans the file into the media store before cropping. Any exception while starting
			// the crop is reported as onCancelled.
			MediaScannerConnection.scanFile(activity,
					new String[] { file.getAbsolutePath() }, new String[1],
					null);
			Intent intent = createCropIntent(Uri.fromFile(file));
			activity.startActivityForResult(intent, RC_IMAGE_CROP);
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onCancelled();
			}
		}
	}

	/**
	 * 创建照相意图
	 *
	 * @param file
	 *            照相输出文件
	 */
	private Intent createCaptureIntent(File file) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		return intent;
	}

	/**
	 * 生成文件名
	 */
	private String generateFileName() {
		Date date = new Date(System.currentTimeMillis());
		// Produces "IMG_" plus the date and time to the second and ".jpg", so two captures in the
		// same second get the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss", Locale.getDefault());
		return dateFormat.format(date) + ".jpg";
	}

	/**
	 * 当activity结果改变时调用此方法
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Must be forwarded from the host activity's onActivityResult. Other request codes are
		// ignored, and resultCode is checked only for the capture step.
		switch (requestCode) {
		case RC_CAPTURE:
			if (resultCode != Activity.RESULT_OK) {
				if (listener != null) {
					listener.onCancelled();
				}
				break;
			}
			// Falls back to the listener's file when tempFile is empty at result time.
			if (tempFile == null && listener != null) {
				tempFile = listener.getTargetFile();
			}
			cropImage(tempFile);
			break;
		case RC_IMAGE_CROP:
			// A crop with no data counts as cancelled; otherwise the bitmap comes from the "data"
			// extra that return-data asks for.
			if (data == null) {
				if (listener != null) {
					listener.onCancelled();
				}
			} else {
				Bitmap bitmap = data.getParcelableExtra("data");
				if (listener != null) {
					listener.onImageReady(bitmap);
				}
			}
			break;
		}
	}

	/**
	 * 调用照相
	 * 
	 * @param listener
	 *            图像返回后调用的监听器
	 */
	public void takePhoto(PickerListener listener) {
		this.takePhoto(listener, defaultSize, defaultSize);
	}

	/**
	 * 调用照相,
	 * 
	 * @param listener
	 *            照相后调用的监听器
	 * @param width
	 *            通过函数onImageReady返回中图像宽度。
	 * @param height
	 *            通过函数onImageReady返回中图像高度。
	 */
	public void takePhoto(PickerListener listener, int width, int height) {
		// The listener is used without a null check below, so it has to be non-null here.
		this.listener = listener;
		this.aspectX = width;
		this.aspectY = height;
		try {
			// Makes sure the default directory exists before the camera writes to it.
			cameraDir.mkdirs();
			tempFile = listener.getTargetFile();
			if (tempFile == null) {
				tempFile = new File(cameraDir, generateFileName());
			}
			Intent intent = createCaptureIntent(tempFile);
			activity.startActivityForResult(intent, RC_CAPTURE);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onCancelled();
			}
		}
	}

	public void pickFromGallery(PickerListener listener) {
		this.pickFromGallery(listener, defaultSize, defaultSize);
	}

	/**
	 * 从图库挑选图片
	 * 
	 * @param listener
	 *            挑选图片后调用的监听器
	 * @param width
	 *            通过函数onImageReady返回中图像宽度。
	 * @param height
	 *            通过函数onImageReady返回中图像高度。
	 */
	public void pickFromGallery(PickerListener listener, int width, int height) {
		// Replaces the listener and size left by any earlier call before the picker starts.
		this.listener = listener;
		this.aspectX = width;
		this.aspectY = height;
		try {
			Intent intent = createPickIntent();
			activity.startActivityForResult(intent, RC_IMAGE_CROP);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onCancelled();
			}
		}
	}

}
