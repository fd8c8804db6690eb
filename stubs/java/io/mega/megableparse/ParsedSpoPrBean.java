// Stand-in for the ring maker's parser bean io.mega.megableparse.ParsedSpoPrBean: a SpO2 + pulse (sleep or
// daytime) record's analysis.
package io.mega.megableparse;

public class ParsedSpoPrBean {
    public int timeStart, binStopSec, duration; // epoch seconds, epoch seconds, seconds
    public int REMMinutes, deepSleepMinutes, downTimes, downTimes4, lightSleepMinutes, maxDownDuration,
            maxDownDuration4, prAvg, prMax, prMin, wakeMinutes;
    public float downIndex, downIndex4, downIndexW, downIndexW4, spo2Avg, spo2Min;
    // seconds below each SpO2 level and their share of the record (percent)
    public int spo2Less100Time, spo2Less60Time, spo2Less65Time, spo2Less70Time, spo2Less75Time, spo2Less80Time,
            spo2Less85Time, spo2Less90Time, spo2Less95Time;
    public float spo2Less100TimePercent, spo2Less60TimePercent, spo2Less65TimePercent, spo2Less70TimePercent,
            spo2Less75TimePercent, spo2Less80TimePercent, spo2Less85TimePercent, spo2Less90TimePercent,
            spo2Less95TimePercent;
    // ODI3 / ODI4 desaturation events: counts by nadir level and by duration, and their shares
    public int ODI3Less100Cnt, ODI3Less10sCnt, ODI3Less20sCnt, ODI3Less30sCnt, ODI3Less40sCnt, ODI3Less50sCnt,
            ODI3Less60Cnt, ODI3Less60sCnt, ODI3Less65Cnt, ODI3Less70Cnt, ODI3Less75Cnt, ODI3Less80Cnt, ODI3Less85Cnt,
            ODI3Less90Cnt, ODI3Less95Cnt, ODI3Longer60sCnt, ODI4Less100Cnt, ODI4Less10sCnt, ODI4Less20sCnt,
            ODI4Less30sCnt, ODI4Less40sCnt, ODI4Less50sCnt, ODI4Less60Cnt, ODI4Less60sCnt, ODI4Less65Cnt,
            ODI4Less70Cnt, ODI4Less75Cnt, ODI4Less80Cnt, ODI4Less85Cnt, ODI4Less90Cnt, ODI4Less95Cnt,
            ODI4Longer60sCnt;
    public float ODI3Less100Percent, ODI3Less10sPercent, ODI3Less20sPercent, ODI3Less30sPercent, ODI3Less40sPercent,
            ODI3Less50sPercent, ODI3Less60Percent, ODI3Less60sPercent, ODI3Less65Percent, ODI3Less70Percent,
            ODI3Less75Percent, ODI3Less80Percent, ODI3Less85Percent, ODI3Less90Percent, ODI3Less95Percent,
            ODI3Longer60sPercent, ODI4Less100Percent, ODI4Less10sPercent, ODI4Less20sPercent, ODI4Less30sPercent,
            ODI4Less40sPercent, ODI4Less50sPercent, ODI4Less60Percent, ODI4Less60sPercent, ODI4Less65Percent,
            ODI4Less70Percent, ODI4Less75Percent, ODI4Less80Percent, ODI4Less85Percent, ODI4Less90Percent,
            ODI4Less95Percent, ODI4Longer60sPercent;
    public short[] prArr; // pulse rate per sample
    public int[] spoArr; // SpO2 per sample, hundredths of a percent
    public byte[] statusArr; // sleep stage per sample
    public int[] handOffArr;

    @Override
    public String toString() {
        return "ParsedSpoPrBean{timeStart=" + timeStart + ", binStopSec=" + binStopSec + ", duration=" + duration
                + ", spo2Avg=" + spo2Avg + ", spo2Min=" + spo2Min + ", prAvg=" + prAvg + ", prMin=" + prMin + ", prMax=" + prMax
                + ", downIndex=" + downIndex + ", downTimes=" + downTimes + ", deep/light/REM/wake=" + deepSleepMinutes + "/"
                + lightSleepMinutes + "/" + REMMinutes + "/" + wakeMinutes + ", samples=" + (spoArr == null ? "null" : spoArr.length) + '}';
    }
}
