/*
 * Turns sex, age, total cholesterol, smoking and treatment flags, systolic pressure and HDL into a
 * point score and a risk percentage, and reports the outcome through a listener. compute checks
 * the inputs and the age range. getResult then normalises the raw values, and computeFramingHam
 * adds the points from five per-factor helpers. getPercentage maps that sum to a percentage, and
 * getlevelStr maps the percentage to a level label. If any one part is ILLEGAL_FRAMINGHAM_VALUE,
 * the whole score becomes that value. All methods are static and keep no state.
 */
package com.draralor.utils;

import com.draralor.bean.measure.CSBaseMeasureConfig;
import com.draralor.bean.protocol.zf1.bean.response.measure.ICVDOrFraminghamResult;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.three.bean.CSICVDOrFraminghamParams;

/**
 * 评估算法
 */

public class CSFramingHamEvaluationUtil {
    /**
     * Sentinel meaning the inputs fall outside the scored bands; computeFramingHam returns it in
     * place of a sum.
     */
    public static final int ILLEGAL_FRAMINGHAM_VALUE = -999;

    /**
     * Reports exactly one outcome to the listener. onError gets code 10035 with a reason code: 101
     * for null params or a non-positive age or pressure, 3502 for an age outside 20–79. Otherwise
     * onSuccess gets the measure type and the result.
     */
    public static void compute(CSICVDOrFraminghamParams params,CSBaseListener listener){
        if (params==null ||params.getAge()<=0||params.getSys()<=0){
            // Returning right after the error keeps null params away from the getters below.
            listener.onError(10035,101,"确认是否参数合法");
            return;
        }
        // Only ages 20–79 inclusive are scored. Every helper has a band for these ages, so age
        // never produces the sentinel here.
        if (params.getAge()>=20 && params.getAge()<=79){
            // The raw smoking and treatment ints are passed through unchanged; getResult treats
            // only the value 1 as yes.
            ICVDOrFraminghamResult result = getResult(params.isMale(),params.getAge(),params.getTotalCholesterol(),params.getIsSmoke(),params.getIsTreatOrNo(),params.getSys(),params.getHdl());
            listener.onSuccess(CSBaseMeasureConfig.CS_MEASURE_TYPE_FRAMINGHAM,result);
        }else {
            listener.onError(10035,3502,"Framingham评估目前不支持20岁以下和79岁以上");
        }
    }




    //根据测量值，获取风险等级结果
    public static ICVDOrFraminghamResult getResult(boolean isMale,int age,int totalCholesterol, int isSmokeStatus, int isTreat, int sys,int hdlValue){

        //血脂小于0时按0处理
        totalCholesterol=totalCholesterol<0?0:totalCholesterol;
        //hdl小于0时使用默认值50
        hdlValue=hdlValue<0?50:hdlValue;

        // Any value other than 1, such as 0 or 2, counts as no.
        boolean isSmoke=isSmokeStatus==1;
        boolean isTreatResult=isTreat==1;
        // Within compute's age range no part can be the sentinel. A direct call with another age
        // can give -999 here, which getPercentage turns into 0 for either sex.
        int FraminghamValue= computeFramingHam(isMale,age,totalCholesterol,isSmoke,hdlValue,sys,isTreatResult);
        int percentage=getPercentage(isMale,FraminghamValue);
        int city=2;
        // The display text is "<1%" for 0 and the number with a percent sign otherwise, so 8 gives
        // "8%". The level label comes from the same percentage, and the raw score goes in as the
        // last argument.
        return new ICVDOrFraminghamResult(city,percentage,getlevelStr(percentage),percentage==0?"<1%":percentage+"%",FraminghamValue);
    }
    /**
     * 计算总分
     *
     * @param isMale           ：true则为男性
     * @param age              年龄
     * @param totalCholesterol 总血脂
     * @param isSmoke          ：是否抽烟
     * @param hdl              高密度脂蛋白
     * @param sys              收缩压
     * @param isTreat          是否治疗
     * @return 分值 ,当返回-999时，返回的则是不符合评估条件
     */
    public static int computeFramingHam(boolean isMale, int age, int totalCholesterol, boolean isSmoke, int hdl, int sys, boolean isTreat) {
        //总计分数=年龄分数+胆固醇分数+血压分数+抽烟分数+HDL分数

        int framinghamScore = 0;

        //年龄计分规则
        int ageValue = getAgeValue(isMale, age);
        //胆固醇的计分规则
        int totalCholesterolValue = getTotalCholesterolValue(isMale, age, totalCholesterol);
        //抽烟导致的计分
        int isSmokeValue = getSmokeValue(isMale, age, isSmoke);
        //高密度脂蛋白计分规则
        int hdlValue = getHdlValue(hdl);
        //收缩压计分规则
        int sysValue = getSysValue(isMale, sys, isTreat);

        //如果没有得出结果,则终点返回的是错误数值
        if (ILLEGAL_FRAMINGHAM_VALUE == ageValue || ILLEGAL_FRAMINGHAM_VALUE == totalCholesterolValue || ILLEGAL_FRAMINGHAM_VALUE == isSmokeValue || ILLEGAL_FRAMINGHAM_VALUE == hdlValue || ILLEGAL_FRAMINGHAM_VALUE == sysValue) {
            return ILLEGAL_FRAMINGHAM_VALUE;
        }
        // Example: male, age 50, cholesterol 200, non-smoker, HDL 45, sys 130 untreated. The parts
        // are 6 + 3 + 0 + 1 + 1 = 11, which getPercentage maps to 8.
        framinghamScore = ageValue + totalCholesterolValue + isSmokeValue + hdlValue + sysValue;
        return framinghamScore;
    }


