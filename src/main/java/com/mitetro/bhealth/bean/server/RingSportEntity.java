/*
 * Stores one ring recording as a DBFlow table row: the raw bytes in data plus the summary values
 * decoded from them. parseNative hands data to the MegaParse library and copies the parsed summary
 * into the columns and into arrays that are not stored. The branch it takes depends on dataType,
 * so data and dataType must both be set before the call, and the row must be saved after it for
 * the parsed values to reach the table. Equality and hashing look only at objectId, ignoring case,
 * so sets and maps treat rows with the same objectId as one.
 */
package com.mitetro.bhealth.bean.server;

import android.util.Log;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.mitetro.bhealth.db.AppDatabase;
import com.raizlabs.android.dbflow.structure.BaseModel;

import io.mega.megablelib.MegaParse;
import io.mega.megableparse.ParsedPrBean;
import io.mega.megableparse.ParsedSpoPrBean;

@SuppressWarnings("all")
@Table(database = AppDatabase.class, useBooleanGetterSetters = true)
public class RingSportEntity extends BaseModel {
    /**
     * Primary key that the database fills in on insert; equals and hashCode ignore it, so a saved
     * row and an unsaved copy with the same objectId still compare equal.
     */
    @PrimaryKey(autoincrement = true)
    public int _id;

    @Column
    public int dataStopType;

    /**
     * parseNative sends 2 to the pulse-rate parser and 6 or anything up to 1 (including 0 and
     * negatives) to the SpO2 parser; any other value parses nothing.
     */
    @Column
    public int dataType;//1-spo数据,2-spr数据

    /**
     * Both flags start false on a new instance; with useBooleanGetterSetters DBFlow reaches them
     * through is-style accessors.
     */
    @Column
    public boolean isUploaded = false;
    @Column
    public boolean syncTobodimetrics = false;

    @Column
    public String mac;
    @Column
    public String sn;
    @Column
    public String swVer;
    @Column
    public String model;
    @Column
    public int timezone;
    @Column
    public int handOnDuration;
    /**
     * The secondsUnder and shareUnder columns for 95 down to 60 are filled only by the SpO2 branch
     * of parseNative; a pulse-rate recording leaves whatever values they already held.
     */
    @Column
    public int secondsUnder95;
    @Column
    public int secondsUnder90;
    @Column
    public int secondsUnder85;
    @Column
    public int secondsUnder80;
    @Column
    public int secondsUnder70;
    @Column
    public int secondsUnder60;
    @Column
    public float shareUnder95;
    @Column
    public float shareUnder90;
    @Column
    public float shareUnder85;
    @Column
    public float shareUnder80;
    @Column
    public float shareUnder70;
    @Column
    public float shareUnder60;
    @Column
    public String institutions;
    @Column
    public int algVer;
    /**
     * avgO2 and minO2 come from the SpO2 parser, while maxO2 is never written by parseNative and
     * keeps any value set elsewhere.
     */
    @Column
    public float avgO2;
    /**
     * avgPr, minPr and maxPr are written by both parser branches, so they hold valid values for
     * every dataType that parseNative decodes.
     */
    @Column
    public int avgPr;
    @Column
    public int deepMinutes;
    @Column
    public float downIndex;
    @Column
    public int downTimes;
    @Column
    public int duration;
    @Column
    public long endAt;
    @Column
    public int lightMinutes;
    @Column
    public int maxDownDuration;
    @Column
    public float maxO2;
    @Column
    public int maxPr;
    @Column
    public float minO2;
    @Column
    public int minPr;
    @Column
    public int offhandMinutes;
    @Column
    public int remMinutes;
    @Column
    public long startAt;
    @Column
    public String userId;
    @Column
    public String patientId;
    @Column
    public int wakeMinutes;
    @Column
    public int steps;
    @Column
    public float calories;
    @Column
    public float downIndexW;
    @Column
    public int downTimes4;
    @Column
    public float downIndex4;
    @Column
    public int maxDownDuration4;
    @Column
    public float downIndexW4;
    @Column
    public String objectId;
    @Column
    public int sleepMinutes;//计算睡眠总时长
    /**
     * parseNative does not set secondsUnder100, 75 or 65 or their shareUnder partners; they hold
     * only what is assigned to them directly.
     */
    @Column
    public int secondsUnder100;
    @Column
    public int secondsUnder75;//<75总时长
    @Column
    public int secondsUnder65;//<65总时长
    @Column
    public float shareUnder100;
    @Column
    public float shareUnder75;//<75总时长占比
    @Column
    public float shareUnder65;//<65总时长占比
    /**
     * parseNative writes none of the ODI3 and ODI4 count and percent columns that follow; they are
     * stored and printed but not derived from data here.
     */
    @Column
    public int ODI3Less100Cnt;
    @Column
    public int ODI3Less95Cnt;
    @Column
    public int ODI3Less90Cnt;
    @Column
    public int ODI3Less85Cnt;
    @Column
    public int ODI3Less80Cnt;
    @Column
    public int ODI3Less75Cnt;
    @Column
    public int ODI3Less70Cnt;
    @Column
    public int ODI3Less65Cnt;
    @Column
    public int ODI3Less60Cnt;


