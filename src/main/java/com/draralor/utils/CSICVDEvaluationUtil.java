/*
 * Computes an ICVD risk score from age, systolic pressure, BMI, cholesterol, smoking and diabetes,
 * and reports the result to a listener. compute validates the parameters and then calls getResult.
 * getResult turns height and weight into a BMI, sums six point scores in computeICVD, maps the
 * total to a percentage with getPercentage, looks up the age band's average and lowest risk, and
 * grades the percentage. The sex flag is true for male, because compute passes params.isMale().
 */
package com.draralor.utils;

import com.draralor.bean.measure.CSBaseMeasureConfig;
import com.draralor.bean.protocol.zf1.bean.response.measure.ICVDOrFraminghamResult;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.three.bean.CSICVDOrFraminghamParams;

public class CSICVDEvaluationUtil {
    /**
     * A sentinel that a point helper returns for input outside its table; computeICVD then returns
     * it instead of a sum.
     */
    public static final int ILLEGAL_FRAMINGHAM_VALUE = -999;

    public static int computeICVD(boolean sex, int age, int totalCholesterol,
                                  boolean isSmoke, int isDiabetics,
                                  int sysBlood, float bmi) {
        int ageValue = getAgeValue(sex, age);
        int sysBloodValue = getSysValue(sex, sysBlood);
        int bmiValue = getBmi(bmi);
        int totalCholesterolValue = getTotalCholesterolValue(sex, age,
                totalCholesterol);
        int smokeValue = getSmokeValue(sex, isSmoke);
        int isDiabeticsValue = getDiabetes(sex, isDiabetics);

        // One sentinel score voids the whole sum. For example, a NaN BMI from zero height and zero
        // weight makes getBmi return the sentinel.
        if (ILLEGAL_FRAMINGHAM_VALUE == ageValue
                || ILLEGAL_FRAMINGHAM_VALUE == totalCholesterolValue
                || ILLEGAL_FRAMINGHAM_VALUE == smokeValue
                || ILLEGAL_FRAMINGHAM_VALUE == bmiValue
                || ILLEGAL_FRAMINGHAM_VALUE == isDiabeticsValue
                || ILLEGAL_FRAMINGHAM_VALUE == sysBloodValue) {
            return ILLEGAL_FRAMINGHAM_VALUE;
        }
        // Example: a 52-year-old male smoker without diabetes, with cholesterol 220, systolic 145,
        // height 170 cm and weight 75 kg, scores 3 + 2 + 1 (BMI 25.95) + 1 + 2 + 0 = 9.
        return ageValue
                + sysBloodValue
                + bmiValue
                + totalCholesterolValue
                + smokeValue
                + isDiabeticsValue;
    }

    public static void compute(CSICVDOrFraminghamParams params, CSBaseListener responseInterface) {
        // Null is tested first, so the getters never run on it. An age, systolic pressure, height
        // or weight of zero or below is rejected with code 101, which also keeps the BMI division
        // away from a zero height.
        if (params == null || params.getAge() <= 0
                || params.getSys() <= 0
                || params.getHeight() <= 0
                || params.getWeight() <= 0) {
            responseInterface.onError(10035, 101, "确认是否参数合法");
            return;
        } else if (params.getAge() < 35 || params.getAge() > 59) {
            responseInterface.onError(10035, 3501, "ICVD评估目前不支持35岁以下和59岁以上");
            return;
        }
        // The treatment flag from the parameters is passed as the diabetes argument, where any
        // positive value counts.
        responseInterface.onSuccess(CSBaseMeasureConfig.CS_MEASURE_TYPE_ICVD, getResult(params.isMale(), params.getAge(),
                params.getTotalCholesterol(), params.getIsSmoke(),
                params.getIsTreatOrNo(), params.getSys(),
                params.getHeight(), params.getWeight()
        ));
    }

