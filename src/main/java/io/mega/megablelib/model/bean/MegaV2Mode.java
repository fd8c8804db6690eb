/*
 * Pairs two ints, mode and duration, in a mutable holder that starts at zeros or takes both from
 * the constructor in that order; accessors pass values through unchanged and toString prints both.
 */
package io.mega.megablelib.model.bean;

public class MegaV2Mode
{
    public int mode;
    public int duration;

    public MegaV2Mode()
    {
    }

    public MegaV2Mode(int mode, int duration)
    {
        this.mode = mode;
        this.duration = duration;
    }

    public int getDuration()
    {
        return duration;
    }

    public int getMode()
    {
        return mode;
    }

    public void setDuration(int duration)
    {
        this.duration = duration;
    }

    public void setMode(int mode)
    {
        this.mode = mode;
    }

    @Override
    public String toString()
    {
        return "MegaV2Mode{" +
                "mode=" + mode +
                ", duration=" + duration +
                '}';
    }
}
