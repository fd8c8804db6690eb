// Stand-in for the old WeChat SDK: app data carried in a message from WeChat.
package com.tencent.mm.sdk.openapi;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
    public String filePath;
}
