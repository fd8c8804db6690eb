/*
 * Builds one long screenshot of a report and saves it as a PNG. It takes a chosen child of a
 * NestedScrollView's first LinearLayout, an inflated header showing a date, and an inflated
 * footer, and stacks them top to bottom in one RGB_565 bitmap. A single shared instance stores the
 * screen size from init. The header, content and footer heights are kept in fields between calls,
 * so saveReport must fill them before it sizes the combined bitmap. Progress is reported through
 * OnSaveListener: onStartSave runs on the caller's thread, and onSuccess or onFailed run on the
 * saving thread.
 */
package com.mitetro.bhealth.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.mitetro.bhealth.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 1.可滑动 2.可找到审SubView
 */
public class ScreenShotsUtils {
    public static final String TAG = "ScreenshortUtils";
    /**
     * Screen width and height in pixels from the default display, set once in init; pWidth is the
     * width of every bitmap built here.
     */
    public int pWidth;
    public int pHeight;
    /**
     * Reset to 0 on each scrollViewSubViewBitmap call, then set to the matched subview's current
     * on-screen height.
     */
    public int contentHeight;
    /**
     * headerHeight and footerHeight are measured in initHeaderAndBottom and decide where the
     * content and footer are drawn.
     */
    public int headerHeight;
    public int footerHeight;
    public Context context;
    /**
     * volatile so the double-checked locking in getInstance never hands out a half-built instance
     * to another thread.
     */
    public volatile static ScreenShotsUtils instance;
    public FrameLayout headerLayout;
    public LinearLayout bottomLayout;

    /**
     * onStartSave fires before the saving thread starts; onSuccess receives a content URI string
     * or an absolute file path, depending on the branch saveBitmapToPng takes.
     */
    public interface OnSaveListener {
        void onStartSave();

        void onSuccess(String path);

        void onFailed(Throwable throwable);
    }


