/*
 * Scores cardiovascular risk: each helper maps one measurement (age, systolic pressure, BMI, total
 * cholesterol, smoking, diabetes) to integer points, and computeICVD adds them up. getPercentage
 * turns the sum into a percentage by sex, and getlevel turns that percentage into level 1, 2 or 3.
 * getBMIByCM turns height and weight into the value that getBmi scores. getAvgRisk and getLowRisk
 * give reference percentages by sex for ages 35 to 59. For example, a male aged 50 who smokes,
 * with systolic 135, BMI 25, cholesterol 220 and no diabetes, scores 3+1+1+1+2+0 = 8, which maps
 * to 5.4% and then to level 2.
 */
package com.draralor.utils.evaluation;

/**
 * 用于进行心血管疾病的风险评估
 */
public class ICVDEvaluationUtil {

    /**
     * This sentinel can come only from getBmi, when the BMI is NaN; the branches of every other
     * helper cover every int.
     */
    public static final int ILLEGAL_FRAMINGHAM_VALUE = -999;


    /**
     * compute ICVD risk value.
     *
     * @param isMale       the sex of person.(true == male)
     * @param age          the age of person.
     * @param choletsteral the cholesterol value
     * @param smoke        smoke or not
     * @param diabetes     diabetes value (0 or less == no diabetes)
     * @param systolic     the systolic value
     * @param bmi          bmi value
     * @return if any factor is illegal, return -999. otherwise, return the calculated value.
     */
    public static int computeICVD(boolean isMale, int age, int choletsteral, boolean smoke, int diabetes, int systolic, float bmi) {
        int ageValue, sysValue, bmiValue, cholestralValue, smokeValue, diabetesValue;

        // All six helpers run before any check, so each factor is computed even when an earlier
        // one is illegal.
        ageValue = getAgeValue(isMale, age);
        sysValue = getSysValue(isMale, systolic);
        bmiValue = getBmi(bmi);
        cholestralValue = getTotalCholesterolValue(isMale, age, choletsteral);
        smokeValue = getSmokeValue(isMale, smoke);
        diabetesValue = getDiabetes(isMale, diabetes);

        // With the helpers as written, this returns -999 only for a NaN BMI.
        if (ILLEGAL_FRAMINGHAM_VALUE == ageValue
                || ILLEGAL_FRAMINGHAM_VALUE == cholestralValue
                || ILLEGAL_FRAMINGHAM_VALUE == smokeValue
                || ILLEGAL_FRAMINGHAM_VALUE == bmiValue
                || ILLEGAL_FRAMINGHAM_VALUE == diabetesValue
                || ILLEGAL_FRAMINGHAM_VALUE == sysValue)
            return ILLEGAL_FRAMINGHAM_VALUE;

        // The sum can be negative, because systolic pressure below 120 scores -2. For example, a
        // female under 40 with systolic 110 and no other factors scores -2.
        return (ageValue + sysValue + bmiValue + cholestralValue + smokeValue + diabetesValue);
    }


    /**
     * Level 3 means 10% or more and level 1 means under 5%; everything else is level 2. For
     * example, 4.9 gives 1, both 5.4 and 9.7 give 2, and 12.8 gives 3.
     */
    public static int getlevel(float percentage, float lowRisk, float avgRisk) {
        if (percentage >= 10)
            return 3;
        if (percentage < 5)
            return 1;
        return 2;
    }

    public static int getAgeValue(boolean isMale, int age) {
        // Every age up to 39 scores 0, negative ages included, so this method never yields -999.
        if (age <= 39) {
            return 0;
        } else if (age > 39 && age <= 44) {
            return 1;
        } else if (age > 44 && age <= 49) {
            return 2;
        } else if (age > 49 && age <= 54) {
            return 3;
        } else if (age > 54 && age <= 59) {
            return 4;
        } else if (age > 59 && age <= 65) {
            return 5;
        } else if (age > 65 && age <= 70) {
            return 6;
        } else if (age > 70 && age <= 75) {
            return 7;
        } else if (age > 75 && age <= 80) {
            return 8;
        } else if (age > 80 && age <= 85) {
            return 9;
        } else if (age > 85 && age <= 90) {
            return 10;
        } else if (age > 90 && age <= 95) {
            return 11;
        } else if (age > 95 && age <= 100) {
            return 12;
        } else if (age > 100 && age <= 105) {
            return 13;
        } else if (age > 105 && age <= 110) {
            return 14;
        } else if (age > 110) {
            return 15;
        }
        return ILLEGAL_FRAMINGHAM_VALUE;
    }


