/*
 * Lenient conversion from strings to numbers that maps empty input to 0.
 */
package com.mivitra.charge.utils;

/**
 * 类型转换
 */
public class TypeConvert {
    private final static String TAG = "TypeConvert";

    public static int toInt(String intStr) {
        if (Utils.isStringEmpty(intStr)) {
            return 0;
        }

        try {
            // Parsing as a double accepts decimals and truncates toward zero: "3.9" gives 3 and
            // "-2.5" gives -2; any parse failure yields 0.
            return Double.valueOf(intStr).intValue();
        } catch (Exception e) {
            return 0;
        }
    }

    public static String toStr(int val) {
        return String.valueOf(val);
    }

    public static double toDouble(String douStr) {
        if (Utils.isStringEmpty(douStr)) {
            return 0;
        }

        // Unlike toInt, a non-numeric string throws NumberFormatException here.
        return Double.valueOf(douStr);
    }

    public static float toFloat(String floStr) {
        if (Utils.isStringEmpty(floStr)) {
            return 0;
        }

        return Float.valueOf(floStr);
    }
}
