package com.mitetro.bhealth.bean.event;

/**
 * Asks the screens that show the bound ring to read it again (type 1: the binding changed).
 */
public class RefreshDeviceInfoEvent {
    public int type;

    public RefreshDeviceInfoEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
