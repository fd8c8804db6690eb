/*
 * Formats numbers as text: formate uses English NumberFormat grouping and rounding, and
 * formateNumber00 pads to at least two digits.
 */
package com.mitetro.bhealth.utils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class DecimalFormatUtil {


  public static String formate(String pattern, double value){
    NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
    return nf.format(value);
  }

  /**
   * Shared by both formateNumber00 overloads: 5 gives "05" and 123 gives "123".
   */
  public static DecimalFormat mDecimalFormat = new DecimalFormat("00");
  
  public static String formateNumber00(double value){
    return mDecimalFormat.format(value);
  }

  public static String formate(String pattern, int value) {
    return formate(pattern, (double) value);
  }

  public static String formateNumber00(int value) {
    return formateNumber00((double) value);
  }
}
