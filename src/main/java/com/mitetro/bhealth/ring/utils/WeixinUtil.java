/*
 * Shares an image file through the WeChat SDK, with a 100x100 JPEG thumbnail built from the same
 * file.
 */
package com.mitetro.bhealth.ring.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.mitetro.bhealth.app.GlobalContext;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class WeixinUtil {

    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Quality 100 keeps full JPEG quality; recycling afterwards is fine because the bytes are
        // already in the stream.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static void sharePic(File file,int type){
        WXImageObject imgObj = new WXImageObject();
        imgObj.setImagePath(file.getAbsolutePath());//路径


        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
        // Scaled to 100x100 regardless of aspect ratio; the thumbnail is recycled inside
        // bmpToByteArray and the full bitmap right after.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 100, 100, true);
        msg.thumbData = bmpToByteArray(thumbBmp, true);  // 设置缩略图
        bmp.recycle();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A time-based transaction id lets the SDK response be matched to this request.
        req.transaction = System.currentTimeMillis() + "img";
        req.message = msg;
        // The caller's type selects the share scene, such as a chat or the timeline.
        req.scene = type;
        GlobalContext.api.sendReq(req);
    }
}
