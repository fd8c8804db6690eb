// Stand-in for the ring maker's parser bean io.mega.megableparse.MegaDailyBean: one daily record.
package io.mega.megableparse;

public class MegaDailyBean {
    public short type;
    public int time; // end of the record, epoch seconds
    public int stepsDiff;
    public int temp; // finger temperature, tenths of a degree C
    public short afeMode;
    public short intensityDiff;

    public MegaDailyBean(short type, int time, int temp, short stepsDiff, short afeMode, short intensityDiff) {
        this.type = type;
        this.time = time;
        this.stepsDiff = stepsDiff;
        this.temp = temp;
        this.afeMode = afeMode;
        this.intensityDiff = intensityDiff;
    }

    @Override
    public String toString() {
        return "MegaDailyBean{type=" + type + ", time=" + time + ", stepsDiff=" + stepsDiff + ", temp=" + temp
                + ", afeMode=" + afeMode + ", intensityDiff=" + intensityDiff + '}';
    }
}