    public static ICVDOrFraminghamResult getResult(boolean sex, int age,
                                                   int totalCholesterol, int isSmoke,
                                                   int isDiabetics, int sysBlood,
                                                   int avgHeigth, int wieght) {
        // A negative cholesterol is clamped to 0, and only an isSmoke of exactly 1 counts as
        // smoking.
        int icvd = computeICVD(sex, age, totalCholesterol < 0 ? 0
                        : totalCholesterol, isSmoke == 1 ? true : false,
                isDiabetics, sysBlood,
                getBMIByCM(avgHeigth, wieght));
        float avgRisk = getAvgRisk(sex, age);
        float lowRisk = getLowRisk(sex, age);
        // Appending to an empty string prints each risk as Float.toString gives it, for example
        // 2.6 and 0.7 for a man of 52.
        String levelDes = String.format("平均危险为%1$s,最低危险为%2$s", avgRisk + "",
                lowRisk + "");
        // In the example above, a male total of 9 maps to 7.3, which getlevelStr grades as the
        // middle level.
        float percentage = getPercentage(sex, icvd);
        String levelStr = getlevelStr(percentage, avgRisk, lowRisk);
        ICVDOrFraminghamResult result = new ICVDOrFraminghamResult(1, avgRisk, lowRisk, percentage, levelStr, levelDes, icvd);
        return result;
    }

    public static int getAgeValue(boolean sex, int age) {
        // Each five-year band from 40 upward adds one point, with the same value for both sexes.
        // Every age up to 39, including zero or a negative age, scores 0.
        if (age <= 39) {
            return sex ? 0 : 0;
        } else if (age > 39 && age <= 44) {
            return sex ? 1 : 1;
        } else if (age > 44 && age <= 49) {
            return sex ? 2 : 2;
        } else if (age > 49 && age <= 54) {
            return sex ? 3 : 3;
        } else if (age > 54 && age <= 59) {
            return sex ? 4 : 4;
        } else if (age > 59 && age <= 65) {
            return sex ? 5 : 5;
        } else if (age > 65 && age <= 70) {
            return sex ? 6 : 6;
        } else if (age > 70 && age <= 75) {
            return sex ? 7 : 7;
        } else if (age > 75 && age <= 80) {
            return sex ? 8 : 8;
        } else if (age > 80 && age <= 85) {
            return sex ? 9 : 9;
        } else if (age > 85 && age <= 90) {
            return sex ? 10 : 10;
        } else if (age > 90 && age <= 95) {
            return sex ? 11 : 11;
        } else if (age > 95 && age <= 100) {
            return sex ? 12 : 12;
        } else if (age > 100 && age <= 105) {
            return sex ? 13 : 13;
        } else if (age > 105 && age <= 110) {
            return sex ? 14 : 14;
        } else if (age > 110) {
            return sex ? 15 : 15;
        }
        return ILLEGAL_FRAMINGHAM_VALUE;
    }

    public static float getAvgRisk(boolean sex, int age) {
        // Gives the average risk for the age band, higher for men than for women; -1 marks an age
        // outside 35–59.
        if (age >= 35 && age <= 39) {
            return sex ? 1f : 0.3f;
        } else if (age > 39 && age <= 44) {
            return sex ? 1.4f : 0.4f;
        } else if (age > 44 && age <= 49) {
            return sex ? 1.9f : 0.5f;
        } else if (age > 49 && age <= 54) {
            return sex ? 2.6f : 0.9f;
        } else if (age > 54 && age <= 59) {
            return sex ? 3.6f : 1.4f;
        }
        return -1;
    }

    public static float getBMIByCM(int h, float w) {
        float bmi = 0.0f;
        // Converts the height from centimetres to metres before squaring, so 170 and 75 give 75 /
        // 2.89 ≈ 25.95.
        bmi = w / ((h / 100f) * (h / 100f));
        return bmi;
    }

    public static int getBmi(float bmi) {
        // A BMI under 24 scores 0, from 24 up to but not including 28 scores 1, and 28 or more
        // scores 2. NaN fails every comparison and falls through to the sentinel.
        if (bmi < 24.0f) {
            return 0;
        } else if (bmi < 28.0f) {
            return 1;
        } else if (bmi >= 28.0f) {
            return 2;
        } else {
            return ILLEGAL_FRAMINGHAM_VALUE;
        }
    }

    public static int getDiabetes(boolean sex, int isDiabetics) {
        // Any positive flag counts as diabetes, worth 1 point for men and 2 for women.
        if (isDiabetics > 0) {
            return sex ? 1 : 2;
        } else {
            return 0;
        }
    }