    /**
     * 根据分值 ——转换-风险比例
     *
     * @param isMale 是否是男性
     * @param score  score:得分
     * @return 风险比例，小于1%时返回0
     */
    public static int getPercentage(boolean isMale, int score) {

        int riskPercent = 0;
        // The chain tests bands in rising order, so each test needs only an upper bound, and
        // female bands sit 8 points above male ones. Example: male 5 fails <0 and <=4 and lands on
        // 2; female 20 gives 11, male 12 gives 10.
        if(isMale?score<0:score<9){
            riskPercent=0;
        }else if(isMale?score<=4:score<=12){
            riskPercent=1;
        }else if(isMale?score<=6:score<=14){
            riskPercent=2;
        }else if(isMale?score==7:score==15){
            riskPercent=3;
        }else if(isMale?score==8:score==16){
            riskPercent=4;
        }else if(isMale?score==9:score==17){
            riskPercent=5;
        }else if(isMale?score==10:score==18){
            riskPercent=6;
        }else if(isMale?score==11:score==19){
            riskPercent=8;
        }else if(isMale?score==12:score==20){
            riskPercent=isMale?10:11;
        }else if(isMale?score==13:score==21){
            riskPercent=isMale?12:14;
        }else if(isMale?score==14:score==22){
            riskPercent=isMale?16:17;
        }else if(isMale?score==15:score==23){
            riskPercent=isMale?20:22;
        }else if(isMale?score==16:score==24){
            riskPercent=isMale?25:27;
        }else {
            // Male scores of 17 or more and female scores of 25 or more end here.
            riskPercent=30;//更高的得分都算作30
        }

        return riskPercent;
    }

    /**
     * Same thresholds as getlevelStr: above 20 gives 3, below 10 gives 1, and 10 to 20 inclusive
     * gives 2. So 20 gives 2 and 21 gives 3.
     */
    public static int getlevel(int riskPercent){
        if (riskPercent>20){
            //高
            return 3;
        }else if (riskPercent<10){
            //低
            return 1;
        }else {
            //中
            return 2;
        }
    }
    /**
     * Takes a float, so the int percentage from getResult widens without a cast. 9 gives the low
     * label, 10 and 20 the middle one, 22 the high one.
     */
    public static String getlevelStr(float riskPercent){
        if (riskPercent>20){
            //高
            return "高危";
        }else if (riskPercent<10){
            //低
            return "低危";
        }else {
            //中
            return "中危";
        }
    }

    /**
     * 收缩压计分
     *
     * @param isMale true则是male，否则就是female
     * @param sys    收缩压
     * @param isTreat 是否治疗
     * @return 收缩压计分结果
     */
    public static int getSysValue(boolean isMale, int sys, boolean isTreat) {

        // Bands are <120, 120–129, 130–139, 140–159 and ≥160. Treatment raises the points in every
        // band except <120. The final else can never be reached, so the sentinel is never
        // returned.
        int sysValue;
        // 处理的情况是 sys<120的情况下
        if (sys < 120) {
            sysValue = 0;
        } else if (sys <= 129) {
            //SP范围：120-129
            sysValue = isMale ? (isTreat ? 1 : 0) : (isTreat ? 3 : 1);
        } else if (sys <= 139) {
            //SP范围：130-139
            sysValue = isMale ? (isTreat ? 2 : 1) : (isTreat ? 4 : 2);
        } else if (sys <= 159) {
            //SP范围：140-159
            sysValue = isMale ? (isTreat ? 2 : 1) : (isTreat ? 5 : 3);
        } else if (sys >= 160) {
            //SP范围：>=160
            sysValue = isMale ? (isTreat ? 3 : 2) : (isTreat ? 6 : 4);
        } else {
            sysValue = ILLEGAL_FRAMINGHAM_VALUE;
        }

        // Example: a treated woman at 150 passes the first three tests, stops at the 140–159 band
        // and returns 5; a man with the same reading returns 2.
        return sysValue;
    }

