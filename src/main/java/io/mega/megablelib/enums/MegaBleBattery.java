/*
 * Battery states, each with a numeric index and a text label; getDescription turns an index back
 * into its label.
 */
package io.mega.megablelib.enums;

public enum MegaBleBattery {
    normal(0, "normal"),
    charging(1, "charging"),
    full(2, "full"),
    lowPower(3, "lowPower"),
    error(4, "error"),
    shutdown(0x05, "shutdown");

    public int index;
    public String desc;

    MegaBleBattery(int index, String desc) {
        this.index = index;
        this.desc = desc;
    }

    /**
     * Scans the constants in order, for example 3 gives "lowPower", and an index with no match
     * such as 7 gives null.
     */
    public static String getDescription(int index) {
        for (MegaBleBattery o : MegaBleBattery.values()) {
            if (o.index == index) {
                return o.desc;
            }
        }
        return null;
    }
}
