// Stand-in for the old WeChat SDK: a message shared with or shown from WeChat.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    public interface IMediaObject {
    }

    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;
}
