package io.mega.megablelib.model.bean;

/**
 * Live SpO2-monitor sample. x, y and z are the motion flags of the three axes (0 when the packet
 * is too short to carry them).
 */
public class MegaV2LiveSpoMonitor
{
    public int spo;
    public int pr;
    public int status;
    public int x;
    public int y;
    public int z;

    public MegaV2LiveSpoMonitor(int spo, int pr, int status)
    {
        this.spo = spo;
        this.pr = pr;
        this.status = status;
    }

    public MegaV2LiveSpoMonitor(int spo, int pr, int status, int x, int y, int z)
    {
        this(spo, pr, status);
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public String toString()
    {
        return "SpoMonitor{" +
                "spo=" + spo +
                ", pr=" + pr +
                ", status=" + status +
                ", x=" + x +
                ", y=" + y +
                ", z=" + z +
                '}';
    }
}