    /**
     * Only the first call's context is stored and measured; contexts passed later are ignored, so
     * the screen size is fixed when the instance is first created.
     */
    public static ScreenShotsUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (ScreenShotsUtils.class) {
                if (instance == null) {
                    instance = new ScreenShotsUtils();
                    instance.init(context);
                }
            }
        }
        return instance;
    }

    /**
     * Measures at exactly the screen width with an AT_MOST height of Integer.MAX_VALUE >> 2, so
     * the view takes the natural height of its content rather than the screen height.
     */
    private View layoutView(View v) {
        v.layout(0, 0, pWidth, pHeight);
        v.measure(View.MeasureSpec.makeMeasureSpec(pWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST));
        /**
         * measure完成后，需要再次确定v的宽度和高度的方法 measure方法也是先获得确定的宽度和高度后，调用setMeasureDimension进行了确定并且赋值。
         * 而在setMeasureDimension方法中，会获取getDefaultSize的值进行设置。看一下defaultSize的方法 可以看到，如果我们设置的AT_MOST
         * 属性，则会将specSize赋值给v。而specSize在上面赋值为MAX_VALUE>>2，也就是非常大，这将会导致我们v的高度变得极其高。
         * 所以我们需要重新布局一下，因为我在上面写了v.layout(0, 0, pWidth, pHeight);也就是v确定的高度为pHeight
         */
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        // Returns the same view, now laid out at its measured size; callers read getMeasuredHeight
        // from it.
        return v;
    }

    /**
     * Reads the default display's metrics through the application context; getPhoneWid works the
     * same way for the width.
     */
    public int getPhoneHei(Context mContext) {
        WindowManager wm = (WindowManager) mContext.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    public int getPhoneWid(Context mContext) {
        WindowManager wm = (WindowManager) mContext.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    /**
     * Lays out the detached view, then draws it into a bitmap as wide as the screen and as tall as
     * its measured height; RGB_565 has no alpha channel.
     */
    public Bitmap getViewBitmap(ViewGroup v) {
        final View layoutedV = layoutView(v);
        int height = layoutedV.getMeasuredHeight();
        Bitmap bitmap = Bitmap.createBitmap(pWidth, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }


    /**
     * Must run before any bitmap is built, because pWidth and pHeight size every layout and
     * bitmap; getInstance calls it once.
     */
    public void init(Context context) {
        this.context = context;
        pWidth = getPhoneWid(context);
        pHeight = getPhoneHei(context);
    }

    /**
     * 初始化头部和底部
     */
    public void initHeaderAndBottom(String date) {
        // With no context nothing is inflated, and the header and footer fields and heights keep
        // their earlier values.
        if(context == null){
            return;
        }
        // Inflating with a null parent means the layout params on the XML root are not applied;
        // the views are sized only by layoutView.
        headerLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.view_screen_header, null);
        bottomLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.view_screen_bottom, null);
        // The header's image and date views are looked up by ids from com.circul.ring.R.
        ImageView iv = headerLayout.findViewById(com.circul.ring.R.id.iv);//代替布局上的美工图
        iv.setImageResource(R.drawable.ic_screen_shot_header);
        TextView tvDate = headerLayout.findViewById(com.circul.ring.R.id.tv_date);//显示日期
        tvDate.setText(date);
        // These measured heights are the ones saveReport uses to place the content and the footer.
        headerHeight = layoutView(headerLayout).getMeasuredHeight();
        footerHeight = layoutView(bottomLayout).getMeasuredHeight();
    }

    /**
     * Calls onStartSave at once, then writes on a new thread. On Android Q and later with isPublic
     * set, it inserts a MediaStore image under DCIM and reports the content URI. Otherwise it
     * writes a file into the public Pictures folder or the app's external DCIM folder and reports
     * the absolute path.
     */
    public void saveBitmapToPng(final boolean isPublic, final Context context, final Bitmap bp,OnSaveListener onSaveListener){
        if (onSaveListener != null) {
            onSaveListener.onStartSave();
        }
        new Thread(() -> {
            // The file is named after the current time in milliseconds; this name is used only in
            // the MediaStore branch.
            String fileName = System.currentTimeMillis() + ".png";
            File file;
            //适配 android Q
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && isPublic) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
                values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
                values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
                Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                try {
                    // The insert into the content resolver can return null; that case is reported
                    // to onFailed as a NullPointerException.
                    if (uri != null) {
                        final OutputStream os = context.getContentResolver().openOutputStream(uri);
                        try {
                            // PNG is lossless, so the quality value 90 has no effect.
                            bp.compress(Bitmap.CompressFormat.PNG, 90, os);
                            os.flush();
                        } finally {
                            os.close();
                        }
                        if (onSaveListener != null) {
                            onSaveListener.onSuccess(uri.toString());
                        }
                    } else {
                        System.out.println("save uri is empty.");
                        if (onSaveListener != null) {
                            onSaveListener.onFailed(new NullPointerException("save uri is empty"));
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (onSaveListener != null) {
                        onSaveListener.onFailed(e);
                    }
                }
            } else {
                if(isPublic) {
                    file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                }else{
                    file = context.getExternalFilesDir(Environment.DIRECTORY_DCIM);
                }
                if (!file.exists()) {
                    file.mkdirs();
                }
                // A second currentTimeMillis call, so this name can differ from fileName.
                File f = new File(file, System.currentTimeMillis() + ".png");
                if (f.exists()) {
                    f.delete();
                    Log.i(TAG, "delete file");
                }
                try {
                    FileOutputStream fos = new FileOutputStream(f);
                    try {
                        bp.compress(Bitmap.CompressFormat.PNG, 90, fos);
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                    // Registers the file with the media index so gallery apps can list it;
                    // onSuccess is called without waiting for the scan, whose callback only logs.
                    MediaScannerConnection.scanFile(context, new String[]{f.getAbsolutePath()}, new String[]{"image/png"},
                            (path, uri1) -> Log.i(TAG, "onScanCompleted : " + path));
                    if (onSaveListener != null) {
                        onSaveListener.onSuccess(f.getAbsolutePath());
                    }
                    Log.i(TAG, "save success");
                } catch (IOException e) {
                    e.printStackTrace();
                    if (onSaveListener != null) {
                        onSaveListener.onFailed(e);
                    }
                }
            }
        }).start();
    }

    /**
     * The order matters: scrollViewSubViewBitmap sets contentHeight, and initHeaderAndBottom sets
     * headerHeight and footerHeight, before the combined height is added up. Example: header 300,
     * content 2000, footer 200 gives a bitmap 2500 pixels tall, with the content drawn at y=300
     * and the footer at y=2300.
     */
    public void saveReport(boolean isPublic,final Context context, NestedScrollView scrollView, int contentViewId, String date, OnSaveListener onSaveListener) {
        Bitmap contentBitmap = scrollViewSubViewBitmap(scrollView, contentViewId);
        initHeaderAndBottom(date);
        Bitmap header = getViewBitmap(headerLayout);
        Bitmap bottom = getViewBitmap(bottomLayout);
        Bitmap screenBitmap = Bitmap.createBitmap(pWidth,
                headerHeight + contentHeight + footerHeight,
                Bitmap.Config.RGB_565);
        Canvas comCanvas = new Canvas(screenBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);// 消除锯齿
        paint.setDither(true);// 防抖动
        paint.setFilterBitmap(true); // 对位图进行滤波处理
        comCanvas.drawBitmap(header, 0, 0, paint);
        // When contentViewId is -1, the bitmap is null and contentHeight is 0, so the footer is
        // drawn directly under the header.
        if (contentBitmap != null)
            comCanvas.drawBitmap(contentBitmap, 0, headerHeight, paint);
        comCanvas.drawBitmap(bottom, 0, headerHeight + contentHeight, paint);
        saveBitmapToPng(isPublic, context, screenBitmap, onSaveListener);
    }


    /**
     * Expects the scroll view's first child to be a LinearLayout, and the target to be a direct
     * LinearLayout child of it. It uses the target's current laid-out height rather than a new
     * measure, so the view must already be on screen. If several children share the id, the last
     * one wins. If nothing matches or the height is 0, it throws a NullPointerException.
     */
    public Bitmap scrollViewSubViewBitmap(NestedScrollView nsvRoot, int contentViewId) {
        contentHeight = 0;
        if (contentViewId == -1) return null;
        LinearLayout content = (LinearLayout) nsvRoot.getChildAt(0);

        LinearLayout subView = null;

        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).getId() == contentViewId) {
                subView = (LinearLayout) content.getChildAt(i);
                contentHeight = subView.getHeight();
            }
        }
        if (contentHeight == 0)
            throw new NullPointerException("height is 0");
        Bitmap contentBitmap = Bitmap.createBitmap(pWidth, contentHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(contentBitmap);
        // Fills the bitmap with white first, so areas the subview leaves without a background are
        // white.
        canvas.drawColor(Color.WHITE);
        if (subView != null)
            subView.draw(canvas);
        return contentBitmap;
    }
}
