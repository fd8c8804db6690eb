/*
 * Receives callbacks from the WeChat SDK. initViews creates the IWXAPI and passes the launching
 * intent to handleIntent with this activity as the event handler, and onNewIntent repeats that for
 * each later intent. The SDK then calls onReq or onResp: requests are dispatched by type, and any
 * response is logged and closes the activity. onNewIntent relies on api already having been set by
 * initViews.
 */
package com.mitetro.mplus.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.circul.ring.R;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.mitetro.bhealth.base.BaseActivity;
import com.mitetro.bhealth.utils.Log;

import java.util.Locale;

/**
 * 微信回调
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    public static final String TAG = "WXEntryActivity";
    public static final String WX_BIND = "wx_bind";
    public static final String ATTEMPT_WX_LOGIN = "attempt_wx_login";
    public static final String OUT_APP_WX_BIND = "wx_bind_to_userInfo";
    public static final String SHARE_TO_WX = "share_to_wx";
    public static String mAuthState;
    public IWXAPI api;

    @Override
    public int getLayoutId() {
        return R.layout.entry;
    }

    @Override
    public void setListener() {

    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        api = WXAPIFactory.createWXAPI(this, "", false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls see this one rather than the
        // launching intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        Log.d(TAG, String.format("BaseReq type:%s", req.getType()));
        // Only types 3 and 4 are acted on, and other types are ignored. Type 4 is cast to
        // ShowMessageFromWX.Req, so a request of that type must be that class or the cast throws.
        switch (req.getType()) {
            case 3:
                goToGetMsg();
                break;
            case 4:
                goToShowMsg((ShowMessageFromWX.Req) req);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        // Locale.ENGLISH keeps the %d digits ASCII whatever the device locale is.
        Log.d(TAG, String.format(Locale.ENGLISH, "resp type:%s, errCode:%d", resp.getType(), resp.errCode));
        // The activity closes for every response, whether errCode reports success or failure.
        finish();
    }

    private void goToGetMsg() {

    }

    /**
     * Assembles multi-line text from the message description and the extend object's extInfo and
     * filePath. The cast requires the media object to be a WXAppExtendObject, or it throws
     * ClassCastException.
     */
    private void goToShowMsg(ShowMessageFromWX.Req showReq) {
        WXMediaMessage wxMsg = showReq.message;
        WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;

        StringBuilder msg = new StringBuilder();
        msg.append("description: ");
        msg.append(wxMsg.description);
        msg.append("\n");
        msg.append("");
        msg.append(obj.extInfo);
        msg.append("\n");
        msg.append("filePath: ");
        msg.append(obj.filePath);
    }
}
