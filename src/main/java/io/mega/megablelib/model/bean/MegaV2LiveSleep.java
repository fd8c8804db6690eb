/*
 * Holds four int values in a mutable object that starts at all zeros or is filled by the
 * four-argument constructor. Getters and setters read and write the public fields unchanged, and
 * toString prints all four for logging.
 */
package io.mega.megablelib.model.bean;

public class MegaV2LiveSleep
{
    public int spo;
    public int pr;
    public int status;
    public int duration;

    public MegaV2LiveSleep()
    {
    }

    /**
     * Takes status first, then spo, pr and duration, which differs from the field declaration
     * order of spo, pr, status, duration, so call sites must follow this parameter list.
     */
    public MegaV2LiveSleep(int status, int spo, int pr, int duration)
    {
        this.status = status;
        this.spo = spo;
        this.pr = pr;
        this.duration = duration;
    }

    public int getDuration()
    {
        return duration;
    }

    public int getPr()
    {
        return pr;
    }

    public int getSpo()
    {
        return spo;
    }

    public int getStatus()
    {
        return status;
    }

    public void setDuration(int duration)
    {
        this.duration = duration;
    }

    public void setPr(int pr)
    {
        this.pr = pr;
    }

    public void setSpo(int spo)
    {
        this.spo = spo;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    @Override
    public String toString()
    {
        return "Sleep{" +
                "spo=" + spo +
                ", pr=" + pr +
                ", status=" + status +
                ", duration=" + duration +
                '}';
    }
}