    // 获得胆固醇的
    public static int getTotalCholesterolValue(boolean isMale, int age, int total_cholesterol) {
        // The points depend on total_cholesterol alone: 199 gives 0 and 200 gives 1.
        if (total_cholesterol < 200) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Sex changes the points only from 160 upward. For example, 170 gives 5 for a male and 3 for a
     * female, and 185 gives 8 and 4. Every int falls in a branch, so this method never yields
     * -999.
     */
    public static int getSysValue(boolean isMale, int systolic) {
        if (systolic < 120) {
            return -2;
        } else if (systolic >= 120 && systolic <= 129) {
            return 0;
        } else if (systolic >= 130 && systolic <= 139) {
            return 1;
        } else if (systolic >= 140 && systolic <= 159) {
            return 2;
        } else if (systolic >= 160 && systolic <= 179) {
            if (isMale) {
                return 5;
            }
            return 3;
        } else if (systolic >= 180) {
            if (isMale) {
                return 8;
            } else {
                return 4;
            }
        }
        return ILLEGAL_FRAMINGHAM_VALUE;
    }

    public static int getSmokeValue(boolean isMale, boolean isSmoked) {
        if (!isSmoked) {
            return 0;
        } else {
            if (isMale) {
                return 2;
            } else {
                return 1;
            }
        }

    }

    /**
     * height is in centimetres. For example, 170 cm and 65 kg give 1.7 m and 65/2.89 ≈ 22.5. A
     * height of 0 with positive weight gives Infinity by float division, which getBmi scores as 2.
     */
    public static float getBMIByCM(int height, float weight) {
        float mheigh = (float) height / 100;
        float bmi = weight / (mheigh * mheigh);
        return bmi;
    }

    /**
     * Below 24 scores 0, from 24 up to below 28 scores 1, and 28 or more scores 2. NaN fails every
     * comparison and so falls through to -999.
     */
    public static int getBmi(float bmi) {
        if (bmi < 24) {
            return 0;
        } else if (bmi < 28) {
            return 1;
        } else if (bmi >= 28) {
            return 2;
        }
        return ILLEGAL_FRAMINGHAM_VALUE;
    }

    /**
     * Any positive diabetes value counts as diabetic and scores 1 for a male, 2 for a female.
     */
    public static int getDiabetes(boolean isMale, int diabetes) {
        if (diabetes <= 0) {
            return 0;
        } else {
            if (isMale) {
                return 1;
            } else {
                return 2;
            }
        }
    }

    /**
     * -1 marks any age outside 35 to 59. For example, a female aged 52 gets 0.9.
     */
    public static float getAvgRisk(boolean isMale, int age) {
        if (age >= 35 && age <= 39) {
            if (isMale) {
                return 1.0f;
            } else {
                return 0.3f;
            }
        } else if (age > 39 && age <= 44) {
            if (isMale) {
                return 1.4f;
            } else {
                return 0.4f;
            }
        } else if (age > 44 && age <= 49) {
            if (isMale) {
                return 1.9f;
            } else {
                return 0.5f;
            }
        } else if (age > 49 && age <= 54) {
            if (isMale) {
                return 2.6f;
            } else {
                return 0.9f;
            }
        } else if (age > 54 && age <= 59) {
            if (isMale) {
                return 3.6f;
            } else {
                return 1.4f;
            }
        }

        return -1;
    }

    /**
     * Uses the same age bands as getAvgRisk, and in each band this value is at or below the
     * average. For example, a male aged 50 gets 0.7 here against 2.6.
     */
    public static float getLowRisk(boolean isMale, int age) {
        if (age >= 35 && age <= 39) {
            if (isMale) {
                return 0.3f;
            } else {
                return 0.1f;
            }
        } else if (age > 39 && age <= 44) {
            if (isMale) {
                return 0.4f;
            } else {
                return 0.1f;
            }
        } else if (age > 44 && age <= 49) {
            if (isMale) {
                return 0.5f;
            } else {
                return 0.2f;
            }
        } else if (age > 49 && age <= 54) {
            if (isMale) {
                return 0.7f;
            } else {
                return 0.3f;
            }
        } else if (age > 54 && age <= 59) {
            if (isMale) {
                return 1f;
            } else {
                return 0.5f;
            }
        }

        return -1;
    }


    /**
     * @param isMale       the sex of person.(true == male)
     * @param framingham_value   the Framingham value
     * @return the percentage
     */
    public static float getPercentage(boolean isMale, int framingham_value) {

        // Each int hits the first bound it meets. Scores of -2 and below and a score of -1 both
        // give 0.3. For example, a score of 8 gives 5.4, and 17 or more gives 52.6.
        if (isMale) {
            if (framingham_value <= -2) {
                return 0.3f;
            } else if (framingham_value <=  -1) {
                return 0.3f;
            } else if (framingham_value <= 0) {
                return 0.5f;
            } else if (framingham_value <= 1) {
                return 0.6f;
            } else if (framingham_value <= 2) {
                return 0.8f;
            } else if (framingham_value <= 3) {
                return 1.1f;
            } else if (framingham_value <= 4) {
                return 1.5f;
            } else if (framingham_value <= 5) {
                return 2.1f;
            } else if (framingham_value <= 6) {
                return 2.9f;
            } else if (framingham_value <= 7) {
                return 3.9f;
            } else if (framingham_value <= 8) {
                return 5.4f;
            } else if (framingham_value <= 9) {
                return 7.3f;
            } else if (framingham_value <= 10) {
                return 9.7f;
            } else if (framingham_value <= 11) {
                return 12.8f;
            } else if (framingham_value <= 12) {
                return 16.8f;
            } else if (framingham_value <= 13) {
                return 21.7f;
            } else if (framingham_value <= 14) {
                return 27.7f;
            } else if (framingham_value <= 15) {
                return 35.3f;
            } else if (framingham_value <= 16) {
                return 44.3f;
            } else if (framingham_value >= 17) {
                return 52.6f;
            } else {
                return -1;
            }
        } else {
            // From 4 to 13 this table matches the male one. Below 4 it is lower (for example, 0
            // gives 0.2 against 0.5), and every score from 13 up gives 21.7.
            if (framingham_value <= -2) {
                return 0.1f;
            } else if (framingham_value <= -1) {
                return 0.2f;
            } else if (framingham_value <= 0) {
                return 0.2f;
            } else if (framingham_value <= 1) {
                return 0.2f;
            } else if (framingham_value <= 2) {
                return 0.3f;
            } else if (framingham_value <= 3) {
                return 0.5f;
            } else if (framingham_value <= 4) {
                return 1.5f;
            } else if (framingham_value <= 5) {
                return 2.1f;
            } else if (framingham_value <= 6) {
                return 2.9f;
            } else if (framingham_value <= 7) {
                return 3.9f;
            } else if (framingham_value <= 8) {
                return 5.4f;
            } else if (framingham_value <= 9) {
                return 7.3f;
            } else if (framingham_value <= 10) {
                return 9.7f;
            } else if (framingham_value <= 11) {
                return 12.8f;
            } else if (framingham_value <= 12) {
                return 16.8f;
            } else if (framingham_value <= 13) {
                return 21.7f;
            } else if (framingham_value <= 14) {
                return 21.7f;
            } else if (framingham_value <= 15) {
                return 21.7f;
            } else if (framingham_value <= 16) {
                return 21.7f;
            } else if (framingham_value >= 17) {
                return 21.7f;
            } else {
                return -1;
            }
        }
    }
}
