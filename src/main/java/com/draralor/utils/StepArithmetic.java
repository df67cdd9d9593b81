/*
 * Estimates distance and calories from a step count with a fixed stride of 0.6 m, and formats the
 * results as truncated decimal strings.
 */
package com.draralor.utils;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class StepArithmetic {

    public static String getCalorieString(int step) {
        // RoundingMode.DOWN truncates instead of rounding, so 1000 steps give 37.296 and show as
        // 37.2; a count of 0 returns the bare string 0 and not 0.0.
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        decimalFormat.setRoundingMode(RoundingMode.DOWN);

        float calorie = getCalorie(step);
        if (step == 0) {
            return "0";
        }
        return decimalFormat.format(calorie);
    }

    public static String getKCalorieString(int step) {
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        decimalFormat.setRoundingMode(RoundingMode.DOWN);

        float kCalorie = getKCalorie(step);
        if (step == 0) {
            return "0";
        }
        return decimalFormat.format(kCalorie);
    }

    public static String getDistanceString(int step) {
        if (step == 0) {
            return "0";
        }
        // Two decimals, truncated: 1234 steps give 0.7404 km and show as 0.74.
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        decimalFormat.setRoundingMode(RoundingMode.DOWN);

        return decimalFormat.format(getKmDistance(step));
    }

    public static float getCalorie(int step) {
        // Worked out in float from left to right: 1000 steps give 600 × 60 × 1.036 / 1000 =
        // 37.296; getKCalorie divides once more by 1000.
        return 0.6f * step * 60 * 1.036f / 1000;
    }

    public static float getKCalorie(int step) {
        return 0.6f * step * 60 * 1.036f / 1000 / 1000;
    }

    public static float getKmDistance(int step) {
        return 0.6f * step / 1000;
    }

    public static float getDistance(int step) {
        return 0.6f * step;
    }
}
