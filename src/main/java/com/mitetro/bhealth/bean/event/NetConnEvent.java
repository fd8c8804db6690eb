/*
 * A MsgEvent that also carries the network connection state; its msg starts null because only the
 * one-argument super constructor is used.
 */
package com.mitetro.bhealth.bean.event;

import android.net.NetworkInfo;

public class NetConnEvent extends MsgEvent {
    public NetworkInfo.State state;

    public NetConnEvent(int msgType, NetworkInfo.State state) {
        super(msgType);
        this.state = state;
    }

    public NetworkInfo.State getState() {
        return state;
    }
}
