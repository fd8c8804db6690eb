// Stand-in for the ring maker's parser bean io.mega.megableparse.MegaDailyParsedResult: a daily block.
package io.mega.megableparse;

import java.util.List;

public class MegaDailyParsedResult {
    public int date;
    public int model;
    public short type;
    public int dailyUnit; // minutes per record
    public int len;
    public List<MegaDailyBean> dailyBeans;

    public MegaDailyParsedResult(int date, int model, short type, int dailyUnit, int len, List<MegaDailyBean> dailyBeans) {
        this.date = date;
        this.model = model;
        this.type = type;
        this.dailyUnit = dailyUnit;
        this.len = len;
        this.dailyBeans = dailyBeans;
    }

    @Override
    public String toString() {
        return "MegaDailyParsedResult{date=" + date + ", model=" + model + ", type=" + type + ", dailyUnit=" + dailyUnit
                + ", len=" + len + ", dailyBeans=" + dailyBeans + '}';
    }
}