    /**
     * 高密度计分
     *
     * @param hdl 人体测量的hdl
     * @return 人体测量的hdl计分
     */
    public static int getHdlValue(int hdl) {
        // Bands are tested from the top: 60 and up subtracts a point, 50–59 scores 0, 40–49 scores
        // 1 and below 40 scores 2. getResult replaces a negative HDL with 50, which scores 0.
        int hdlValue;
        // 范围 hdl>=60
        if (hdl >= 60) {
            hdlValue = -1;
        } else if (hdl > 49 && hdl <= 59) {
            //hdl范围 50<=hdl<=59
            hdlValue = 0;
        } else if (hdl >= 40 && hdl <= 49) {
            //hdl范围 40<=hdl<=49
            hdlValue = 1;
        } else if (hdl < 40) {
            //hdl范围 <40
            hdlValue = 2;
        } else {
            hdlValue = ILLEGAL_FRAMINGHAM_VALUE;
        }
        return hdlValue;
    }

    /**
     * 抽烟问题计分
     *
     * @param isSmoke 是否抽烟：true——则抽烟
     * @param age     年龄
     * @param isMale  是否是男性
     * @return 抽烟导致的计分
     */
    public static int getSmokeValue(boolean isMale, int age, boolean isSmoke) {
        // A non-smoker returns 0 before any age check, so a non-smoker never gets the sentinel at
        // any age. A smoker aged 45 scores 5 if male and 7 if female.
        int isSmokeValue;
        if (!isSmoke) {
            //如果不抽烟-则不需要进一步计分
            isSmokeValue = 0;
            return isSmokeValue;
        } else {
            //如果抽烟，需要判断年龄阶段
            if (age >= 20 && age <= 39) {
                //抽烟计分范围,20-39岁
                isSmokeValue = isMale ? 8 : 9;
            } else if (age > 39 && age <= 49) {
                //抽烟计分范围,40-49岁
                isSmokeValue = isMale ? 5 : 7;

            } else if (age > 49 && age <= 59) {
                //抽烟计分范围,50-59岁
                isSmokeValue = isMale ? 3 : 4;
            } else if (age > 59 && age <= 69) {
                //抽烟计分范围,60-69岁
                isSmokeValue = isMale ? 1 : 2;
            } else if (age > 69 && age <= 79) {
                //抽烟计分范围,70-79岁
                isSmokeValue = 1;
            } else {
                isSmokeValue = ILLEGAL_FRAMINGHAM_VALUE;
            }
            return isSmokeValue;
        }
    }

    /**
     * 获取年龄的计分结果
     *
     * @param isMale 是否是男性
     * @param age    年龄
     * @return 年龄计分结果
     */
    public static int getAgeValue(boolean isMale, int age) {
        // Points rise with age, starting from negative values in the youngest band. Bands are
        // tested in rising order, so age 69 is taken by the 65–69 branch before the 70–74 test.
        // Example: a 72-year-old woman scores 14.
        int ageValue;
        if (age >= 20 && age <= 34) {
            //年龄范围：20-34岁
            ageValue = isMale ? -9 : -7;
        } else if (age > 34 && age <= 39) {
            //年龄范围：35-39岁
            ageValue = isMale ? -4 : -3;
        } else if (age > 39 && age <= 44) {
            //年龄范围：40-44岁
            ageValue = 0;
        } else if (age > 44 && age <= 49) {
            //年龄范围：45-49岁
            ageValue = 3;
        } else if (age > 49 && age <= 54) {
            //年龄范围：50-54岁
            ageValue = 6;
        } else if (age > 54 && age <= 59) {
            //年龄范围：55-59岁
            ageValue = 8;
        } else if (age > 59 && age <= 64) {
            //年龄范围：60-64岁
            ageValue = 10;
        } else if (age > 64 && age <= 69) {
            //年龄范围：65-69岁
            ageValue = isMale ? 11 : 12;
        } else if (age >= 69 && age <= 74) {
            //年龄范围：70-74岁
            ageValue = isMale ? 12 : 14;
        } else if (age > 74 && age <= 79) {
            //年龄范围：75-79岁
            ageValue = isMale ? 13 : 16;
        } else {
            ageValue = ILLEGAL_FRAMINGHAM_VALUE;
        }
        return ageValue;

    }

