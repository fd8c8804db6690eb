/*
 * Event posted on EventBus to announce ring actions: an int action code set at construction, plus
 * an optional Parcelable payload that stays null unless setData is called.
 */
package com.mitetro.bhealth.ring.bean.event;

import android.os.Parcelable;

public class RingMsgEvent {

    public int action;
    public Parcelable data;

    public RingMsgEvent(int _action) {
        action = _action;
    }

    public int getAction() {
        return action;
    }

    public Parcelable getData() {
        return data;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setData(Parcelable data) {
        this.data = data;
    }
}
