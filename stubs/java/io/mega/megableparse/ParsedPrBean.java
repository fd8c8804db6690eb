// Stand-in for the ring maker's parser bean io.mega.megableparse.ParsedPrBean: a pulse-rate (workout) record.
package io.mega.megableparse;

import java.util.Arrays;

public class ParsedPrBean {
    public int timeStart; // epoch seconds
    public int binStopSec; // epoch seconds
    public int duration; // seconds
    public int handOnTotalTime; // seconds
    public int prAvg, prMax, prMin;
    public short[] prArr;
    public int[] handOffArr;

    @Override
    public String toString() {
        return "ParsedPrBean{timeStart=" + timeStart + ", binStopSec=" + binStopSec + ", duration=" + duration
                + ", handOnTotalTime=" + handOnTotalTime + ", prAvg=" + prAvg + ", prMax=" + prMax + ", prMin=" + prMin
                + ", prArr=" + (prArr == null ? "null" : prArr.length) + ", handOffArr=" + Arrays.toString(handOffArr) + '}';
    }
}
