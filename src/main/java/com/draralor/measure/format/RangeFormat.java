/*
 * Turns measured values into display strings, returning "--" for values outside each method's
 * accepted range, and checks blood pressure readings for plausibility. The pressure formatters
 * share one rule: systolic 40-300, diastolic 20-250, and systolic at least 5 above diastolic; any
 * failure blanks the whole reading.
 */
package com.draralor.measure.format;

/**
 * 数值范围格式化，超出范围显示划线
 */
public class RangeFormat {
    /**
     * 范围格式化显示 20-300
     */
    public static String formatValueOrDash(int value) {
        if (value < 20 || value > 300) {
            return "--";
        }
        return String.valueOf(value);
    }

    public static String formatPressurePair(int systolic, int diastolic) {
        boolean isHighInvalid = systolic < 40 || systolic > 300;
        boolean isLowInvalid = diastolic < 20 || diastolic > 250;

        // Both halves use the same test, so one bad value gives "--/--", e.g. 120/118 fails
        // because 115 < 118.
        String systolicStr = (isHighInvalid || isLowInvalid || systolic - 5 < diastolic) ? "--" : String.valueOf(systolic);
        String diastolicStr = (isHighInvalid || isLowInvalid || systolic - 5 < diastolic) ? "--" : String.valueOf(diastolic);
        return systolicStr + "/" + diastolicStr;
    }

    /**
     * 舒张压范围格式化显示
     */
    public static String formatDiastolic(int systolic, int diastolic) {
        final boolean inv = (systolic < 40 || systolic > 300) || (diastolic < 20 || diastolic > 250) || (systolic - 5 < diastolic);
        return inv ? "--" : String.valueOf(diastolic);
    }

    /**
     * 收缩压范围格式化显示
     */
    public static String formatSystolic(int systolic, int diastolic) {
        final boolean inv = (systolic < 40 || systolic > 300) || (diastolic < 20 || diastolic > 250) || (systolic - 5 < diastolic);
        return inv ? "--" : String.valueOf(systolic);
    }

    /**
     * 范围格式化显示 20-300
     */
    public static String formatPressureOrDash(int value) {
        return (value < 20 || value > 300) ? "--" : String.valueOf(value);
    }

    /**
     * 30-240内显示，超出返回划线
     */
    public static String formatValue30To240(int value) {
        if (value < 30 || value > 240) {
            return "--";
        }
        return String.valueOf(value);
    }

    /**
     * 数值小于等于0或等于127时无效
     */
    public static String formatNonZeroValue(int value) {
        // 127 is rejected along with zero and negatives, so only 1 to 126 and 128 upward are
        // shown.
        if (value <= 0 || value == 127) {
            return "--";
        }
        return String.valueOf(value);
    }

    /**
     * 格式化显示 20-100
     */
    public static String formatValue20To100(int value) {
        if (value < 20 || value > 100) {
            return "--";
        }
        return String.valueOf(value);
    }

    public static int clampSystolic(int value) {
        // Clamps to 40-180: 30 becomes 40 and 200 becomes 180.
        if (value < 40) return 40;
        if (value > 180) return 180;
        return value;
    }

    /**
     * 是否是合法的血压
     */
    public static boolean isValidPressurePair(int systolic, int diastolic) {
        // Requires only that systolic exceed diastolic, without the 5-point gap of the formatters,
        // so 120/118 passes here.
        return systolic >= 40 && systolic <= 300 && diastolic >= 20 && diastolic <= 250 && systolic > diastolic;
    }

    public static boolean isValidTriple(int systolic, int diastolic, int pulseOrHr) {
        // Adds a 20-300 range for the third value and keeps the same 5-point gap the formatters
        // use.
        return systolic >= 40 && systolic <= 300 && diastolic >= 20 && diastolic <= 250 && pulseOrHr >= 20 && pulseOrHr <= 300 && (systolic - 5) >= diastolic;
    }
}
