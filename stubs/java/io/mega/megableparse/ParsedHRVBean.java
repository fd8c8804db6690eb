// Stand-in for the ring maker's parser bean io.mega.megableparse.ParsedHRVBean: an HRV record's analysis.
package io.mega.megableparse;

public class ParsedHRVBean {
    public int timeStart; // epoch seconds
    public int duration; // seconds
    public int timeCnt;
    public int[] timeT; // epoch seconds; timeCnt are filled
    public int cnt; // beats
    public float meanBpm;
    public int maxRR, maxRRTimeStamp; // ms; seconds after timeStart
    public int minBpm, minBpmTimeStamp;
    public int maxBpm, maxBpmTimeStamp;
    public int fastBpmCnt, slowBpmCnt;
    public float fastBpmRate, slowBpmRate; // percent
    public float SDNN, SDANN, RMSSD, pNN50, triangleIdx, HFP, LFP, VLFP;
    public int NN50;
    public int[] histVect; // RR histogram
    public int HRcnt;
    public int[] HRVect; // RR interval at each second, ms
    public int freqVCnt;
    public float[] freqVect; // spectrum

    @Override
    public String toString() {
        return "ParsedHRVBean{timeStart=" + timeStart + ", duration=" + duration + ", timeCnt=" + timeCnt + ", cnt=" + cnt
                + ", meanBpm=" + meanBpm + ", minBpm=" + minBpm + ", maxBpm=" + maxBpm + ", SDNN=" + SDNN + ", SDANN=" + SDANN
                + ", RMSSD=" + RMSSD + ", NN50=" + NN50 + ", pNN50=" + pNN50 + ", HRcnt=" + HRcnt + ", freqVCnt=" + freqVCnt + '}';
    }
}
