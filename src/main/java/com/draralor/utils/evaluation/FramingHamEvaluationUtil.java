package com.draralor.utils.evaluation;

/**
 * ClassName: FramingHamEvaluationUtil.java
 * @Description: Framingham risk assessment.
 */
public class FramingHamEvaluationUtil {
	/**
	 * 
	 * @Description : compute the Framingham risk points
	 * @param isMale
	 *            true for male
	 * @param age
	 *            age in years
	 * @param total_cholesterol
	 *            total cholesterol
	 * @param isSmoked
	 *            true for smokers
	 * @param hdl
	 *            HDL cholesterol
	 * @param systolic
	 *            systolic pressure
	 * @param isTreated
	 *            true if the blood pressure is treated
	 *            
	 * @return -999 if any factor is out of range, otherwise the sum of the points
	 */
	public static int computeFramingHam(boolean isMale, int age,
			int total_cholesterol, boolean isSmoked, int hdl, int systolic,
			boolean isTreated) {

		// All five factors are computed before the check, and any -999 makes the whole result
		// -999. Adding the sentinel into the sum would give a meaningless negative score.
		int ageValue = getAgeValue(isMale, age);
		int choValue = getTotalCholesterolValue(isMale, age, total_cholesterol);
		int smokeValue = getSmokeValue(isMale, age, isSmoked);
		int hdlValue = getHdlValue(hdl);
		int sysValue = getSysValue(isMale, systolic, isTreated);
		if (ILLEGAL_FRAMINGHAM_VALUE == ageValue
				|| ILLEGAL_FRAMINGHAM_VALUE == choValue
				|| ILLEGAL_FRAMINGHAM_VALUE == smokeValue
				|| ILLEGAL_FRAMINGHAM_VALUE == hdlValue
				|| ILLEGAL_FRAMINGHAM_VALUE == sysValue)
			return ILLEGAL_FRAMINGHAM_VALUE;
		// Example: male, age 50, total 220, non-smoker, HDL 45, systolic 135 untreated gives 6 + 3
		// + 0 + 1 + 1 = 11. getPercentage maps that to 8, and getlevel maps 8 to 1.
		return ageValue + choValue + smokeValue + hdlValue + sysValue;

	}

	/**
	 * Return age about risk index.
	 * 
	 * @param isMale
	 *            true for male
	 * @param age
	 *            age in years
	 * @return the risk points; if this age is not in this age range, the function will return
	 *         -999.
	 */
	public static int getAgeValue(boolean isMale, int age) {
		// Valid ages are 20 to 79; any other age returns -999. The bands from 40 to 64 score the
		// same for both sexes.
		if (age >= 20 && age <= 34) {
			if(isMale){
				return -9;
			}else {
				return -7;
			}
		} else if (age > 34 && age <= 39) {
			if(isMale){
				return -4;
			}else {
				return -3;
			}
		} else if (age > 39 && age <= 44) {
			return 0;
		} else if (age > 44 && age <= 49) {
			return 3;
		} else if (age > 49 && age <= 54) {
			return 6;
		} else if (age > 54 && age <= 59) {
			return 8;
		} else if (age > 59 && age <= 64) {
			return 10;
		} else if (age > 64 && age <= 69) {
			if(isMale){
				return 11;
			}else {
				return 12;
			}
		} else if (age >= 69 && age <= 74) {
			if(isMale){
				return 12;
			}else {
				return 14;
			}
		} else if (age > 74 && age <= 79) {
			if(isMale){
				return 13;
			}else {
				return 16;
			}
		}

		return ILLEGAL_FRAMINGHAM_VALUE;
	}

