/*
 * Holds nine int values as a mutable object, filled either all at once by the nine-argument
 * constructor or field by field after the no-argument one; nothing is checked or converted.
 */
package io.mega.megablelib.model.bean;

public class MegaAdvLvMi {
    public int reserved;
    public int priority;
    public int identify;
    public int connect;
    public int hasMac;
    public int encrypted;
    public int bind;
    public int frameType;
    public int version;

    public MegaAdvLvMi() {
    }

    /**
     * Every parameter is an int, so a swapped argument at a call site compiles silently.
     */
    public MegaAdvLvMi(int reserved, int priority, int identify, int connect, int hasMac, int encrypted, int bind, int frameType, int version) {
        this.reserved = reserved;
        this.priority = priority;
        this.identify = identify;
        this.connect = connect;
        this.hasMac = hasMac;
        this.encrypted = encrypted;
        this.bind = bind;
        this.frameType = frameType;
        this.version = version;
    }
}
