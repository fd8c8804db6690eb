// Stand-in for the old WeChat SDK: WeChat asking the app to show a message.
package com.tencent.mm.sdk.openapi;

public class ShowMessageFromWX {
    public static class Req extends BaseReq {
        public WXMediaMessage message;

        @Override
        public int getType() {
            return WXApiImpl.TYPE_SHOW_MESSAGE;
        }
    }
}
