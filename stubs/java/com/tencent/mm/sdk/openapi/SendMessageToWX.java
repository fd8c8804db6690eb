// Stand-in for the old WeChat SDK: the request that shares a message to WeChat.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
    public static class Req extends BaseReq {
        public WXMediaMessage message;
        public int scene;

        @Override
        public int getType() {
            return WXApiImpl.TYPE_SEND_MESSAGE;
        }
    }
}
