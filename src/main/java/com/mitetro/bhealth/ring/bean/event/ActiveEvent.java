/*
 * Event object carrying a single on/off flag, fixed when it is constructed.
 */
package com.mitetro.bhealth.ring.bean.event;

public class ActiveEvent {
    public boolean active;

    public ActiveEvent(boolean active){
        this.active = active;
    }
}
