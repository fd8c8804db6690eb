/*
 * The image-loading operations a view offers: from a path or from raw bytes, each either at a
 * default size or at a given width and height.
 */
package com.mitetro.bhealth.widgets.imagview;

import android.content.Context;

public interface IBaseImageView {
	/**
	 * 通过加载文件名链接图片
	 */
	void displayImage(Context context, String imagePath);
	void displayImage(Context context, String imagePath, int width, int height);
	/**
	 * 加载字节图片
	 * @param context
	 * @param rawBytes
	 */
	void displayImage(Context context, byte[] rawBytes);
	void displayImage(Context context, byte[] rawBytes, int width, int height);

}
