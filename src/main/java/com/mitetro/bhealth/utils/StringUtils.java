/*
 * Small string helpers: removing one pair of surrounding double quotes, comparing version strings
 * split on a given separator, turning an ODI value into a localized label, and testing an id
 * pattern. calculateOdi reads its strings through GlobalContext's context.
 */
package com.mitetro.bhealth.utils;

import android.text.TextUtils;

import com.mitetro.bhealth.R;
import com.mitetro.bhealth.app.GlobalContext;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {

    /**
     * Strips quotes only when the string is longer than one character and both its first and last
     * characters are double quotes: "\"ab\"" becomes "ab", while a lone "\"" or null comes back
     * unchanged.
     */
    public static String split(String str) {
        if (str != null && str.length() > 1 &&
                "\"".equals(str.substring(0, 1)) &&
                "\"".equals(str.substring(str.length() - 1, str.length()))) {
            return str.substring(1, str.length() - 1);
        } else {
            return str;
        }
    }

    //版本号比较  ps:2大于1
    public static int compareVersion(String version1, String version2,String symbol) {
        // Returns -1 if either version is empty, 2 if the first parts differ or version1 is newer,
        // 0 if version2 is newer, and 1 if they are equal. Example with ".": "1.2.3" against "1.3"
        // reaches 3 > 2 and returns 0; "1.2.3" against "1.2" runs out of version2 parts, and the
        // longer version1 returns 2. A part that is not a number throws NumberFormatException.
        if ((!TextUtils.isEmpty(version1)) && (!TextUtils.isEmpty(version2))) {
            StringTokenizer tokenizer1 = new StringTokenizer(version1,symbol);
            StringTokenizer tokenizer2 = new StringTokenizer(version2,symbol);
            List<String> list2 = new ArrayList<String>();
            List<String> list1 = new ArrayList<String>();
            while (tokenizer1.hasMoreTokens()) {
                list1.add(tokenizer1.nextToken());
            }
            while (tokenizer2.hasMoreTokens()) {
                list2.add(tokenizer2.nextToken());
            }

            // Any difference in the first part returns 2, without checking which of the two is
            // larger.
            if(!list2.get(0).equals(list1.get(0))){
                return 2;
            }

            for(int i=0;i<list2.size();i++){
                String s2;
                s2 = list2.get(i);
                if(i >= list1.size()) {
                    return 0;
                }
                String s1;
                s1 = list1.get(i);
                if(Integer.parseInt(s2)>Integer.parseInt(s1)){
                    return 0;
                }
                if(Integer.parseInt(s2)<Integer.parseInt(s1)){
                    return 2;
                }
            }
            if(list1.size() > list2.size()){
                return 2;
            }
            return 1;
        }
        return -1;
    }

    /**
     * Bands are: 5 or less gives odi_0, above 5 and below 10 gives odi_1, 10 up to but not
     * including 30 gives odi_2, and 30 or more gives odi_3. Only NaN fails every test and gets the
     * empty string.
     */
    public static String calculateOdi(float odi) {
        if (odi <= 5) {
            return GlobalContext.getContext().getString(R.string.odi_0);
        } else if (odi < 10 && odi > 5) {
            return GlobalContext.getContext().getString(R.string.odi_1);
        } else if (odi >= 10 && odi < 30) {
            return GlobalContext.getContext().getString(R.string.odi_2);
        } else if (odi >= 30) {
            return GlobalContext.getContext().getString(R.string.odi_3);
        } else {
            return "";
        }
    }

    /**
     * @return true when the id starts with 't' followed by a digit
     */
   public  static  boolean  paraseTempSleepId(String msg){
       // The pattern is compiled on each call and is case-sensitive, so "t3x" matches but "T3x"
       // and "tx3" do not; a null msg throws.
       String strFormat = "^t[0-9].*";
       Matcher matcher = Pattern.compile(strFormat).matcher(msg);
       return matcher.matches();
   }
}
