/*
 * Plain holder for one live reading: heart rate, spo and a status code, with constants naming the
 * status values 0 to 2.
 */
package io.mega.megablelib.model;

public class MegaBleLive {
    /**
     * The status field is a plain int and is not checked against these constants, so setStatus and
     * the constructor accept any value.
     */
    public static final int STATUS_VALID = 0;
    public static final int STATUS_PREPARING = 1;
    public static final int STATUS_INVALID = 2;

    public int hr;
    public int spo;
    public int status;   //0成功/1进行中/2无效

    public MegaBleLive() {
    }

    /**
     * Stores the three values as given, with no range checks on hr or spo.
     */
    public MegaBleLive(int hr, int spo, int status) {
        this.hr = hr;
        this.spo = spo;
        this.status = status;
    }

    public int getHr() {
        return hr;
    }

    public int getSpo() {
        return spo;
    }

    public int getStatus() {
        return status;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public void setSpo(int spo) {
        this.spo = spo;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "MegaBleLive{" +
                "hr=" + hr +
                ", spo=" + spo +
                ", status=" + status +
                '}';
    }
}
