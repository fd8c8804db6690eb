/*
 * Holds three int values in a mutable object, empty at zeros or filled by the three-argument
 * constructor, with unchecked getters and setters and a toString for logging.
 */
package io.mega.megablelib.model.bean;

public class MegaV2LiveSport
{
    public int pr;
    public int status;
    public int duration;

    public MegaV2LiveSport()
    {
    }

    /**
     * Parameter order status, pr, duration differs from the field order pr, status, duration.
     */
    public MegaV2LiveSport(int status, int pr, int duration)
    {
        this.status = status;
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

    public void setStatus(int status)
    {
        this.status = status;
    }

    @Override
    public String toString()
    {
        return "Sport{" +
                "pr=" + pr +
                ", status=" + status +
                ", duration=" + duration +
                '}';
    }
}
