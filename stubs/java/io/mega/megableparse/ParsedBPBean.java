// Stand-in for the ring maker's parser bean io.mega.megableparse.ParsedBPBean: a blood-pressure (ECG) result.
package io.mega.megableparse;

public class ParsedBPBean {
    public int flag; // 1: a result is ready
    public double SBP, DBP;
    public int pr;
    public float[] chEcg;
    public int dataNum; // ECG samples filled in chEcg

    @Override
    public String toString() {
        return "ParsedBPBean{flag=" + flag + ", SBP=" + SBP + ", DBP=" + DBP + ", pr=" + pr + ", dataNum=" + dataNum
                + ", chEcg=" + (chEcg == null ? "null" : chEcg.length) + '}';
    }
}