	/**
	 * Return Framingham risk assessment total cholesterol of index.
	 * 
	 * @param isMale
	 *            true for male
	 * @param age
	 *            age in years
	 * @param total_cholesterol
	 *            total cholesterol
	 * @return when total_cholesterol<160, Framingham risk index is 0, no need to calculate.
	 *         Returns -999, when age not in this age range
	 */
	public static int getTotalCholesterolValue(boolean isMale, int age,
			int total_cholesterol) {
		// This is checked before the age, so cholesterol under 160 scores 0 at any age and never
		// yields -999.
		if (total_cholesterol < 160) {
			return 0;
		}
		// Each band includes its lower bound only: 160-198, 199-238, 239-278, and 279 up. Ages
		// outside 20 to 79 fall through to -999. Points shrink with age; for example, a male at
		// 279 scores 11 at age 30 but 1 at age 75.
		if (age >= 20 && age <= 39) {
			if (total_cholesterol >= 160 && total_cholesterol < 199) {
				return 4;
			} else if (total_cholesterol >= 199 && total_cholesterol < 239) {
				if(isMale){
					return 7;
				}else {
					return 8;
				}
			} else if (total_cholesterol >= 239 && total_cholesterol < 279) {
				if(isMale){
					return 9;
				}else {
					return 11;
				}
			} else if (total_cholesterol >= 279) {
				if(isMale){
					return 11;
				}else {
					return 13;
				}
			}
		} else if (age > 39 && age <= 49) {
			if (total_cholesterol >= 160 && total_cholesterol < 199) {
				return 3;
			} else if (total_cholesterol >= 199 && total_cholesterol < 239) {
				if(isMale){
					return 5;
				}else {
					return 6;
				}
			} else if (total_cholesterol >= 239 && total_cholesterol < 279) {
				if(isMale){
					return 6;
				}else {
					return 8;
				}
			} else if (total_cholesterol >= 279) {
				if(isMale){
					return 8;
				}else {
					return 10;
				}
			}
		} else if (age > 49 && age <= 59) {
			if (total_cholesterol >= 160 && total_cholesterol < 199) {
				return 2;
			} else if (total_cholesterol >= 199 && total_cholesterol < 239) {
				if(isMale){
					return 3;
				}else {
					return 4;
				}
			} else if (total_cholesterol >= 239 && total_cholesterol < 279) {
				if(isMale){
					return 4;
				}else {
					return 5;
				}
			} else if (total_cholesterol >= 279) {
				if(isMale){
					return 5;
				}else {
					return 7;
				}
			}
		} else if (age > 59 && age <= 69) {
			if (total_cholesterol >= 160 && total_cholesterol < 199) {
				return 1;
			} else if (total_cholesterol >= 199 && total_cholesterol < 239) {
				if(isMale){
					return 1;
				}else {
					return 2;
				}
			} else if (total_cholesterol >= 239 && total_cholesterol < 279) {
				if(isMale){
					return 2;
				}else {
					return 3;
				}
			} else if (total_cholesterol >= 279) {
				if(isMale){
					return 3;
				}else {
					return 4;
				}
			}
		} else if (age > 69 && age <= 79) {
			if (total_cholesterol >= 160 && total_cholesterol < 199) {
				if(isMale){
					return 0;
				}else {
					return 1;
				}
			} else if (total_cholesterol >= 199 && total_cholesterol < 239) {
				if(isMale){
					return 0;
				}else {
					return 1;
				}
			} else if (total_cholesterol >= 239 && total_cholesterol < 279) {
				if(isMale){
					return 1;
				}else {
					return 2;
				}
			} else if (total_cholesterol >= 279) {
				if(isMale){
					return 1;
				}else {
					return 2;
				}
			}
		}

		return ILLEGAL_FRAMINGHAM_VALUE;
	}

	/**
	 * Return HDL cholesteral in the Framingham risk points.
	 * 
	 * @param hdl
	 *            HDL cholesterol
	 * @return the risk points of the HDL value
	 */
	public static int getHdlValue(int hdl) {
		// Every int falls into one branch (60 up, 50-59, 40-49, under 40), so the HDL factor never
		// makes the total -999.
		if (hdl >= 60) {
			return -1;
		} else if (hdl > 49 && hdl <= 59) {
			return 0;
		} else if (hdl >= 40 && hdl <= 49) {
			return 1;
		} else if (hdl < 40) {
			return 2;
		}

		return ILLEGAL_FRAMINGHAM_VALUE;
	}

	/**
	 * Return smoke value in risk assessment points.
	 * 
	 * @param isSmoked
	 *            true for smokers
	 * @return 0 for non-smokers, -999 when age not in this age range
	 */
	public static int getSmokeValue(boolean isMale, int age, boolean isSmoked) {
		// Non-smokers score 0 at any age. A smoker outside 20 to 79 gets -999.
		if (!isSmoked) {
			return 0;
		} else {
			if (age >= 20 && age <= 39) {
				if(isMale){
					return 8;
				}else {
					return 9;
				}
			} else if (age > 39 && age <= 49) {
				if(isMale){
					return 5;
				}else {
					return 7;
				}
			} else if (age > 49 && age <= 59) {
				if(isMale){
					return 3;
				}else {
					return 4;
				}
			} else if (age > 59 && age <= 69) {
				if(isMale){
					return 1;
				}else {
					return 2;
				}
			} else if (age > 69 && age <= 79) {
				return 1;
			}
		}

		return ILLEGAL_FRAMINGHAM_VALUE;
	}