    @Column
    public float ODI3Less100Percent;
    @Column
    public float ODI3Less95Percent;
    @Column
    public float ODI3Less90Percent;
    @Column
    public float ODI3Less85Percent;
    @Column
    public float ODI3Less80Percent;
    @Column
    public float ODI3Less75Percent;
    @Column
    public float ODI3Less70Percent;
    @Column
    public float ODI3Less65Percent;
    @Column
    public float ODI3Less60Percent;

    @Column
    public int ODI3Less10sCnt;
    @Column
    public int ODI3Less20sCnt;
    @Column
    public int ODI3Less30sCnt;
    @Column
    public int ODI3Less40sCnt;
    @Column
    public int ODI3Less50sCnt;
    @Column
    public int ODI3Less60sCnt;
    @Column
    public int ODI3Longer60sCnt;
    @Column
    public float ODI3Less10sPercent;
    @Column
    public float ODI3Less20sPercent;
    @Column
    public float ODI3Less30sPercent;
    @Column
    public float ODI3Less40sPercent;
    @Column
    public float ODI3Less50sPercent;
    @Column
    public float ODI3Less60sPercent;
    @Column
    public float ODI3Longer60sPercent;
    @Column
    public int ODI4Less100Cnt;
    @Column
    public int ODI4Less95Cnt;
    @Column
    public int ODI4Less90Cnt;
    @Column
    public int ODI4Less85Cnt;
    @Column
    public int ODI4Less80Cnt;
    @Column
    public int ODI4Less75Cnt;
    @Column
    public int ODI4Less70Cnt;
    @Column
    public int ODI4Less65Cnt;
    @Column
    public int ODI4Less60Cnt;


    @Column
    public float ODI4Less100Percent;
    @Column
    public float ODI4Less95Percent;
    @Column
    public float ODI4Less90Percent;
    @Column
    public float ODI4Less85Percent;
    @Column
    public float ODI4Less80Percent;
    @Column
    public float ODI4Less75Percent;
    @Column
    public float ODI4Less70Percent;
    @Column
    public float ODI4Less65Percent;
    @Column
    public float ODI4Less60Percent;

    @Column
    public int ODI4Less10sCnt;
    @Column
    public int ODI4Less20sCnt;
    @Column
    public int ODI4Less30sCnt;
    @Column
    public int ODI4Less40sCnt;
    @Column
    public int ODI4Less50sCnt;
    @Column
    public int ODI4Less60sCnt;
    @Column
    public int ODI4Longer60sCnt;
    @Column
    public float ODI4Less10sPercent;
    @Column
    public float ODI4Less20sPercent;
    @Column
    public float ODI4Less30sPercent;
    @Column
    public float ODI4Less40sPercent;
    @Column
    public float ODI4Less50sPercent;
    @Column
    public float ODI4Less60sPercent;
    @Column
    public float ODI4Longer60sPercent;

    @Column
    public int temp;
    @Column
    public String dataUrl = "";
    @Column
    public float SBP;
    @Column
    public float DBP;
    @Column
    public float configSBP;
    @Column
    public float configDBP;
    @Column
    public float SDNN;


    /**
     * Raw recording bytes. parseNative() reads them and fills the derived columns and arrays.
     */
    @Column
    public byte[] data;
    public float[] o2Arr;
    public int[] stageArr;
    public float[] chEcg;
    public short[] prArr;
    public int[] tempArr;
    public int[] handoffArr;


