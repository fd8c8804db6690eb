// Stand-in for the old WeChat SDK: the IWXAPI behind WXAPIFactory. WeChat is another app: it counts as
// installed only if the package manager knows com.tencent.mm. Intents to and from it carry the
// command in the extras named below (a response has KEY_ERR_CODE; anything else is a request).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class WXApiImpl implements IWXAPI {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final int TYPE_SEND_MESSAGE = 2, TYPE_SHOW_MESSAGE = 4;
    public static final String KEY_TYPE = "wxapi_command_type", KEY_ERR_CODE = "wxapi_resp_errcode",
            KEY_TRANSACTION = "wxapi_transaction", KEY_APP_ID = "wxapi_app_id", KEY_SCENE = "wxapi_scene",
            KEY_DESCRIPTION = "wxapi_description", KEY_EXT_INFO = "wxapi_ext_info",
            KEY_FILE_PATH = "wxapi_file_path", KEY_IMAGE_PATH = "wxapi_image_path";

    private final Context context;
    private final String appId;

    WXApiImpl(Context context, String appId) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appId = appId;
    }

    @Override
    public boolean isWXAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public boolean sendReq(BaseReq req) {
        // Only a null request or a missing WeChat fails here; the SDK also runs the request's
        // checkArgs and returns false when that fails.
        if (req == null || !isWXAppInstalled()) return false;
        Intent intent = new Intent().setPackage(WECHAT_PACKAGE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(KEY_TYPE, req.getType()).putExtra(KEY_TRANSACTION, req.transaction)
                .putExtra(KEY_APP_ID, appId);
        if (req instanceof SendMessageToWX.Req) {
            SendMessageToWX.Req r = (SendMessageToWX.Req) req;
            intent.putExtra(KEY_SCENE, r.scene);
            // Only the description and an image path go out; thumbData is dropped, though the SDK
            // hands the thumbnail to WeChat.
            if (r.message != null) {
                intent.putExtra(KEY_DESCRIPTION, r.message.description);
                if (r.message.mediaObject instanceof WXImageObject) {
                    intent.putExtra(KEY_IMAGE_PATH, ((WXImageObject) r.message.mediaObject).imagePath);
                }
            }
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (RuntimeException e) { // no activity of WeChat's takes it
            return false;
        }
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        Bundle b = intent == null ? null : intent.getExtras();
        if (b == null || !b.containsKey(KEY_TYPE) || handler == null) return false;
        final int type = b.getInt(KEY_TYPE);
        String transaction = b.getString(KEY_TRANSACTION);
        if (b.containsKey(KEY_ERR_CODE)) {
            // Each response is a bare BaseResp; the SDK builds the matching class, such as
            // SendMessageToWX.Resp.
            BaseResp resp = new BaseResp() {
                @Override
                public int getType() {
                    return type;
                }
            };
            resp.errCode = b.getInt(KEY_ERR_CODE);
            resp.transaction = transaction;
            handler.onResp(resp);
            return true;
        }
        BaseReq req;
        if (type == TYPE_SHOW_MESSAGE) {
            ShowMessageFromWX.Req show = new ShowMessageFromWX.Req();
            WXAppExtendObject obj = new WXAppExtendObject();
            obj.extInfo = b.getString(KEY_EXT_INFO);
            obj.filePath = b.getString(KEY_FILE_PATH);
            show.message = new WXMediaMessage();
            show.message.description = b.getString(KEY_DESCRIPTION);
            show.message.mediaObject = obj;
            req = show;
        } else {
            req = new BaseReq() {
                @Override
                public int getType() {
                    return type;
                }
            };
        }
        req.transaction = transaction;
        handler.onReq(req);
        return true;
    }
}
