package com.tq.utils;

import android.graphics.Bitmap;

import java.io.File;

/**
 * 图像选取监听器
 */
public interface PickerListener {
	/**
	 * 当图片准备好时
	 * 
	 * @param bitmap
	 *            裁剪过的图像
	 */
	void onImageReady(Bitmap bitmap);

	/**
	 * 当用户取消选取或者拍照时
	 */
	void onCancelled();

	/**
	 * 获取结果图像保存的文件
	 */
	File getTargetFile();
}
