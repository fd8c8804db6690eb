/*
 * Event object carrying an integer type code, such as an ACTION_ value, plus optional text; with
 * the one-argument constructor, msg stays null.
 */
package com.mitetro.bhealth.bean.event;

public class MsgEvent {
    public int msgType;
    public String msg;

    public MsgEvent(int msgType) {
        this.msgType = msgType;
    }

    public MsgEvent(int msgType, String msg) {
        this.msgType = msgType;
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public int getMsgType() {
        return msgType;
    }
}
