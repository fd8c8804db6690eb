/*
 * Turns a wearer's profile and ring readings into health scores. The profile getters read height,
 * weight, gender and birthday from the local user held by UserLab on every call and fall back to
 * the static defaults. The formulas for heart-rate limits, calorie burn, stride, sleep need and
 * BMI build on those getters. Threshold tables map each measurement to points. calculateSleepScore
 * needs the results of calculaterRegularScore and calculateStageScore as inputs, and
 * calculateTotalScore mixes the sleep result with the result of calculateSportScore. A score of -1
 * marks a part with no data, and calculateSportScore and calculateTotalScore test for it before
 * weighting.
 */
package com.mitetro.bhealth.utils;

import android.text.TextUtils;

import com.mitetro.bhealth.bean.UserLab;
import com.mitetro.bhealth.bean.server.RingDailyEntity;
import com.mitetro.bhealth.bean.server.RingSportEntity;
import com.mitetro.bhealth.db.LocalUserEntity;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class StrategyUtil {

    public static final String TAG = "StrategyUtil";
    /**
     * Fallbacks for when the profile lacks a usable value. They are public, static and not final,
     * so a change anywhere alters every later result. Height is in cm and weight in kg, the units
     * the parsers strip.
     */
    public static int DEFAULT_FEMALE_HEIGHT = 160;
    public static int DEFAULT_MALE_HEIGHT = 170;
    public static int DEFAULT_FEMALE_WEIGHT = 50;
    public static int DEFAULT_MALE_WEIGHT = 70;
    /**
     * Used twice: as the base heart rate when calculateBasePr finds no non-zero reading, and as
     * the resting rate subtracted in calculateSportIntensity.
     */
    public static int DEFAULT_PR = 70;

    /**
     * Used by getUserAge when no birthday is stored, so with an empty profile calculateMaxHr gives
     * 220 - 25 = 195.
     */
    public static int DEFAULT_AGE = 25;

    /**
     * Serializable holder for one day's sleep, sport and score values. The methods here return
     * plain numbers and arrays, so callers copy results into it.
     */
    public static class Strategy implements Serializable {
        public int basePr; //基础心率
        public int maxSleepPr; //最大心率
        public float avageSpo; //平均血氧
        public float minSpo; //最低血氧
        public float downIndex; //血氧指数

        public int remDuationPercent; //快速眼动睡眠占比
        public int lightDurationPercent; //浅睡眠占比
        public int deepDurationPercent; //深度睡眠占比
        public float sleepEfficiency; //睡眠效率
        public int cost; //睡眠耗时
        public long duration; //睡眠时长

        public int maxSportHr; //最大运动心率
        public float sportIntensity; //运动强度
        public long sportDuration; //运动时长
        public float calorie; //消耗热量
        public long dailyDuration; //日常活动时长


        /**
         * Scores start at -1, the same no-data mark that calculateSportScore returns and
         * calculateTotalScore treats as zero.
         */
        public float sleepSocre = -1; //睡眠分数
        public float sportSocre = -1; //运动分数


        public float totalScore = -1; //总分数
        public long startAt;//入睡时间
    }

    // 摄氏度转华氏度
    public static float centigradeToFahrenheit(float i_num){
        // Linear conversion, so 37 °C gives 37 * 1.8 + 32 = 98.6 °F.
        return i_num * 1.8f + 32;
    }

    // 运动强度
    public static float calculateSportIntensity(float avgPr) {
        // Gives the share of the span between DEFAULT_PR and the age-based maximum that the
        // average rate reaches. With age 25 the maximum is 195, so an average of 145 gives 100 *
        // 75 / 125 = 60. An average below DEFAULT_PR yields a negative value, which
        // calculateSportIntensityScore puts in its lowest band.
        return 100 * ((avgPr - DEFAULT_PR) / (calculateMaxHr() - DEFAULT_PR));
    }

    // 运动最大心率分数
    public static float calculateSportHrScore(float maxHr) {
        // Peak rates above 220 minus age score 70. At age 25 that line is 195, and a session
        // peaking at exactly 195 still scores 100.
        if (maxHr > calculateMaxHr()) {
            return 70;
        }
        return 100;
    }

    // 此处 duration 单位小时
    public static double calculateHrCost(float avgPr, float duration) {
        //男: -55.0969 + 0.6309 x HR + 0.1988 x W + 0.2017 x 年龄
        //女: -20.4022 + 0.4472 x HR -0.1263 x W + 0.074 x 年龄
        if (isMale()) {
            // Dividing by 4.184 turns kilojoules into kilocalories, times 60 gives a per-hour
            // figure, and times duration gives the session. Example for a 25-year-old man of 70 kg
            // at 140 bpm: -55.0969 + 88.326 + 13.916 + 5.0425 = 52.19, then / 4.184 = 12.47, * 60
            // = 748 per hour. Half an hour therefore gives about 374.
            return (-55.0969 + 0.6309 * avgPr + 0.1988 * getUserWeight() + 0.2017 * getUserAge()) / 4.184 * 60 * duration;
        }

        return (-20.4022 + 0.4472 * avgPr - 0.1263 * getUserWeight() + 0.074 * getUserAge()) / 4.184 * 60 * duration;
    }


    // 最大心率
    public static float calculateMaxHr() {
        // Age-predicted maximum of 220 minus the age from getUserAge. With the default age every
        // call gives 195.
        float age = getUserAge();
        return 220 - age;
    }

    // 步距 cm
    public static float calculatePace() {
        // Stride is 0.415 of height, so the 170 cm male default gives 70.55 cm.
        return 0.415f * getUserHeight();
    }


    // 身高 cm
    public static int getUserHeight() {
        // The stored height must contain "cm". The last two characters are then cut off and the
        // rest is parsed, so "175.6cm" gives 175.6, which rounds to 176. A missing or unit-less
        // value gives 170 for men and 160 for women. A value that contains cm but fails to parse
        // keeps the 170 set below, whatever the gender.
        String height = "";
        LocalUserEntity localUserEntity = UserLab.get().getLocalUser();
        if (localUserEntity != null) {
            height = localUserEntity.height;
        }
        float floatHeight = DEFAULT_MALE_HEIGHT;
        if (TextUtils.isEmpty(height) || height.indexOf("cm") == -1) {
            if (!isMale()) {
                floatHeight = DEFAULT_FEMALE_HEIGHT;
            }
        } else {
            try {
                floatHeight = Float.parseFloat(height.substring(0, height.length() - 2));
            } catch (NumberFormatException e) {
                Log.i(TAG, "height parse error:" + e);
            }
        }
        return Math.round(floatHeight);
    }

    // 身高 inch
    public static float getUserHeightLn() {
        // Centimetres times 0.3937008 give inches, applied to the already rounded height, so 170
        // cm gives about 66.9.
        return getUserHeight()*0.3937008f;
    }

    // 体重
    public static int getUserWeight() {
        // Same parsing as getUserHeight, with "kg": "68.4kg" becomes 68.4 and rounds to 68.
        // Missing or unit-less values give 70 for men and 50 for women, while a parse failure
        // keeps 70.
        String weight = "";
        LocalUserEntity localUserEntity = UserLab.get().getLocalUser();
        if (localUserEntity != null) {
            weight = localUserEntity.weight;
        }

        float floatWeight = DEFAULT_MALE_WEIGHT;
        if (TextUtils.isEmpty(weight) || weight.indexOf("kg") == -1) {
            if (!isMale()) {
                floatWeight = DEFAULT_FEMALE_WEIGHT;
            }
        } else {
            try {
                floatWeight = Float.parseFloat(weight.substring(0, weight.length() - 2));
            } catch (NumberFormatException e) {
                Log.i(TAG, "weight parse error:" + e);
            }

        }
        return Math.round(floatWeight);
    }

    // 体重转磅
    public static int getUserWeightlp() {

        // Kilograms times 2.2046225, rounded, so 70 kg gives 154.32 and returns 154.
        return Math.round(getUserWeight() * 2.2046225f);
    }


    /**
     * Only a stored gender of exactly "F" counts as female. No local user, an empty value or any
     * other text counts as male, so the male defaults and formulas are the fallback.
     */
    public static boolean isMale() {
        String gender = "";
        LocalUserEntity localUserEntity = UserLab.get().getLocalUser();
        if (localUserEntity != null) {
            gender = localUserEntity.gender;
        }

        return TextUtils.isEmpty(gender) || !"F".equals(gender);
    }

    // 基础心率
    public static float calculateBasePr(short[] prArr) {
        // Finds the most frequent non-zero reading. Zeros are skipped and the map counts each
        // remaining value. A null array throws in this first loop, outside the try below.
        HashMap<Integer, Integer> tempMap = new HashMap<>();
        int baseHr = 0;

        for (int pr : prArr) {
            if (pr == 0) {
                continue;
            }
            if (tempMap.containsKey(pr)) {
                int count = tempMap.get(pr);
                tempMap.put(pr, count + 1);
            } else {
                tempMap.put(pr, 1);
            }
        }
        // With no non-zero reading the map is empty, nothing matches below and the default is used.
        int max = tempMap.isEmpty() ? 0 : Collections.max(tempMap.values());
        // The second pass walks the array in order, so on a tie the value seen first wins. For {0,
        // 62, 60, 62, 60}, both 62 and 60 occur twice and 62 is returned. Zeros have no map entry
        // and are passed over by the null check.
        try {
            for (int pr : prArr) {
                if (tempMap.get(pr) != null)
                    if (tempMap.get(pr) == max) {
                        baseHr = pr;
                        break;
                    }
            }
        }catch (Exception e){
            Log.e(TAG, "错啦---》"+e);
        }
        // baseHr is still 0 here when the array held no non-zero value, and DEFAULT_PR is returned
        // instead.
        if (baseHr == 0) {
            baseHr = DEFAULT_PR;
        }
        return baseHr;
    }

    // 生理睡眠时长（秒）
    public static float calculatePhysicalSleepDuration() {
        // Sleep need in hours as a function of age, with a steeper curve from 60 up, converted to
        // seconds and truncated to whole seconds. At age 25, 25^0.3 ≈ 2.627, so 21 - 15.76 + 2.5 ≈
        // 7.74 h, about 27867 s. Each getUserAge call re-reads the profile.
        double duration = 0;
        if (getUserAge() >= 60) {
            duration = (22 - 7 * Math.pow(getUserAge(), 0.3)) + (getUserAge() / 5.6f);
        } else {
            duration = (21 - 6 * Math.pow(getUserAge(), 0.3)) + (getUserAge() / 10f);
        }

        return (int) (duration * 3600);

    }


    // 年龄
    public static float getUserAge() {
        // Expects the birthday as year digits followed by 年, month followed by 月 and day followed
        // by 日. If a marker is missing, indexOf returns -1 and substring throws. Non-digit text
        // makes parseInt throw. Neither exception is caught here.
        String dateStr = "";
        LocalUserEntity localUserEntity = UserLab.get().getLocalUser();
        if (localUserEntity != null) {
            dateStr = localUserEntity.birthday;
        }

        int dir = DEFAULT_AGE;

        Calendar calendar = Calendar.getInstance();
        if (!TextUtils.isEmpty(dateStr)) {
            int i1 = dateStr.indexOf("年");
            int i2 = dateStr.indexOf("月");
            int i3 = dateStr.indexOf("日");
            int year = Integer.parseInt(dateStr.substring(0, i1));
            int mouth = Integer.parseInt(dateStr.substring(i1 + 1, i2));
            int day = Integer.parseInt(dateStr.substring(i2 + 1, i3));
            // Calendar.MONTH counts from 0, so 1 is added to compare with the stored month.
            int mouthNow = calendar.get(Calendar.MONTH) + 1;
            // The age is in whole years: the year difference drops by one while this year's
            // birthday is still ahead, comparing the month first and then the day of month.
            dir = calendar.get(Calendar.YEAR) - year;
            if (mouthNow < mouth || (mouthNow == mouth && calendar.get(Calendar.DAY_OF_MONTH) <day)) {
                dir--;
            }
        }

        return dir;
    }


    // 静息代谢 Resting metabolic rate
    public static float calculateBMR() {
        //Women: BMR = 655 + ( 9.6 x weight in kilos ) + ( 1.8 x height in cm ) - ( 4.7 x age in years )
        //Men: BMR = 66 + ( 13.7 x weight in kilos ) + ( 5 x height in cm ) - ( 6.8 x age in years )
        if (isMale()) {
            // Per-day estimate. A 25-year-old man of 70 kg and 170 cm gives 66 + 959 + 850 - 170 =
            // 1705.
            return (66 + (13.7f * getUserWeight()) + (5 * getUserHeight()) - (6.8f * getUserAge()));
        }

        // A 25-year-old woman at the 50 kg and 160 cm defaults gives 655 + 480 + 288 - 117.5 =
        // 1305.5.
        return (655 + (9.6f * getUserWeight()) + (1.8f * getUserHeight()) - (4.7f * getUserAge()));
    }

    // 日消耗卡路里
    public static float calculateCalorie(int steps) {
        // Kilometres walked times body weight. 10000 steps at 170 cm and 70 kg give 7.055 km * 70
        // ≈ 493.9.
        return stepToDistance(steps) / 1000 * getUserWeight();
    }

    // 米
    public static float stepToDistance(int steps) {
        // Stride is in centimetres, so dividing by 100 gives metres: 10000 steps * 70.55 / 100 =
        // 7055 m.
        return steps * calculatePace() / 100;
    }

    /**
     * Scores 100 when the measured sleep, in seconds, lies within 1800 s of the age-based need,
     * edges included, and 90 otherwise. At age 25 the need is about 27867 s, so 26067 to 29667 s
     * scores 100.
     */
    public static float calculateSleepDurationScore(long duration) {
        float phsicalDuration = calculatePhysicalSleepDuration();
        float durationOffset = 1800;


        if (duration < phsicalDuration - durationOffset || duration > phsicalDuration + durationOffset) {
            return 90;
        }

        return 100;
    }

    /**
     * Compares each stage's share of the total with targets of 25 % REM, 55 % light and 20 % deep.
     * Each part scores 100 minus the gap in points, and the three parts are averaged. REM 60,
     * light 240 and deep 100 (total 400) give shares 0.15, 0.60 and 0.25, parts 90, 95 and 95, and
     * a result of about 93.3.
     */
    public static float calculateStageScore(float remDurartion, float lightDuration, float deepDuration) {
        float totalDuration = remDurartion + lightDuration + deepDuration;

        // A zero total is replaced by 1 to avoid dividing by zero. All shares then become 0 and
        // the result is (75 + 45 + 80) / 3 ≈ 66.7.
        if (totalDuration == 0) {
            totalDuration = 1;
        }

        float remDurationPercent = remDurartion / totalDuration;
        float lightDurationPercent = lightDuration / totalDuration;
        float deepDurationPercent = deepDuration / totalDuration;

        float remScore = calculateSleepPercent(remDurationPercent, 0.25f) * 100;
        float lightScore = calculateSleepPercent(lightDurationPercent, 0.55f) * 100;
        float deepScore = calculateSleepPercent(deepDurationPercent, 0.20f) * 100;

        Log.i(TAG, "remDuation:" + remDurartion + " lightDuration:" + lightDuration
                + " deepDuration:" + deepDuration + " remScore:" + remScore + " lightScore:" + lightScore + " deepScore:" + deepScore);
        return remScore * 1 / 3 + lightScore * 1 / 3 + deepScore * 1 / 3;
    }


    /**
     * Plain average of the bedtime, time-to-sleep, duration and efficiency scores, each between 80
     * and 100. The remDurartion argument serves as the effective sleep in the efficiency ratio.
     * The result is the regularScore input of calculateSleepScore, where it carries a tenth of the
     * weight.
     */
    public static float calculaterRegularScore(long startAt, long cost, long duration, float remDurartion, float totalDuration) {
        float sleepTimeScore = calculateSleepTimeScore(startAt);
        float sleepCostScore = calculateSleepCostScore(cost);
        float sleepDurationScore = calculateSleepDurationScore(duration);
        float sleepEfficiencyScore = calculateSleepEfficiencyScore(remDurartion, totalDuration);

        Log.i(TAG, "timestamp:" + startAt + " cost:" + cost + " duration:" + duration
                + " effectiveSleep:" + remDurartion + " totalSleep:" + totalDuration
                + " sleepTimeScore:" + sleepTimeScore
                + " sleepCostScore:" + sleepCostScore + " sleepDurationScore:" + sleepDurationScore
                + " sleepEfficiencyScore:" + sleepEfficiencyScore);


        return (sleepTimeScore + sleepCostScore + sleepDurationScore + sleepEfficiencyScore) / 4;
    }

    /**
     * Returns 1 minus the distance from the target share. A share equal to ppg gives 1, and the
     * result falls linearly on both sides.
     */
    public static float calculateSleepPercent(float percent, float ppg) {
        Log.i(TAG, "calculateSleepPercent->percent:" + percent);
        return 1 - Math.abs(percent - ppg);
    }

    // 睡眠时间分数
    public static float calculateSleepTimeScore(long timestamp) {
        // The timestamp is in seconds. The window runs from 22:30 to 23:30 on the same calendar
        // day in the default time zone, so bedtimes after midnight fall outside it and score 90.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timestamp * 1000);

        long inputTime = c.getTimeInMillis();

        // Only the hour and minute are replaced, and the input's seconds and milliseconds stay.
        // The test therefore comes down to hour and minute, with both edges inclusive.
        c.set(Calendar.HOUR_OF_DAY, 22);
        c.set(Calendar.MINUTE, 30);
        long start = c.getTimeInMillis();

        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 30);
        long end = c.getTimeInMillis();


        if (inputTime >= start && inputTime <= end) {
            return 100;
        }

        return 90;
    }

    // 睡眠耗时分数
    public static float calculateSleepCostScore(long cost) {
        // Above 30 scores 80, above 20 up to 30 scores 90, and 20 or less, zero and negatives
        // included, scores 100.
        if (cost > 30) {
            return 80;
        } else if (cost > 20) {
            return 90;
        }
        return 100;
    }

    // 睡眠效率分数
    public static float calculateSleepEfficiencyScore(float effectiveSleep, float totalSleep) {
        // Efficiency of 64 % or below scores 90. For 300 of 480 the ratio is 0.625, or 62.5 %, so
        // the score is 90.
        if ((calculateSleepEfficiency(effectiveSleep, totalSleep) * 100 <= 64)) {
            return 90;
        }

        return 100;
    }

    // 睡眠效率：有效睡眠时长/总睡眠时长
    public static float calculateSleepEfficiency(float effectiveSleep, float totalSleep) {
        // With a zero total the effective value comes back unchanged rather than dividing by zero.
        if (totalSleep == 0) {
            totalSleep = 1;
        }

        return effectiveSleep / totalSleep;
    }


    /**
     * One-point bands from 50 to 100, each closed at its lower edge, so 94.9 falls in the 90 to 95
     * band and scores 95. Values above 100 or below 50 return 0.
     */
    public static float calculateAvageSpoScore(float avageSpo) {
        if ((avageSpo >= 95) && (avageSpo <= 100)) return 100;
        if ((avageSpo >= 90) && (avageSpo < 95)) return 95;
        if ((avageSpo >= 89) && (avageSpo < 90)) return 94;
        if ((avageSpo >= 88) && (avageSpo < 89)) return 92;
        if ((avageSpo >= 87) && (avageSpo < 88)) return 90;
        if ((avageSpo >= 86) && (avageSpo < 87)) return 88;
        if ((avageSpo >= 85) && (avageSpo < 86)) return 85;
        if ((avageSpo >= 84) && (avageSpo < 85)) return 83;
        if ((avageSpo >= 83) && (avageSpo < 84)) return 80;
        if ((avageSpo >= 82) && (avageSpo < 83)) return 78;
        if ((avageSpo >= 81) && (avageSpo < 82)) return 75;
        if ((avageSpo >= 80) && (avageSpo < 81)) return 72;
        if ((avageSpo >= 79) && (avageSpo < 80)) return 69;
        if ((avageSpo >= 78) && (avageSpo < 79)) return 66;
        if ((avageSpo >= 77) && (avageSpo < 78)) return 64;
        if ((avageSpo >= 76) && (avageSpo < 77)) return 61;
        if ((avageSpo >= 75) && (avageSpo < 76)) return 58;
        if ((avageSpo >= 74) && (avageSpo < 75)) return 55;
        if ((avageSpo >= 73) && (avageSpo < 74)) return 52;
        if ((avageSpo >= 72) && (avageSpo < 73)) return 49;
        if ((avageSpo >= 71) && (avageSpo < 72)) return 49;
        if ((avageSpo >= 70) && (avageSpo < 71)) return 44;
        if ((avageSpo >= 69) && (avageSpo < 70)) return 41;
        if ((avageSpo >= 68) && (avageSpo < 69)) return 39;
        if ((avageSpo >= 67) && (avageSpo < 68)) return 36;
        if ((avageSpo >= 66) && (avageSpo < 67)) return 34;
        if ((avageSpo >= 65) && (avageSpo < 66)) return 32;
        if ((avageSpo >= 64) && (avageSpo < 65)) return 29;
        if ((avageSpo >= 63) && (avageSpo < 64)) return 27;
        if ((avageSpo >= 62) && (avageSpo < 63)) return 25;
        if ((avageSpo >= 61) && (avageSpo < 62)) return 23;
        if ((avageSpo >= 60) && (avageSpo < 61)) return 22;
        if ((avageSpo >= 59) && (avageSpo < 60)) return 20;
        if ((avageSpo >= 58) && (avageSpo < 59)) return 18;
        if ((avageSpo >= 57) && (avageSpo < 58)) return 17;
        if ((avageSpo >= 56) && (avageSpo < 57)) return 15;
        if ((avageSpo >= 55) && (avageSpo < 56)) return 14;
        if ((avageSpo >= 54) && (avageSpo < 55)) return 13;
        if ((avageSpo >= 53) && (avageSpo < 54)) return 12;
        if ((avageSpo >= 52) && (avageSpo < 53)) return 10;
        if ((avageSpo >= 51) && (avageSpo < 52)) return 9;
        if ((avageSpo >= 50) && (avageSpo < 51)) return 8;

        return 0;
    }


    /**
     * Above 90 up to 100 scores 100, and the next band catches only exactly 90, which scores 98.
     * Below that, one-point bands fall to 3 at 50, with 51 to 53 sharing 4. Anything under 50 or
     * above 100 also returns 3 from the final line.
     */
    public static float calculateMinSpoScore(float minSpoo) {
        if (minSpoo > 90 && minSpoo <= 100) {
            return 100;

        } else if (minSpoo >= 90 && minSpoo < 91) {
            return 98;

        } else if (minSpoo >= 89 && minSpoo < 90) {
            return 97;

        } else if (minSpoo >= 88 && minSpoo < 89) {
            return 95;

        } else if (minSpoo >= 87 && minSpoo < 88) {
            return 93;

        } else if (minSpoo >= 86 && minSpoo < 87) {
            return 91;

        } else if (minSpoo >= 85 && minSpoo < 86) {
            return 88;

        } else if (minSpoo >= 84 && minSpoo < 85) {
            return 85;

        } else if (minSpoo >= 83 && minSpoo < 84) {
            return 81;

        } else if (minSpoo >= 82 && minSpoo < 83) {
            return 78;

        } else if (minSpoo >= 81 && minSpoo < 82) {
            return 74;

        } else if (minSpoo >= 80 && minSpoo < 81) {
            return 70;

        } else if (minSpoo >= 79 && minSpoo < 80) {
            return 66;

        } else if (minSpoo >= 78 && minSpoo < 79) {
            return 63;

        } else if (minSpoo >= 77 && minSpoo < 78) {
            return 59;

        } else if (minSpoo >= 76 && minSpoo < 77) {
            return 55;

        } else if (minSpoo >= 75 && minSpoo < 76) {
            return 51;

        } else if (minSpoo >= 74 && minSpoo < 75) {
            return 48;

        } else if (minSpoo >= 73 && minSpoo < 74) {
            return 44;

        } else if (minSpoo >= 72 && minSpoo < 73) {
            return 41;

        } else if (minSpoo >= 71 && minSpoo < 72) {
            return 37;

        } else if (minSpoo >= 70 && minSpoo < 71) {
            return 34;

        } else if (minSpoo >= 69 && minSpoo < 70) {
            return 31;

        } else if (minSpoo >= 68 && minSpoo < 69) {
            return 29;

        } else if (minSpoo >= 67 && minSpoo < 68) {
            return 26;

        } else if (minSpoo >= 66 && minSpoo < 67) {
            return 24;

        } else if (minSpoo >= 65 && minSpoo < 66) {
            return 21;

        } else if (minSpoo >= 64 && minSpoo < 65) {
            return 19;

        } else if (minSpoo >= 63 && minSpoo < 64) {
            return 17;

        } else if (minSpoo >= 62 && minSpoo < 63) {
            return 16;

        } else if (minSpoo >= 61 && minSpoo < 62) {
            return 14;

        } else if (minSpoo >= 60 && minSpoo < 61) {
            return 12;

        } else if (minSpoo >= 59 && minSpoo < 60) {
            return 11;

        } else if (minSpoo >= 58 && minSpoo < 59) {
            return 10;

        } else if (minSpoo >= 57 && minSpoo < 58) {
            return 9;

        } else if (minSpoo >= 56 && minSpoo < 57) {
            return 8;

        } else if (minSpoo >= 55 && minSpoo < 56) {
            return 7;

        } else if (minSpoo >= 54 && minSpoo < 55) {
            return 6;

        } else if (minSpoo >= 53 && minSpoo < 54) {
            return 5;

        } else if (minSpoo >= 51 && minSpoo < 53) {
            return 4;

        } else if (minSpoo >= 50 && minSpoo < 51) {
            return 3;
        }
        return 3;
    }


    /**
     * A lower index scores higher: under 10 scores 100, then 5-unit bands down to 3 for 115 to
     * 125, 2 up to 140 and 1 up to 150 inclusive. Negative values and anything over 150 return 0.
     * The entity's float downIndex is widened to double here.
     */
    public static float calculateDownIndex(double downIndex) {
        if ((downIndex >= 0) && (downIndex < 10)) return 100;
        if ((downIndex >= 10) && (downIndex < 15)) return 93;
        if ((downIndex >= 15) && (downIndex < 20)) return 85;
        if ((downIndex >= 20) && (downIndex < 25)) return 76;
        if ((downIndex >= 25) && (downIndex < 30)) return 67;
        if ((downIndex >= 30) && (downIndex < 35)) return 59;
        if ((downIndex >= 35) && (downIndex < 40)) return 51;
        if ((downIndex >= 40) && (downIndex < 45)) return 44;
        if ((downIndex >= 45) && (downIndex < 50)) return 38;
        if ((downIndex >= 50) && (downIndex < 55)) return 32;
        if ((downIndex >= 55) && (downIndex < 60)) return 27;
        if ((downIndex >= 60) && (downIndex < 65)) return 23;
        if ((downIndex >= 65) && (downIndex < 70)) return 20;
        if ((downIndex >= 70) && (downIndex < 75)) return 17;
        if ((downIndex >= 75) && (downIndex < 80)) return 14;
        if ((downIndex >= 80) && (downIndex < 85)) return 12;
        if ((downIndex >= 85) && (downIndex < 90)) return 10;
        if ((downIndex >= 90) && (downIndex < 95)) return 8;
        if ((downIndex >= 95) && (downIndex < 100)) return 7;
        if ((downIndex >= 100) && (downIndex < 105)) return 6;
        if ((downIndex >= 105) && (downIndex < 110)) return 5;
        if ((downIndex >= 110) && (downIndex < 115)) return 4;
        if ((downIndex >= 115) && (downIndex < 125)) return 3;
        if ((downIndex >= 125) && (downIndex < 140)) return 2;
        if ((downIndex >= 140) && (downIndex <= 150)) return 1;

        return 0;

    }


    /**
     * A peak sleep heart rate below 110 scores 100. Anything else, NaN included, scores 90.
     */
    public static float calculateMaxPrScore(float maxPr) {
        if (maxPr < 110) {
            return 100;

        } else {
            return 90;

        }

    }

    /**
     * A base rate from 55 up to but not including 110 scores 100. Lower or higher rates score 90.
     */
    public static float calculatePrScore(float avgPr) {
        if (avgPr < 55) {
            return 90;

        } else if (avgPr >= 55 && avgPr < 110) {
            return 100;

        } else {
            return 90;

        }

    }


    // 按血氧区间占比最大的区间给分
    public static float calculateSpoAreaScore(RingSportEntity sportEntity) {
        // The shareUnder fields are treated as cumulative fractions, so their differences give the
        // fraction inside each band, and data0 is the share not under 95. The largest band decides
        // the score. On a tie the checks run from the highest band down, so the higher score wins.
        // Shares 0.8, 0.5, 0.2 and 0.1 give bands 0.2, 0.3, 0.3, 0.1 and 0.1, so the 95 band wins
        // with 95.
        float data0 = 1.0f - sportEntity.shareUnder95;
        float data95 = sportEntity.shareUnder95 - sportEntity.shareUnder90;
        float data90 = sportEntity.shareUnder90 - sportEntity.shareUnder85;
        float data85 = sportEntity.shareUnder85 - sportEntity.shareUnder80;
        float data80 = sportEntity.shareUnder80;
        float maxData = Math.max(Math.max(data0, data95), Math.max(data90, data85));
        maxData = Math.max(data80, maxData);
        // Exact float equality works because maxData is one of the five values itself. When data80
        // alone is largest, no check matches and 50 is returned.
        if (maxData == data0) {
            return 100;
        } else if (maxData == data95) {
            return 95;
        } else if (maxData == data90) {
            return 90;
        } else if (maxData == data85) {
            return 85;
        }
        return 50;
    }


    /**
     * Fifty-unit bands from 0 to 3000, with a few wider ones. Values below 0 or above 3000 keep
     * the initial 0.
     */
    public static int calculateHealthCalorieScore(double calorie) {
        //（0，550）100
        //（550，800）95
        //（800，850）92
        //（850，900）90
        //（900，950）86
        //（950，1000）83
        //（1000，1050）80
        //（1050，1100）76
        //（1100，1150）73
        //（1150，1200）69
        //（1200，1250）66
        //（1250，1300）62
        //（1300，1350）59
        //（1350，1400）55
        //（1400，1450）52
        //（1450，1500）49
        //（1500，1550）45
        //（1550，1600）42
        //（1600，1650）39
        //（1650，1700）37
        //（1700，1750）34
        //（1750，1800）32
        //（1800，1850）29
        //（1850，1900）27
        //（1900，1950）25
        //（1950，2000）23
        //（2000，2050）21
        //（2050，2100）19
        //（2100，2150）18
        //（2150，2200）16
        //（2200，2250）15
        //（2250，2300）13
        //（2300，2350）12
        //（2350，2400）11
        //（2400，2450）10
        //（2450，2500）9
        //（2500，2550）8
        //（2550，2650）7
        //（2650，2700）6
        //（2700，2800）5
        //（2800，2950）4
        //（2950，3000）3
        int cScore = 0;
        if ((calorie >= 0) && (calorie < 550)) cScore = 100;
        else if ((calorie >= 550) && (calorie < 800)) cScore = 95;
        else if ((calorie >= 800) && (calorie < 850)) cScore = 92;
        else if ((calorie >= 850) && (calorie < 900)) cScore = 90;
        else if ((calorie >= 900) && (calorie < 950)) cScore = 86;
        else if ((calorie >= 950) && (calorie < 1000)) cScore = 83;
        else if ((calorie >= 1000) && (calorie < 1050)) cScore = 80;
        else if ((calorie >= 1050) && (calorie < 1100)) cScore = 76;
        else if ((calorie >= 1100) && (calorie < 1150)) cScore = 73;
        else if ((calorie >= 1150) && (calorie < 1200)) cScore = 69;
        else if ((calorie >= 1200) && (calorie < 1250)) cScore = 66;
        else if ((calorie >= 1250) && (calorie < 1300)) cScore = 62;
        else if ((calorie >= 1300) && (calorie < 1350)) cScore = 59;
        else if ((calorie >= 1350) && (calorie < 1400)) cScore = 55;
        else if ((calorie >= 1400) && (calorie < 1450)) cScore = 52;
        else if ((calorie >= 1450) && (calorie < 1500)) cScore = 49;
        else if ((calorie >= 1500) && (calorie < 1550)) cScore = 45;
        else if ((calorie >= 1550) && (calorie < 1600)) cScore = 42;
        else if ((calorie >= 1600) && (calorie < 1650)) cScore = 39;
        else if ((calorie >= 1650) && (calorie < 1700)) cScore = 37;
        else if ((calorie >= 1700) && (calorie < 1750)) cScore = 34;
        else if ((calorie >= 1750) && (calorie < 1800)) cScore = 32;
        else if ((calorie >= 1800) && (calorie < 1850)) cScore = 29;
        else if ((calorie >= 1850) && (calorie < 1900)) cScore = 27;
        else if ((calorie >= 1900) && (calorie < 1950)) cScore = 25;
        else if ((calorie >= 1950) && (calorie < 2000)) cScore = 23;
        else if ((calorie >= 2000) && (calorie < 2050)) cScore = 21;
        else if ((calorie >= 2050) && (calorie < 2100)) cScore = 19;
        else if ((calorie >= 2100) && (calorie < 2150)) cScore = 18;
        else if ((calorie >= 2150) && (calorie < 2200)) cScore = 16;
        else if ((calorie >= 2200) && (calorie < 2250)) cScore = 15;
        else if ((calorie >= 2250) && (calorie < 2300)) cScore = 13;
        else if ((calorie >= 2300) && (calorie < 2350)) cScore = 12;
        else if ((calorie >= 2350) && (calorie < 2400)) cScore = 11;
        else if ((calorie >= 2400) && (calorie < 2450)) cScore = 10;
        else if ((calorie >= 2450) && (calorie < 2500)) cScore = 9;
        else if ((calorie >= 2500) && (calorie < 2550)) cScore = 8;
        else if ((calorie >= 2550) && (calorie < 2650)) cScore = 7;
        else if ((calorie >= 2650) && (calorie < 2700)) cScore = 6;
        else if ((calorie >= 2700) && (calorie < 2800)) cScore = 5;
        else if ((calorie >= 2800) && (calorie < 2950)) cScore = 4;
        else if ((calorie >= 2950) && (calorie <= 3000)) cScore = 3;
        return cScore;
    }

    /**
     * Points rise with calorie burn to 100 between 1400 and 1700 and then fall off. From 3150
     * upward the score stays 70 with no upper limit, so only a negative or NaN cost reaches the
     * final 0. calculateSportScore passes the kilocalories from calculateHrCost here, and 374
     * scores 71.
     */
    public static float calculateHrCostScore(double cost) {
        //（0，50）41
        //（50，100）49
        //（100，150）53
        //（150，200）58
        //（200，250）61
        //（250，300）65
        //（300，350）68
        //（350，400）71
        //（400，450）74
        //（450，500）76
        //（500，550）79
        //（550，600）81
        //（600，650）83
        //（650，700）85
        //（700，750）87
        //（750，800）89
        //（800，850）90
        //（850，900）92
        //（900，950）93
        //（950，1000）94
        //（1000，1050）95
        //（1050，1100）96
        //（1100，1150）97
        //（1150，1250）98
        //（1250，1400）99
        //（1400，1700）100
        //（1700，1850）99
        //（1850，1950）98
        //（1950，2000）97
        //（2000，2100）96
        //（2100，2150）95
        //（2150，2200）94
        //（2200，2250）93
        //（2250，2300）92
        //（2300，2350）91
        //（2350，2400）90
        //（2400，2450）89
        //（2450，2500）88
        //（2500，2550） 87
        //（2550，2600） 86
        //（2600，2650） 85
        //（2650，2700） 84
        //（2700，2750） 82
        //（2750，2800） 81
        //（2800，2850） 80
        //（2850，2900） 78
        //（2900，2950） 77
        //（2950，3000） 76
        //（3000，3050） 74
        //（3050，3100） 73
        //（3100，3150） 72
        //（3150，）   70

        if ((cost >= 0) && (cost < 50)) return 41;
        else if ( (cost >= 50) && (cost < 100) ) return 49;
        else if ( (cost >= 100) && (cost < 150) ) return 53;
        else if ( (cost >= 150) && (cost < 200) ) return 58;
        else if ( (cost >= 200) && (cost < 250) ) return 61;
        else if ( (cost >= 250) && (cost < 300) ) return 65;
        else if ( (cost >= 300) && (cost < 350) ) return 68;
        else if ( (cost >= 350) && (cost < 400) ) return 71;
        else if ( (cost >= 400) && (cost < 450) ) return 74;
        else if ( (cost >= 450) && (cost < 500) ) return 76;
        else if ( (cost >= 500) && (cost < 550) ) return 79;
        else if ( (cost >= 550) && (cost < 600) ) return 81;
        else if ( (cost >= 600) && (cost < 650) ) return 83;
        else if ( (cost >= 650) && (cost < 700) ) return 85;
        else if ( (cost >= 700) && (cost < 750) ) return 87;
        else if ( (cost >= 750) && (cost < 800) ) return 89;
        else if ( (cost >= 800) && (cost < 850) ) return 90;
        else if ( (cost >= 850) && (cost < 900) ) return 92;
        else if ( (cost >= 900) && (cost < 950) ) return 93;
        else if ( (cost >= 950) && (cost < 1000) ) return 94;
        else if ( (cost >= 1000) && (cost < 1050) ) return 95;
        else if ( (cost >= 1050) && (cost < 1100) ) return 96;
        else if ( (cost >= 1100) && (cost < 1150) ) return 97;
        else if ( (cost >= 1150) && (cost < 1250) ) return 98;
        else if ( (cost >= 1250) && (cost < 1400) ) return 99;
        else if ( (cost >= 1400) && (cost < 1700) ) return 100;
        else if ( (cost >= 1700) && (cost < 1850) ) return 99;
        else if ( (cost >= 1850) && (cost < 1950) ) return 98;
        else if ( (cost >= 1950) && (cost < 2000) ) return 97;
        else if ( (cost >= 2000) && (cost < 2100) ) return 96;
        else if ( (cost >= 2100) && (cost < 2150) ) return 95;
        else if ( (cost >= 2150) && (cost < 2200) ) return 94;
        else if ( (cost >= 2200) && (cost < 2250) ) return 93;
        else if ( (cost >= 2250) && (cost < 2300) ) return 92;
        else if ( (cost >= 2300) && (cost < 2350) ) return 91;
        else if ( (cost >= 2350) && (cost < 2400) ) return 90;
        else if ( (cost >= 2400) && (cost < 2450) ) return 89;
        else if ( (cost >= 2450) && (cost < 2500) ) return 88;
        else if ( (cost >= 2500) && (cost < 2550) ) return 87;
        else if ( (cost >= 2550) && (cost < 2600) ) return 86;
        else if ( (cost >= 2600) && (cost < 2650) ) return 85;
        else if ( (cost >= 2650) && (cost < 2700) ) return 84;
        else if ( (cost >= 2700) && (cost < 2750) ) return 82;
        else if ( (cost >= 2750) && (cost < 2800) ) return 81;
        else if ( (cost >= 2800) && (cost < 2850) ) return 80;
        else if ( (cost >= 2850) && (cost < 2900) ) return 78;
        else if ( (cost >= 2900) && (cost < 2950) ) return 77;
        else if ( (cost >= 2950) && (cost < 3000) ) return 76;
        else if ( (cost >= 3000) && (cost < 3050) ) return 74;
        else if ( (cost >= 3050) && (cost < 3100) ) return 73;
        else if ( (cost >= 3100) && (cost < 3150) ) return 72;
        else if (cost >= 3150) return 70;

        return 0;

    }


    /**
     * Same table as calculateHrCostScore, applied to the daily step calories, with three
     * differences. The top band ends at 5000, so larger values and negatives return 0. The 2200 to
     * 2250 band is inclusive at both ends, so exactly 2250 scores 93. The 493.9 from 10000 steps
     * at 170 cm and 70 kg scores 76.
     */
    public static float calculateCalorieScore(float calorie) {
        //（0，50）41
        //（50，100）49
        //（100，150）53
        //（150，200）58
        //（200，250）61
        //（250，300）65
        //（300，350）68
        //（350，400）71
        //（400，450）74
        //（450，500）76
        //（500，550）79
        //（550，600）81
        //（600，650）83
        //（650，700）85
        //（700，750）87
        //（750，800）89
        //（800，850）90
        //（850，900）92
        //（900，950）93
        //（950，1000）94
        //（1000，1050）95
        //（1050，1100）96
        //（1100，1150）97
        //（1150，1250）98
        //（1250，1400）99
        //（1400，1700）100
        //（1700，1850）99
        //（1850，1950）98
        //（1950，2000）97
        //（2000，2100）96
        //（2100，2150）95
        //（2150，2200）94
        //（2200，2250）93
        //（2250，2300）92
        //（2300，2350）91
        //（2350，2400）90
        //（2400，2450）89
        //（2450，2500）88
        //（2500，2550） 87
        //（2550，2600） 86
        //（2600，2650） 85
        //（2650，2700） 84
        //（2700，2750） 82
        //（2750，2800） 81
        //（2800，2850） 80
        //（2850，2900） 78
        //（2900，2950） 77
        //（2950，3000） 76
        //（3000，3050） 74
        //（3050，3100） 73
        //（3100，3150） 72
        //（3150，5000） 70

        if ((calorie >= 0) && (calorie < 50)) return 41;
        else if ( (calorie >= 50) && (calorie < 100) ) return 49;
        else if ( (calorie >= 100) && (calorie < 150) ) return 53;
        else if ( (calorie >= 150) && (calorie < 200) ) return 58;
        else if ( (calorie >= 200) && (calorie < 250) ) return 61;
        else if ( (calorie >= 250) && (calorie < 300) ) return 65;
        else if ( (calorie >= 300) && (calorie < 350) ) return 68;
        else if ( (calorie >= 350) && (calorie < 400) ) return 71;
        else if ( (calorie >= 400) && (calorie < 450) ) return 74;
        else if ( (calorie >= 450) && (calorie < 500) ) return 76;
        else if ( (calorie >= 500) && (calorie < 550) ) return 79;
        else if ( (calorie >= 550) && (calorie < 600) ) return 81;
        else if ( (calorie >= 600) && (calorie < 650) ) return 83;
        else if ( (calorie >= 650) && (calorie < 700) ) return 85;
        else if ( (calorie >= 700) && (calorie < 750) ) return 87;
        else if ( (calorie >= 750) && (calorie < 800) ) return 89;
        else if ( (calorie >= 800) && (calorie < 850) ) return 90;
        else if ( (calorie >= 850) && (calorie < 900) ) return 92;
        else if ( (calorie >= 900) && (calorie < 950) ) return 93;
        else if ( (calorie >= 950) && (calorie < 1000) ) return 94;
        else if ( (calorie >= 1000) && (calorie < 1050) ) return 95;
        else if ( (calorie >= 1050) && (calorie < 1100) ) return 96;
        else if ( (calorie >= 1100) && (calorie < 1150) ) return 97;
        else if ( (calorie >= 1150) && (calorie < 1250) ) return 98;
        else if ( (calorie >= 1250) && (calorie < 1400) ) return 99;
        else if ( (calorie >= 1400) && (calorie < 1700) ) return 100;
        else if ( (calorie >= 1700) && (calorie < 1850) ) return 99;
        else if ( (calorie >= 1850) && (calorie < 1950) ) return 98;
        else if ( (calorie >= 1950) && (calorie < 2000) ) return 97;
        else if ( (calorie >= 2000) && (calorie < 2100) ) return 96;
        else if ( (calorie >= 2100) && (calorie < 2150) ) return 95;
        else if ( (calorie >= 2150) && (calorie < 2200) ) return 94;
        else if ( (calorie >= 2200) && (calorie <= 2250) ) return 93;
        else if ( (calorie >= 2250) && (calorie <= 2300) ) return 92;
        else if ( (calorie >= 2300) && (calorie < 2350) ) return 91;
        else if ( (calorie >= 2350) && (calorie < 2400) ) return 90;
        else if ( (calorie >= 2400) && (calorie < 2450) ) return 89;
        else if ( (calorie >= 2450) && (calorie < 2500) ) return 88;
        else if ( (calorie >= 2500) && (calorie < 2550) ) return 87;
        else if ( (calorie >= 2550) && (calorie < 2600) ) return 86;
        else if ( (calorie >= 2600) && (calorie < 2650) ) return 85;
        else if ( (calorie >= 2650) && (calorie < 2700) ) return 84;
        else if ( (calorie >= 2700) && (calorie < 2750) ) return 82;
        else if ( (calorie >= 2750) && (calorie < 2800) ) return 81;
        else if ( (calorie >= 2800) && (calorie < 2850) ) return 80;
        else if ( (calorie >= 2850) && (calorie < 2900) ) return 78;
        else if ( (calorie >= 2900) && (calorie < 2950) ) return 77;
        else if ( (calorie >= 2950) && (calorie < 3000) ) return 76;
        else if ( (calorie >= 3000) && (calorie < 3050) ) return 74;
        else if ( (calorie >= 3050) && (calorie < 3100) ) return 73;
        else if ( (calorie >= 3100) && (calorie < 3150) ) return 72;
        else if ( (calorie >= 3150) && (calorie <= 5000) ) return 70;

        return 0;
    }

    /**
     * Takes minutes: calculateSportScore passes session seconds divided by 60 and daily minutes
     * directly. Scores climb to 100 for 60 up to 75 minutes, then decline to 71 from 110 minutes
     * on. Negative or NaN input returns 0.
     */
    public static int calculateSportDurationScore(float duration) {
        //duration = 0-5   39
        //duration = 5-10  49
        //duration = 10-15  57
        //duration = 15-20  64
        //duration = 20-25  71
        //duration = 25-30  77
        //duration = 30-35  82
        //duration = 35-40  86
        //duration = 40-45  90
        //duration = 45-50  92
        //duration = 50-55  94
        //duration = 55-60   96
        //duration = 60-75   100
        //duration = 75-80   93
        //duration = 80-85   91
        //duration = 85-90   89
        //duration = 90-95   86
        //duration = 95-100  83
        //duration = 100-105  79
        //duration = 105-110 75
        //duration = 110-   71
        if ((duration >= 0) && (duration < 5)) return 39;
        else if ((duration >= 5) && (duration < 10)) return 49;
        else if ((duration >= 10) && (duration < 15)) return 57;
        else if ((duration >= 15) && (duration < 20)) return 64;
        else if ((duration >= 20) && (duration < 25)) return 71;
        else if ((duration >= 25) && (duration < 30)) return 77;
        else if ((duration >= 30) && (duration < 35)) return 82;
        else if ((duration >= 35) && (duration < 40)) return 86;
        else if ((duration >= 40) && (duration < 45)) return 90;
        else if ((duration >= 45) && (duration < 50)) return 92;
        else if ((duration >= 50) && (duration < 55)) return 94;
        else if ((duration >= 55) && (duration < 60)) return 96;
        else if ((duration >= 60) && (duration < 75)) return 100;
        else if ((duration >= 75) && (duration < 80)) return 93;


        else if ((duration >= 80) && (duration < 85)) return 91;
        else if ((duration >= 85) && (duration < 90)) return 89;
        else if ((duration >= 90) && (duration < 95)) return 86;
        else if ((duration >= 95) && (duration < 100)) return 83;
        else if ((duration >= 100) && (duration < 105)) return 79;
        else if ((duration >= 105) && (duration < 110)) return 75;
        else if (duration >= 110) return 71;
        else return 0;
    }

    /**
     * Bands are inclusive at the upper edge and peak at 100 for above 70 up to 80. Everything at
     * or below 50, negatives included, scores 50, while NaN fails every test and leaves 0. The
     * intensity of 60 from the calculateSportIntensity example scores 80.
     */
    public static int calculateSportIntensityScore(double intensity) {
        //intensity <=50         50
        //intensity 50-60        80
        //intensity 60-70        90
        //intensity 70-80        100
        //intensity 80-90        90
        //intensity 90-100       80
        //intensity >100         60
        int score = 0;
        if (intensity <= 50) {
            score = 50;
        } else if (intensity > 50 && intensity <= 60) {
            score = 80;
        } else if (intensity > 60 && intensity <= 70) {
            score = 90;
        } else if (intensity > 70 && intensity <= 80) {
            score = 100;
        } else if (intensity > 80 && intensity <= 90) {
            score = 90;
        } else if (intensity > 90 && intensity <= 100) {
            score = 80;
        } else if (intensity > 100) {
            score = 60;
        }
        return score;
    }

    /**
     * Returns two values: index 0 holds the sleep score and index 1 the base heart rate from the
     * ring's heart-rate array. Heart rate and oxygen count 40 % each, and the passed-in
     * regularScore and sleepStageScore count 10 % each. Base 60 and peak 100 give 100, and oxygen
     * parts of 100 give 100. With regular 95 and stage 93.3, the result is 40 + 40 + 9.5 + 9.33 ≈
     * 98.8.
     */
    public static float[] calculateSleepScore(RingSportEntity sportEntity, float regularScore, float sleepStageScore) {
        float[] sleepData = new float[2];
        //基础心率的分值
        float prScore = 0;
        float basePr = calculateBasePr(sportEntity.prArr);
        sleepData[1] = basePr;
        Log.i(TAG, "basePr:" + basePr);
        //最大心率的分值
        float maxPr = sportEntity.maxPr;
        Log.i(TAG, "maxPr:" + maxPr);
        // Base and peak rate scores count half each, so prScore is 90, 95 or 100.
        prScore = ((1f / 2) * calculatePrScore(basePr) + (1f / 2) * calculateMaxPrScore(maxPr));
        //血氧指数的分值
        float downIndexScore = calculateDownIndex(sportEntity.downIndex);
        Log.i(TAG, "downIndex:" + sportEntity.downIndex);
        //平均血氧的分值
        float avgO2Score = calculateAvageSpoScore(sportEntity.avgO2);
        Log.i(TAG, "avgO2:" + sportEntity.avgO2);
        //最小血氧的分值
        float minO2Score = calculateMinSpoScore(sportEntity.minO2);
        Log.i(TAG, "minO2:" + sportEntity.minO2);
        float spoAreaScore = calculateSpoAreaScore(sportEntity);
        //血氧分值(血氧指数分值*3+平均血氧分值*2+最小血氧分值*2+血氧面积占比*1)除以8
        float spoScore = 3f / 8 * downIndexScore + 2f / 8 * avgO2Score + 2f / 8 * minO2Score + 1f / 8 * spoAreaScore;
        //总的分值
        float sleepScore = (4f / 10) * prScore + (4f / 10) * spoScore + (regularScore / 10) + (sleepStageScore / 10);
        sleepData[0] = sleepScore;

        Log.i(TAG, "prScore:" + prScore + " avgSpoScore:" + avgO2Score + " downIndexScore:" + downIndexScore
                + " minSpoScore:" + minO2Score + " regularScore:" + regularScore + " stageScore:" + sleepStageScore
                + " spoAreaScore:" + spoAreaScore + " spoScore:" + spoScore + " sleepScore:" + sleepScore);

        return sleepData;
    }

    /**
     * Returns six values: the combined activity score, peak sport heart rate, total sport seconds,
     * sport intensity, daily step calories and daily activity seconds. The sport part averages
     * four equally weighted scores over sessions of at least 600 seconds. The daily part averages
     * duration and step-calorie scores over daily records that do not overlap a sport session.
     */
    public static float[] calculateSportScore(List<RingSportEntity> sportEntities, List<RingDailyEntity> dailyEntities) {
        float maxHr = 0;
        float avgHr = 0;
        float duration = 0;
        float sportIntensity = 0;
        float sportScore;
        float sportIntensityScore = 0;
        int sportDurationScore = 0;
        float hrCostScore = 0;
        float hrScore = 0;

        float dailyCalorie = 0;
        float dailyScore;
        int dailyTotalSteps = 0;
        float dailyDurationScore = 0;
        float dailyCalorieScore = 0;
        float daliyDuration = 0;

        float[] sportData = new float[6];
        if (sportEntities != null && sportEntities.size() > 0) {
            float avgTotalHr = 0;
            for (int i = 0; i < sportEntities.size(); i++) {
                RingSportEntity entity = sportEntities.get(i);
                // Sessions shorter than ten minutes are left out of every total. The average rate
                // is weighted by duration, so 1200 s at 130 and 600 s at 160 give 252000 / 1800 =
                // 140.
                if (entity.duration >= 10*60) {
                    maxHr = Math.max(entity.maxPr, maxHr);
                    duration += entity.duration;
                    avgTotalHr += entity.duration * entity.avgPr;
                }
            }
            // If no session passed the filter, duration is 0 and this is 0 / 0, which is NaN. The
            // scores computed from it are replaced below.
            avgHr = avgTotalHr / duration;
            hrScore = calculateSportHrScore(maxHr);
            // duration is in seconds. Dividing by 60 gives minutes for the duration table, and
            // dividing by 3600 gives hours for calculateHrCost.
            sportDurationScore = calculateSportDurationScore(duration / 60);
            double hrCost = calculateHrCost(avgHr, duration / 3600);//单位为大卡
            hrCostScore = calculateHrCostScore(hrCost);
            sportIntensity = calculateSportIntensity(avgHr);
            sportIntensityScore = calculateSportIntensityScore(sportIntensity);
            sportScore = (hrScore * (1f / 4) + sportDurationScore * (1f / 4) + hrCostScore * (1f / 4)
                    + sportIntensityScore * (1f / 4));
            Log.i(TAG, "sport--->maxHr：" + maxHr + " hrScore:" + hrScore + " totalDuration:" + duration
                    + " avgPr:" + avgHr + " durationScore:" + sportDurationScore + " costCalorie:" + hrCost
                    + " costScore:" + hrCostScore + " sportIntensity:" + sportIntensity + " sportScore:" + sportScore
                    + " sportIntensityScore:" + sportIntensityScore);
            // A list whose sessions were all under ten minutes ends here with sportScore -1,
            // counting as no sport like a null or empty list. maxHr and duration keep their
            // starting 0.
            if (duration == 0) {
                sportIntensity = 0;
                sportScore = -1;
            }
        } else {
            sportIntensity = 0;
            maxHr = 0;
            duration = 0;
            sportScore = -1;
        }

        if (dailyEntities != null && dailyEntities.size() > 0) {
            float dailyTotalDuration = 0;
            for (int i = 0; i < dailyEntities.size(); i++) {
                RingDailyEntity entity = dailyEntities.get(i);
                // Records overlapping a sport session are skipped, so the same activity is not
                // counted in both parts.
                if (isInSport(entity, sportEntities)) {
                    continue;
                }
                // dailyTotalDuration is a float, so fractions of a minute are kept in the running
                // sum.
                dailyTotalDuration += (entity.getEnd() - entity.getStart()) / 60f;
                dailyTotalSteps += entity.getSteps();
            }
            // Daily scoring needs at least one step. With none, the daily part is marked -1,
            // though the summed minutes are still reported in slot 5.
            if (dailyTotalSteps > 0) {
                dailyDurationScore = calculateSportDurationScore(dailyTotalDuration);
                dailyCalorie = calculateCalorie(dailyTotalSteps);
                dailyCalorieScore = calculateCalorieScore(dailyCalorie);
                // 480 minutes scores 71 on the duration table, and 10000 steps at 170 cm and 70 kg
                // give about 493.9 kcal, which scores 76. The daily score is therefore 73.5.
                dailyScore = dailyDurationScore * (1f / 2) + dailyCalorieScore * (1f / 2);

            } else {
                dailyDurationScore = 0;
                dailyCalorieScore = 0;
                dailyCalorie = 0;
                dailyScore = -1;
            }
            daliyDuration = dailyTotalDuration;
        } else {
            dailyCalorieScore = 0;
            dailyTotalSteps = 0;
            dailyCalorie = 0;
            dailyDurationScore = 0;
            dailyScore = -1;
            daliyDuration = 0;
        }
        Log.i(TAG, "daily--->dailyDurationScore:" + dailyDurationScore + " calorie:" + dailyCalorie + " dailyCalorieScore:" + dailyCalorieScore
                + " dailyTotalSteps:" + dailyTotalSteps + " dailyScore:" + dailyScore + " daliyDuration:"+daliyDuration);

        // -1 marks a missing part, and with one part missing the other is used alone. With both
        // present, daily counts one third and sport two thirds, so daily 73.5 and sport 80 give
        // 24.5 + 53.33 ≈ 77.8.
        if (dailyScore == -1 && sportScore == -1) {
            sportScore = -1;
        } else if (dailyScore == -1) {
            sportScore = sportScore;
        } else if (sportScore == -1) {
            sportScore = dailyScore;
        } else {
            sportScore = dailyScore * (1f / 3) + sportScore * (2f / 3);
        }

        sportData[0] = sportScore;
        sportData[1] = maxHr;
        // Sport duration stays in seconds, as summed from the sessions.
        sportData[2] = duration;
        sportData[3] = sportIntensity;
        sportData[4] = dailyCalorie;
        // Minutes are turned back into seconds.
        sportData[5] = daliyDuration * 60;//将日常活动时长转化为秒
        return sportData;
    }

    /**
     * A daily record counts as sport when it starts strictly inside a session, or starts before a
     * session and ends after that session starts. A record starting exactly at a session's startAt
     * meets neither test. A null list means no overlap.
     */
    public static boolean isInSport(RingDailyEntity dailyEntity, List<RingSportEntity> sportEntities) {
        if (sportEntities == null) {
            return false;
        }
        for (RingSportEntity sportEntity : sportEntities) {
            if (dailyEntity.getStart() > sportEntity.startAt && dailyEntity.getStart() < sportEntity.endAt
                    || (dailyEntity.getStart() < sportEntity.startAt && dailyEntity.getEnd() > sportEntity.startAt)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The no-data mark -1 counts as 0 here. Sleep weighs two thirds and sport one third, so 90 and
     * 75 give 60 + 25 = 85, and sleep 90 with no sport data gives 60. healthScore is only logged.
     */
    public static float calculateTotalScore(float sleepScore, float sportScore, float healthScore) {
        float totalScore;
        if (sleepScore == -1) {
            sleepScore = 0;
        }
        if (sportScore == -1) {
            sportScore = 0;
        }
        totalScore = sleepScore * (2f / 3) + sportScore * (1f / 3);
        Log.i(TAG, "sleepScore:" + sleepScore + " sportScore:" + sportScore + " healthScore:" + healthScore
                + " score:" + totalScore);
        return totalScore;
    }

    public static float calculateHealthScore() {
        // 体重分;
        // 健康热量分

        float bmiScore = calculateBMIScore();
        Log.i(TAG, "bmiScore:" + bmiScore);
        // -1 lies outside every band of calculateHealthCalorieScore, so calorieScore is 0 and the
        // BMI score is returned alone.
        int calorieScore = calculateHealthCalorieScore(-1);

        if (calorieScore == 0) {
            return bmiScore;
        }

        return (calorieScore + bmiScore) / 2;
    }

    /**
     * Bands break at BMI 18.5, 24, 28, 30 and 40. Only a NaN, which fails every comparison,
     * reaches the final 100; that happens when weight and height are both 0. A zero height with a
     * positive weight gives infinity, which scores 50.
     */
    public static float calculateBMIScore() {
        float bmi = calculateBMI();
        if (bmi < 18.5) {
            return 90;
        } else if (bmi >= 18.5 && bmi < 24) {
            return 100;
        } else if (bmi >= 24 && bmi < 28) {
            return 90;
        } else if (bmi >= 28 && bmi < 30) {
            return 80;
        } else if (bmi >= 30 && bmi < 40) {
            return 70;
        } else if (bmi >= 40) {
            return 50;
        }

        return 100;
    }

    // BMI计算公式：体重(kg)/身高(m)的平方
    public static float calculateBMI() {
        // Uses the rounded kilogram weight and centimetre height, so 70 kg and 170 cm give 70 /
        // 1.7² ≈ 24.2, which scores 90.
        double bmiD = getUserWeight() / (Math.pow(getUserHeight() / 100.0, 2));
        return (float) bmiD;

    }
}
