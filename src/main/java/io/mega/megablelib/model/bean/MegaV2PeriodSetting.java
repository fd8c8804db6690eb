/*
 * Holds six int values in a mutable object that starts at all zeros from the no-argument
 * constructor or is filled by the six-argument one in field declaration order. Getters and setters
 * pass values through with no range checks, so h, m and s can hold any int. toString prints all
 * six in declaration order.
 */
package io.mega.megablelib.model.bean;

public class MegaV2PeriodSetting
{
    public int status;
    public int periodType;
    public int h;
    public int m;
    public int s;
    public int maxTime;

    public MegaV2PeriodSetting()
    {
    }

    /**
     * All six parameters are ints assigned positionally, so a swap between h, m, s or maxTime
     * compiles silently and is stored as given.
     */
    public MegaV2PeriodSetting(int status, int periodType, int h, int m, int s, int maxTime)
    {
        this.status = status;
        this.periodType = periodType;
        this.h = h;
        this.m = m;
        this.s = s;
        this.maxTime = maxTime;
    }

    public int getH()
    {
        return h;
    }

    public int getM()
    {
        return m;
    }

    public int getMaxTime()
    {
        return maxTime;
    }

    public int getPeriodType()
    {
        return periodType;
    }

    public int getS()
    {
        return s;
    }

    public int getStatus()
    {
        return status;
    }

    public void setH(int h)
    {
        this.h = h;
    }

    public void setM(int m)
    {
        this.m = m;
    }

    public void setMaxTime(int maxTime)
    {
        this.maxTime = maxTime;
    }

    public void setPeriodType(int periodType)
    {
        this.periodType = periodType;
    }

    public void setS(int s)
    {
        this.s = s;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    @Override
    public String toString()
    {
        return "MegaV2PeriodSetting{" +
                "status=" + status +
                ", periodType=" + periodType +
                ", h=" + h +
                ", m=" + m +
                ", s=" + s +
                ", maxTime=" + maxTime +
                '}';
    }
}