    /**
     * Decodes data in place, overwriting only the fields its branch covers. Fields outside that
     * branch keep their earlier values. A row reused for a recording of the other type can
     * therefore still carry arrays from its previous parse.
     */
    public void parseNative() {

        // With no raw bytes the method returns before changing anything, including swVer.
        if (data == null)
            return;

        // Written before the branch, so any non-null data gets this fixed string, even when
        // dataType matches neither parser.
        swVer = "12272";
        if (dataType == 2) {
            // The whole buffer is passed with its own length as the size, and the two trailing
            // arguments are fixed at zero.
            ParsedPrBean parsedPrBean = MegaParse.parseHrRange(data, data.length, 0, 0);
            // Assigned by reference, so prArr and the parsed bean share one array; a later change
            // to either one shows in both.
            prArr = parsedPrBean.prArr;
            duration = parsedPrBean.duration;
            handOnDuration = parsedPrBean.handOnTotalTime;
            startAt = parsedPrBean.timeStart;
            minPr = parsedPrBean.prMin;
            avgPr = parsedPrBean.prAvg;
            maxPr = parsedPrBean.prMax;
            // handoffArr and endAt are set only in this branch. Because nothing resets o2Arr and
            // stageArr here, they stay as the last SpO2 parse left them.
            handoffArr = parsedPrBean.handOffArr;
            endAt = parsedPrBean.binStopSec;
        } else if (dataType <= 1 || dataType == 6) {
            ParsedSpoPrBean parse = MegaParse.parseSpoHr(data,data.length);
            avgO2 = parse.spo2Avg;
            minO2 = parse.spo2Min;
            minPr = parse.prMin;
            avgPr = parse.prAvg;
            maxPr = parse.prMax;
            wakeMinutes = parse.wakeMinutes;
            remMinutes = parse.REMMinutes;
            lightMinutes = parse.lightSleepMinutes;
            deepMinutes = parse.deepSleepMinutes;
            // downIndex and downTimes come from the parser, but the W and 4 variants and
            // maxDownDuration are left untouched.
            downIndex = parse.downIndex;
            downTimes = parse.downTimes;
            endAt = parse.binStopSec;
            startAt = parse.timeStart;
            duration = parse.duration;
            // As in the other branch, prArr points at the parser's own array and is not a copy.
            prArr = parse.prArr;
            shareUnder95 = parse.spo2Less95TimePercent;
            shareUnder90 = parse.spo2Less90TimePercent;
            shareUnder85 = parse.spo2Less85TimePercent;
            shareUnder80 = parse.spo2Less80TimePercent;
            shareUnder70 = parse.spo2Less70TimePercent;
            shareUnder60 = parse.spo2Less60TimePercent;
            secondsUnder95 = parse.spo2Less95Time;
            secondsUnder90 = parse.spo2Less90Time;
            secondsUnder85 = parse.spo2Less85Time;
            secondsUnder80 = parse.spo2Less80Time;
            secondsUnder70 = parse.spo2Less70Time;
            secondsUnder60 = parse.spo2Less60Time;

            // The status values are copied one by one into a new int array, so stageArr does not
            // change if the parser's array later does. When the parser returns null, stageArr
            // keeps its previous value and is not cleared.
            if (parse.statusArr != null) {
                stageArr = new int[parse.statusArr.length];
                for (int i = 0; i < parse.statusArr.length; i++) {
                    stageArr[i] = parse.statusArr[i];
                }
            }

            // Builds a new float array instead of sharing the parser's. A null spoArr leaves o2Arr
            // as it was.
            if (parse.spoArr != null) {
                o2Arr = new float[parse.spoArr.length];
                for (int i = 0; i < parse.spoArr.length; i++) {
                    // Float division scales each sample down by 100, so a parsed value of 9650
                    // becomes 96.5f and 9700 becomes 97.0f. If 100 were written as an integer and
                    // the array held integers, the fraction would be cut off.
                    o2Arr[i] = parse.spoArr[i] / 100.0f;
                }

            }
        }
    }


