/*
 * Mode numbers; the fields are static but not final, so any code can reassign them at runtime.
 */
package com.mitetro.bhealth.bean.constants;

public class Constants {
    //血压模式
    public static int MODE_BP = 5;
    public static int MODE_DAYTIME = 6;
}