    public static float getLowRisk(boolean sex, int age) {
        // Gives the lowest risk for the same age bands as getAvgRisk, with -1 outside them.
        if (age >= 35 && age <= 39) {
            return sex ? 0.3f : 0.1f;
        } else if (age > 39 && age <= 44) {
            return sex ? 0.4f : 0.1f;
        } else if (age > 44 && age <= 49) {
            return sex ? 0.5f : 0.2f;
        } else if (age > 49 && age <= 54) {
            return sex ? 0.7f : 0.3f;
        } else if (age > 54 && age <= 59) {
            return sex ? 1f : 0.5f;
        }
        return -1;
    }

    public static float getPercentage(boolean sex, int value) {
        // The bands are upper bounds tested in order, so each total lands in the first band it
        // fits, and every total of -2 or below shares one entry. Totals up to 3 differ by sex and
        // totals from 4 to 13 are shared. From 14 up, women stay at 21.7 while men rise to 52.6.
        if (value <= -2) {
            return sex ? 0.3f : 0.1f;
        } else if (value <= -1) {
            return sex ? 0.3f : 0.2f;
        } else if (value <= 0) {
            return sex ? 0.5f : 0.2f;
        } else if (value <= 1) {
            return sex ? 0.6f : 0.2f;
        } else if (value <= 2) {
            return sex ? 0.8f : 0.3f;
        } else if (value <= 3) {
            return sex ? 1.1f : 0.5f;
        } else if (value <= 4) {
            return 1.5f;
        } else if (value <= 5) {
            return 2.1f;
        } else if (value <= 6) {
            return 2.9f;
        } else if (value <= 7) {
            return 3.9f;
        } else if (value <= 8) {
            return 5.4f;
        } else if (value <= 9) {
            return 7.3f;
        } else if (value <= 10) {
            return 9.7f;
        } else if (value <= 11) {
            return 12.8f;
        } else if (value <= 12) {
            return 16.8f;
        } else if (value <= 13) {
            return 21.7f;
        } else if (value <= 14) {
            return sex ? 27.7f : 21.7f;
        } else if (value <= 15) {
            return sex ? 35.3f : 21.7f;
        } else if (value <= 16) {
            return sex ? 44.3f : 21.7f;
        } else if (value >= 17) {
            return sex ? 52.6f : 21.7f;
        }
        return -1;
    }

    public static int getSmokeValue(boolean sex, boolean isSmoke) {
        // Smoking is worth 2 points for men and 1 for women.
        if (isSmoke) {
            return sex ? 2 : 1;
        } else {
            return 0;
        }
    }

    public static int getSysValue(boolean sex, int sysBlood) {
        // A pressure below 120 subtracts 2 for both sexes. The sexes differ only from 160 up,
        // where men score 5 or 8 and women 3 or 4.
        if (sysBlood < 120) {
            return -2;
        } else if (sysBlood <= 129) {
            return sex ? 0 : 0;
        } else if (sysBlood <= 139) {
            return sex ? 1 : 1;
        } else if (sysBlood <= 159) {
            return sex ? 2 : 2;
        } else if (sysBlood <= 179) {
            return sex ? 5 : 3;
        } else if (sysBlood >= 180) {
            return sex ? 8 : 4;
        }
        return ILLEGAL_FRAMINGHAM_VALUE;
    }

    public static int getTotalCholesterolValue(boolean sex, int age,
                                               int totalCholesterol) {
        // A single threshold at 200 gives 0 or 1 for both sexes, and age does not change the
        // score.
        if (totalCholesterol < 200) {
            return sex ? 0 : 0;
        } else {
            return sex ? 1 : 1;
        }
    }

    public static int getlevel(float percentage, float avgRisk, float lowRisk) {
        // Grades on the percentage alone: 10 or more is 3, below 5 is 1, and anything from 5 up to
        // but not including 10 is 2, so exactly 5 gets the middle grade.
        if (percentage >= 10) {
            return 3;
        } else if (percentage < 5) {
            return 1;
        } else {
            return 2;
        }
    }

    public static String getlevelStr(float percentage, float avgRisk,
                                     float lowRisk) {
        // Uses the same thresholds as getlevel, returning the high, low and middle labels in place
        // of 3, 1 and 2.
        if (percentage >= 10) {
            return "高危";
        } else if (percentage < 5) {
            return "低危";
        } else {
            return "中危";
        }
    }


}