    /**
     * Two entities are equal only when the other's objectId is non-null and matches this one's
     * objectId, ignoring case; no other field is compared. An entity whose objectId is null
     * therefore equals no other entity.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RingSportEntity))
            return false;
        RingSportEntity data = (RingSportEntity) o;
        // Logs every comparison, so list and set lookups over many rows write one log line per
        // element checked.
        Log.i("TAG", "equals: ");
        return data.objectId != null && data.objectId.equalsIgnoreCase(objectId);
    }

    /**
     * Returns 0 when objectId is null. Otherwise it steps through objectId by code point, so a
     * character outside the basic plane counts once rather than as two surrogate halves. Example
     * with objectId "Ab": 'A' folds to 'a' (97), so h = 97; 'b' folds to 98, so h = 31 * 97 + 98 =
     * 3105. The id "aB" gives the same 3105, which equals needs, since it treats the two as the
     * same.
     */
    @Override
    public int hashCode() {
        // Folds case the same way equalsIgnoreCase does, so entities that are equal share a hash.
        int h = 0;
        if (objectId != null) {
            for (int i = 0; i < objectId.length(); ) {
                int cp = objectId.codePointAt(i);
                h = 31 * h + Character.toLowerCase(Character.toUpperCase(cp));
                i += Character.charCount(cp);
            }
        }
        return h;
    }


