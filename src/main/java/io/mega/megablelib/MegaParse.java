/*
 * Declares parsers for device data blocks: several are native methods served by the "megaparse"
 * library, and one daily-record parser is written in Java. parseDailyEntry reads a flag in the
 * header to work out where the record block starts. It stores that offset in the shared static
 * MEGA_DATA_DAILY_OFFSET, then calls parseDailyV1, which reads it. A direct call to parseDailyV1
 * therefore uses whatever offset the most recent parseDailyEntry call left, or 8 if none has run.
 */
package io.mega.megablelib;

import io.mega.megableparse.MegaDailyBean;
import io.mega.megableparse.MegaDailyParsedResult;
import io.mega.megableparse.ParsedBPBean;
import io.mega.megableparse.ParsedHRVBean;
import io.mega.megableparse.ParsedPrBean;
import io.mega.megableparse.ParsedSpoPrBean;
import io.mega.megableparse.ParsedTemperatureBean;

import java.util.ArrayList;
import java.util.List;

public class MegaParse {

    public static final int VERSION_PARSE_C = 12272;

    static {
        // Runs once when the class is initialised; if the library cannot be found, loadLibrary
        // throws UnsatisfiedLinkError and class initialisation fails.
        System.loadLibrary("megaparse");
    }

    /**
     * 初始化温度处理
     */
    public static native void initTempProc();

    /**
     * 解析体温数据
     */
    public native static ParsedTemperatureBean parseDataTemp(int t, int type);

    /**
     * 解析心率数据
     */
    public native static ParsedSpoPrBean parseSpoHr(byte[] data, int type);

    /**
     * 解析心率范围内数据
     */
    public native static ParsedSpoPrBean parseSpoHrRange(byte[] data, int start, int end, int isV2);

    /**
     * 解析血压数据
     */
    public native static ParsedBPBean parseBPressureData(byte[] data, int start, int end, double p1, double p2);

    /**
     * 解析心率数据
     */
    public native static ParsedPrBean parseHrRange(byte[] data, int start, int end, int version);

    /**
     * 解析hrv数据
     */
    public native static ParsedHRVBean parseHRV(byte[] data, int type);

    public static byte[] parseStage(byte[] data, int type){
        return null;
    }

    /**
     * One value shared by all callers and overwritten on every parseDailyEntry call; it is the
     * index where the 8-byte block header begins.
     */
    public static int MEGA_DATA_DAILY_OFFSET = 8;

    /**
     * 解析每日数据
     */
    public static MegaDailyParsedResult parseDailyEntry(byte[] data){

        // The outer header is at least 8 bytes; bytes 0–3 hold the timestamp and byte 6 holds the
        // flag checked below.
        if(data == null || data.length < 8){
            return null;
        }

        // Flag 0x01 means byte 8 gives the length of an extra field that precedes the block, e.g.
        // data[8] = 3 gives offset 8 + 1 + 3 = 12.
        if(data[6] == 0x01){
            if(data.length < 9){
                return null;
            }
            // Masking keeps lengths 128–255 positive instead of sign-extended.
            MEGA_DATA_DAILY_OFFSET = 8 + 1 + (data[8] & 0xff);
        }else{
            MEGA_DATA_DAILY_OFFSET = 8;
        }

        return parseDailyV1(data);
    }
     public static MegaDailyParsedResult parseDailyV1(byte[] data){
            // Requires the whole 8-byte block header at the offset: model (4 bytes), type,
            // interval, and count (2 bytes).
            if(data == null || data.length < 4 || MEGA_DATA_DAILY_OFFSET < 0
                    || data.length < MEGA_DATA_DAILY_OFFSET + 8){
                return null;
            }
            short type = (short) (data[MEGA_DATA_DAILY_OFFSET+4] & 0xff);
            // Little-endian, e.g. bytes 0x10,0x27,0x00,0x00 give 10000.
            int date = (data[3] & 0xff) << 24
                    | (data[2] & 0xff) << 16
                    | (data[1] & 0xff) << 8
                    | (data[0] & 0xff);
            int model = (data[MEGA_DATA_DAILY_OFFSET+3] & 0xff) << 24
                    | (data[MEGA_DATA_DAILY_OFFSET+2] & 0xff) << 16
                    | (data[MEGA_DATA_DAILY_OFFSET+1] & 0xff) << 8
                    | (data[MEGA_DATA_DAILY_OFFSET] & 0xff);
            int interval = data[MEGA_DATA_DAILY_OFFSET+5] & 0xff;
            // Big-endian count, unlike the little-endian date and model.
            int len = (data[MEGA_DATA_DAILY_OFFSET+6] & 0xff) << 8
                    |(data[MEGA_DATA_DAILY_OFFSET+7] & 0xff);
            // Only a capacity hint; the loops stop at the end of the data, not after len records.
            List<MegaDailyBean> dataList = new ArrayList<>(len);

            int index = MEGA_DATA_DAILY_OFFSET + 8;
            int i = 0;
            MegaDailyBean megaDailyBean;
            int d;
            // the last entry carries the header's timestamp, earlier ones step back by the interval
            switch (type){
                case 0x01:
                    short sbpause;
                    short ssleep;
                    short sdeep;
                    // E.g. date 10000, interval 5, len 3: d = 9100, and the records get 9400, 9700
                    // and 10000. If the data holds a different number of records than len, the
                    // last one does not land on date.
                    d = date - len*interval*60;
                    // Five bytes per record; a trailing partial record is ignored.
                    while (index + 4 < data.length){
                        short h = (short) (data[index] & 0xff);
                        short l = (short) (data[index+1] & 0xff);
                        sbpause = (short) (data[index+2] & 0xff);
                        ssleep = (short) (data[index+3] & 0xff);
                        sdeep = (short) (data[index+4] & 0xff);
                        megaDailyBean = new MegaDailyBean(type, d + (i + 1)*interval*60,
                                h<<8 | l, sbpause, ssleep, sdeep);
                        dataList.add(megaDailyBean);
                        index += 5;
                        i += 1;
                    }
                    break;
                case 0x02:
                    d = date - len*interval*60;
                    short deep;
                    // Four bytes per record.
                    while (index + 3 < data.length){
                        short hour = (short) (data[index] & 0xff);
                        short minute = (short) (data[index+1] & 0xff);
                        // Little-endian 16-bit value; the high byte is not masked, so the sign is
                        // kept.
                        deep = (short) (data[index+2] & 0xff | (data[index+3] << 8));
                        megaDailyBean = new MegaDailyBean(type, d + (i + 1)*interval*60,
                                minute<<8 | hour, deep, (short) 0,  (short)0);
                        dataList.add(megaDailyBean);
                        index += 4;
                        i += 1;
                    }
                    break;
                // Other types return the header fields with an empty list.
                default:
                    break;
            }

            return new MegaDailyParsedResult(date, model, type, interval, len, dataList);
    }
}
