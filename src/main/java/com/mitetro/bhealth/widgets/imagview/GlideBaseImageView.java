/*
 * Loads images through Glide into this view from a path, a byte array or a file, always as a
 * bitmap, with a default placeholder and error image and no animation. Each request ends in an
 * ImageTarget, an inner class that logs the bitmap size, re-encodes it to bytes just to log their
 * length, and then sets the bitmap on this view. Width and height choose between a target built
 * with an explicit size and one built with the target's default size.
 */
package com.mitetro.bhealth.widgets.imagview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.mitetro.bhealth.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class GlideBaseImageView extends AppCompatImageView implements IBaseImageView {

	public static final String TAG = "GlideBaseImageView";

	public GlideBaseImageView(Context context) {
		super(context);
	}

	public GlideBaseImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GlideBaseImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}


	@Override
	public void displayImage(Context context, String imagePath) {
		// An empty or null path returns early here, but only in this overload; the sized overload
		// below does not check.
		if (TextUtils.isEmpty(imagePath)) {
			return;
		}
		displayImage(context, imagePath, 0, 0);
	}

	@Override
	public void displayImage(Context context, String imagePath, int width, int height){
		GenericRequestBuilder requestBuilder = Glide.with(context)
				.load(imagePath)
				.asBitmap()
				.placeholder(R.drawable.default_image)
				.error(R.drawable.default_image)
				.dontAnimate();

		// Only when both dimensions are 0 or below is the default-size target used, for example
		// 0,0; a pair such as 200,0 takes the sized constructor.
		if (width <= 0 && height <= 0){
			requestBuilder.into(new ImageTarget(imagePath));
		}else {
			requestBuilder.into(new ImageTarget(width, height, imagePath));
		}
	}

	@Override
	public void displayImage(Context context, byte[] bytes) {
		displayImage(context, bytes, 0, 0);
	}

	@Override
	public void displayImage(Context context, byte[] bytes, int width, int height) {
		GenericRequestBuilder requestBuilder = Glide.with(context)
				.load(bytes)
				.asBitmap()
				.placeholder(R.drawable.default_image)
				.error(R.drawable.default_image)
				.dontAnimate();
		if (width <= 0 && height <= 0){
			requestBuilder.into(new ImageTarget());
		}else {
			requestBuilder.into(new ImageTarget(width, height));
		}
	}

	/**
	 * Always uses the default-size target and records no URL, so the image is logged and encoded
	 * as PNG.
	 */
	public void displayImage(Context context, File file) {
		Glide.with(context)
				.load(file)
				.asBitmap()
				.placeholder(R.drawable.default_image)
				.error(R.drawable.default_image)
				.dontAnimate()
				.into(new ImageTarget());
	}

	/**
	 * 加载头像，占位图与错误图均使用 defaultId
	 * @param context
	 * @param path
	 * @param defaultId
	 */
	public void displayHeaderImage(Context context, String path, int defaultId){
		Glide.with(context)
				.load(path)
				.asBitmap()
				.placeholder(defaultId)
				.error(defaultId)
				.dontAnimate()
				.into(new ImageTarget(path));
	}

	/**
	 * Declared as an inner class so that setImageBitmap in onResourceReady draws on the enclosing
	 * view.
	 */
	public class ImageTarget extends SimpleTarget<Bitmap> {

		/**
		 * Null when the target is built without a URL; it is used only for logging and to choose
		 * the encoding format.
		 */
		public String url;

		public ImageTarget(String url){
			this.url = url;
		}

		public ImageTarget(){

		}
		public ImageTarget(int width, int height, String url){
			super(width, height);
			this.url = url;
		}

		public ImageTarget(int width, int height) {
			super(width, height);
		}

		@Override
		public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
			Log.d(TAG, String.format(Locale.ENGLISH,"url:%s, width:%d, height:%d", url, resource.getWidth(), resource.getHeight()));
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			if (!TextUtils.isEmpty(url)) {
				// Any URL containing "jpg" anywhere, not only as its extension, is encoded as JPEG
				// at quality 100; all others, and a missing URL, use PNG.
				if (url.contains("jpg")) {
					resource.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				} else {
					resource.compress(Bitmap.CompressFormat.PNG, 100, baos);
				}
			} else {
				resource.compress(Bitmap.CompressFormat.PNG, 100, baos);
			}
			// The encoded bytes are used only for the length in the log message.
			byte[] imageBytes = baos.toByteArray();
			Log.d(TAG, String.format(Locale.ENGLISH, "bytes length:%d", imageBytes.length));
			try {
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;

			// The decoded bitmap is shown as is; the encoding above does not change it.
			setImageBitmap(resource);
		}
	}
}
