/*
 * Pairs two ints, battVal and status, in a mutable holder that starts with both at 0 from the
 * no-argument constructor or takes both from the two-argument one; toString prints both for
 * logging.
 */
package io.mega.megablelib.model.bean;

public class MegaBattLive {
    public int battVal;
    public int status;

    public MegaBattLive() {
    }

    public MegaBattLive(int battVal, int status) {
        this.battVal = battVal;
        this.status = status;
    }

    public int getBattVal() {
        return battVal;
    }

    public int getStatus() {
        return status;
    }

    public void setBattVal(int battVal) {
        this.battVal = battVal;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "MegaBattLive{" +
                "battVal=" + battVal +
                ", status=" + status +
                '}';
    }
}