    /**
     * Builds a one-line dump of the row for logging. objectId and the raw data bytes are not
     * included. Of the in-memory arrays only chEcg appears, as its length or the word null, so a
     * large recording does not flood the log.
     */
    @Override
    public String toString() {
        return "RingSportEntity{" +
                "_id=" + _id +
                ", dataStopType=" + dataStopType +
                ", dataType=" + dataType +
                ", isUploaded=" + isUploaded +
                ", syncTobodimetrics=" + syncTobodimetrics +
                ", mac='" + mac + '\'' +
                ", sn='" + sn + '\'' +
                ", swVer='" + swVer + '\'' +
                ", model='" + model + '\'' +
                ", timezone=" + timezone +
                ", handOnDuration=" + handOnDuration +
                ", secondsUnder95=" + secondsUnder95 +
                ", secondsUnder90=" + secondsUnder90 +
                ", secondsUnder85=" + secondsUnder85 +
                ", secondsUnder80=" + secondsUnder80 +
                ", secondsUnder70=" + secondsUnder70 +
                ", secondsUnder60=" + secondsUnder60 +
                ", shareUnder95=" + shareUnder95 +
                ", shareUnder90=" + shareUnder90 +
                ", shareUnder85=" + shareUnder85 +
                ", shareUnder80=" + shareUnder80 +
                ", shareUnder70=" + shareUnder70 +
                ", shareUnder60=" + shareUnder60 +
                ", institutions='" + institutions + '\'' +
                ", algVer=" + algVer +
                ", avgO2=" + avgO2 +
                ", avgPr=" + avgPr +
                ", deepMinutes=" + deepMinutes +
                ", downIndex=" + downIndex +
                ", downTimes=" + downTimes +
                ", duration=" + duration +
                ", endAt=" + endAt +
                ", lightMinutes=" + lightMinutes +
                ", maxDownDuration=" + maxDownDuration +
                ", maxO2=" + maxO2 +
                ", maxPr=" + maxPr +
                ", minO2=" + minO2 +
                ", minPr=" + minPr +
                ", offhandMinutes=" + offhandMinutes +
                ", remMinutes=" + remMinutes +
                ", startAt=" + startAt +
                ", userId='" + userId + '\'' +
                ", patientId='" + patientId + '\'' +
                ", wakeMinutes=" + wakeMinutes +
                ", steps=" + steps +
                ", calories=" + calories +
                ", downIndexW=" + downIndexW +
                ", downTimes4=" + downTimes4 +
                ", downIndex4=" + downIndex4 +
                ", maxDownDuration4=" + maxDownDuration4 +
                ", downIndexW4=" + downIndexW4 +
                ", sleepMinutes=" + sleepMinutes +
                ", secondsUnder100=" + secondsUnder100 +
                ", secondsUnder75=" + secondsUnder75 +
                ", secondsUnder65=" + secondsUnder65 +
                ", shareUnder100=" + shareUnder100 +
                ", shareUnder75=" + shareUnder75 +
                ", shareUnder65=" + shareUnder65 +
                ", ODI3Less100Cnt=" + ODI3Less100Cnt +
                ", ODI3Less95Cnt=" + ODI3Less95Cnt +
                ", ODI3Less90Cnt=" + ODI3Less90Cnt +
                ", ODI3Less85Cnt=" + ODI3Less85Cnt +
                ", ODI3Less80Cnt=" + ODI3Less80Cnt +
                ", ODI3Less75Cnt=" + ODI3Less75Cnt +
                ", ODI3Less70Cnt=" + ODI3Less70Cnt +
                ", ODI3Less65Cnt=" + ODI3Less65Cnt +
                ", ODI3Less60Cnt=" + ODI3Less60Cnt +
                ", ODI3Less100Percent=" + ODI3Less100Percent +
                ", ODI3Less95Percent=" + ODI3Less95Percent +
                ", ODI3Less90Percent=" + ODI3Less90Percent +
                ", ODI3Less85Percent=" + ODI3Less85Percent +
                ", ODI3Less80Percent=" + ODI3Less80Percent +
                ", ODI3Less75Percent=" + ODI3Less75Percent +
                ", ODI3Less70Percent=" + ODI3Less70Percent +
                ", ODI3Less65Percent=" + ODI3Less65Percent +
                ", ODI3Less60Percent=" + ODI3Less60Percent +
                ", ODI3Less10sCnt=" + ODI3Less10sCnt +
                ", ODI3Less20sCnt=" + ODI3Less20sCnt +
                ", ODI3Less30sCnt=" + ODI3Less30sCnt +
                ", ODI3Less40sCnt=" + ODI3Less40sCnt +
                ", ODI3Less50sCnt=" + ODI3Less50sCnt +
                ", ODI3Less60sCnt=" + ODI3Less60sCnt +
                ", ODI3Longer60sCnt=" + ODI3Longer60sCnt +
                ", ODI3Less10sPercent=" + ODI3Less10sPercent +
                ", ODI3Less20sPercent=" + ODI3Less20sPercent +
                ", ODI3Less30sPercent=" + ODI3Less30sPercent +
                ", ODI3Less40sPercent=" + ODI3Less40sPercent +
                ", ODI3Less50sPercent=" + ODI3Less50sPercent +
                ", ODI3Less60sPercent=" + ODI3Less60sPercent +
                ", ODI3Longer60sPercent=" + ODI3Longer60sPercent +
                ", ODI4Less100Cnt=" + ODI4Less100Cnt +
                ", ODI4Less95Cnt=" + ODI4Less95Cnt +
                ", ODI4Less90Cnt=" + ODI4Less90Cnt +
                ", ODI4Less85Cnt=" + ODI4Less85Cnt +
                ", ODI4Less80Cnt=" + ODI4Less80Cnt +
                ", ODI4Less75Cnt=" + ODI4Less75Cnt +
                ", ODI4Less70Cnt=" + ODI4Less70Cnt +
                ", ODI4Less65Cnt=" + ODI4Less65Cnt +
                ", ODI4Less60Cnt=" + ODI4Less60Cnt +
                ", ODI4Less100Percent=" + ODI4Less100Percent +
                ", ODI4Less95Percent=" + ODI4Less95Percent +
                ", ODI4Less90Percent=" + ODI4Less90Percent +
                ", ODI4Less85Percent=" + ODI4Less85Percent +
                ", ODI4Less80Percent=" + ODI4Less80Percent +
                ", ODI4Less75Percent=" + ODI4Less75Percent +
                ", ODI4Less70Percent=" + ODI4Less70Percent +
                ", ODI4Less65Percent=" + ODI4Less65Percent +
                ", ODI4Less60Percent=" + ODI4Less60Percent +
                ", ODI4Less10sCnt=" + ODI4Less10sCnt +
                ", ODI4Less20sCnt=" + ODI4Less20sCnt +
                ", ODI4Less30sCnt=" + ODI4Less30sCnt +
                ", ODI4Less40sCnt=" + ODI4Less40sCnt +
                ", ODI4Less50sCnt=" + ODI4Less50sCnt +
                ", ODI4Less60sCnt=" + ODI4Less60sCnt +
                ", ODI4Longer60sCnt=" + ODI4Longer60sCnt +
                ", ODI4Less10sPercent=" + ODI4Less10sPercent +
                ", ODI4Less20sPercent=" + ODI4Less20sPercent +
                ", ODI4Less30sPercent=" + ODI4Less30sPercent +
                ", ODI4Less40sPercent=" + ODI4Less40sPercent +
                ", ODI4Less50sPercent=" + ODI4Less50sPercent +
                ", ODI4Less60sPercent=" + ODI4Less60sPercent +
                ", ODI4Longer60sPercent=" + ODI4Longer60sPercent +
                ", temp=" + temp +
                ", dataUrl=" + dataUrl +
                ", SBP=" + SBP +
                ", DBP=" + DBP +
                ", configSBP=" + configSBP +
                ", configDBP=" + configDBP +
                ", SDNN=" + SDNN +
                ", chEcg.length=" + (chEcg == null ? "null" : chEcg.length) +
                '}';
    }
}