    /**
     * 总胆固醇的计分规则
     *
     * @param isMale           是否是男性
     * @param age              年龄
     * @param totalCholesterol 总胆固醇值
     * @return 胆固醇的计分规则
     */
    public static int getTotalCholesterolValue(boolean isMale, int age, int totalCholesterol) {
        // A value under 160 returns 0 before the age bands, so it scores 0 even for an age outside
        // 20–79. From 160 up, the points depend on both the age band and the cholesterol band.
        int totalCholesterolValue;

        //总胆固醇低于160,计分为0
        if (totalCholesterol < 160) {
            totalCholesterolValue = 0;
            return totalCholesterolValue;
        }

        // Every age band uses the same cholesterol bands (160–198, 199–238, 239–278 and 279 up),
        // with smaller points in older bands. Example: 250 at age 45 scores 6 for a man and 8 for
        // a woman.
        if (age >= 20 && age <= 39) {
            //不同年龄，总胆固醇的指标不一样

            //总胆固醇计分范围20-39岁
            if (totalCholesterol < 199) {
                //总胆固醇计分范围：<199mg/dl
                totalCholesterolValue = 4;
            } else if (totalCholesterol < 239) {
                //总胆固醇计分范围：199~238mg/dl
                totalCholesterolValue = isMale ? 7 : 8;
            } else if (totalCholesterol < 279) {
                //总胆固醇计分范围：239-278mg/dl
                totalCholesterolValue = isMale ? 9 : 11;
            } else {
                //总胆固醇计分范围：>=279mg/dl
                totalCholesterolValue = isMale ? 11 : 13;
            }

        } else if (age > 39 && age <= 49) {
            //总胆固醇计分范围40-49岁
            if (totalCholesterol < 199) {
                //总胆固醇计分范围：<199mg/dl
                totalCholesterolValue = 3;

            } else if (totalCholesterol < 239) {
                //总胆固醇计分范围：199~238mg/dl
                totalCholesterolValue = isMale ? 5 : 6;
            } else if (totalCholesterol < 279) {
                //总胆固醇计分范围：239-278mg/dl
                totalCholesterolValue = isMale ? 6 : 8;
            } else {
                //总胆固醇计分范围：>=279mg/dl
                totalCholesterolValue = isMale ? 8 : 10;
            }
        } else if (age > 49 && age <= 59) {
            //总胆固醇计分范围50-59岁
            if (totalCholesterol < 199) {
                //总胆固醇计分范围：<199mg/dl
                totalCholesterolValue = 2;

            } else if (totalCholesterol < 239) {
                //总胆固醇计分范围：199~238mg/dl
                totalCholesterolValue = isMale ? 3 : 4;
            } else if (totalCholesterol < 279) {
                //总胆固醇计分范围：239-278mg/dl
                totalCholesterolValue = isMale ? 4 : 5;
            } else {
                //总胆固醇计分范围：>=279mg/dl
                totalCholesterolValue = isMale ? 5 : 7;
            }
        } else if (age > 59 && age <= 69) {
            //总胆固醇计分范围 60-69岁
            if (totalCholesterol < 199) {
                //总胆固醇计分范围：<199mg/dl
                totalCholesterolValue = 1;

            } else if (totalCholesterol < 239) {
                //总胆固醇计分范围：199~238mg/dl
                totalCholesterolValue = isMale ? 1 : 2;
            } else if (totalCholesterol < 279) {
                //总胆固醇计分范围：239-278mg/dl
                totalCholesterolValue = isMale ? 2 : 3;
            } else {
                //总胆固醇计分范围：>=279mg/dl
                totalCholesterolValue = isMale ? 3 : 4;
            }
        } else if (age > 69 && age <= 79) {
            //总胆固醇计分范围,70-79岁
            if (totalCholesterol < 199) {
                //总胆固醇计分范围：<199mg/dl
                totalCholesterolValue = isMale ? 0 : 1;

            } else if (totalCholesterol < 239) {
                //总胆固醇计分范围：199~238mg/dl
                totalCholesterolValue = isMale ? 0 : 1;
            } else if (totalCholesterol < 279) {
                //总胆固醇计分范围：239-278mg/dl
                totalCholesterolValue = isMale ? 1 : 2;
            } else {
                //总胆固醇计分范围：>=279mg/dl
                totalCholesterolValue = isMale ? 1 : 2;
            }
        } else {
            // Reached only for a cholesterol of 160 or more together with an age outside 20–79.
            totalCholesterolValue = ILLEGAL_FRAMINGHAM_VALUE;
        }
        return totalCholesterolValue;
    }
}