	/**
	 * Return systolic pressure in the Framingham risk points.
	 * 
	 * @param systolic
	 *            systolic pressure
	 * @param isTreated
	 *            true if the blood pressure is treated
	 * @return 0 when systolic is below 120, otherwise the risk points
	 */
	public static int getSysValue(boolean isMale, int systolic, boolean isTreated) {
		// Every int matches a branch, so this factor is never -999. Untreated pressure scores no
		// higher than treated at the same reading; for example, a female at 150 scores 3 untreated
		// and 5 treated.
		if (systolic < 120) {
			return 0;
		} else if (systolic >= 120 && systolic <= 129) {
			if (!isTreated) {
				if(isMale){
					return 0;
				}else {
					return 1;
				}
			} else {
				if(isMale){
					return 1;
				}else {
					return 3;
				}
			}
		} else if (systolic >= 130 && systolic <= 139) {
			if (!isTreated) {

				if(isMale){
					return 1;
				}else {
					return 2;
				}
			} else {
				if(isMale){
					return 2;
				}else {
					return 4;
				}
			}
		} else if (systolic >= 140 && systolic <= 159) {
			if (!isTreated) {
				if(isMale){
					return 1;
				}else {
					return 3;
				}
			} else {
				if(isMale){
					return 2;
				}else {
					return 5;
				}
			}
		} else if (systolic >= 160) {
			if (!isTreated) {
				if(isMale){
					return 2;
				}else {
					return 4;
				}
			} else {
				if(isMale){
					return 3;
				}else {
					return 6;
				}
			}
		}

		return ILLEGAL_FRAMINGHAM_VALUE;
	}

	/**
	 * The sentinel lies far below any real points value, so it cannot be confused with a sum of
	 * valid factors.
	 */
	private static final int ILLEGAL_FRAMINGHAM_VALUE = -999;

	/**
	 * Maps points to a whole-number percentage. The sentinel -999 maps to 0 for both sexes, so
	 * check for it before calling. On the male scale, below 0 gives 0 and 17 up gives 30. On the
	 * female scale, below 9 gives 0 and 25 up gives 30.
	 */
	public static int getPercentage(boolean isMale, int framingham_value) {

		if (isMale) {
			if ( framingham_value < 0) {
				return 0;
			} else if (framingham_value <= 4) {
				return 1;
			} else if (framingham_value <= 6) {
				return 2;
			} else if (framingham_value == 7) {
				return 3;
			} else if (framingham_value == 8) {
				return 4;
			} else if (framingham_value == 9) {
				return 5;
			} else if (framingham_value == 10) {
				return 6;
			} else if (framingham_value == 11) {
				return 8;
			} else if (framingham_value == 12) {
				return 10;
			} else if (framingham_value == 13) {
				return 12;
			} else if (framingham_value == 14) {
				return 16;
			} else if (framingham_value == 15) {
				return 20;
			} else if (framingham_value == 16) {
				return 25;
			} else {
				return 30;
			}
		} else {

			if ( framingham_value < 9) {
				return 0;
			} else if (framingham_value <= 12) {
				return 1;
			} else if (framingham_value <= 14) {
				return 2;
			} else if (framingham_value == 15) {
				return 3;
			} else if (framingham_value == 16) {
				return 4;
			} else if (framingham_value == 17) {
				return 5;
			} else if (framingham_value == 18) {
				return 6;
			} else if (framingham_value == 19) {
				return 8;
			} else if (framingham_value == 20) {
				return 11;
			} else if (framingham_value == 21) {
				return 14;
			} else if (framingham_value == 22) {
				return 17;
			} else if (framingham_value == 23) {
				return 22;
			} else if (framingham_value == 24) {
				return 27;
			} else {
				return 30;
			}
		}
	}

	/**
	 * Above 20 gives level 3, below 10 gives level 1, and 10 to 20 inclusive gives level 2. For
	 * example, 20 gives 2 and 25 gives 3.
	 */
	public static int getlevel(int percentage) {
		if (percentage >20)
			return 3;
		if (percentage<10)
			return 1;
		return 2;
	}

}
