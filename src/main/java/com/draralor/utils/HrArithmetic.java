/*
 * Sorts an integer heart rate into seven levels and treats every level but normal as abnormal.
 */
package com.draralor.utils;

public class HrArithmetic {
    //无效
    public static final int HR_INVALID = 0;

    //正常
    public static final int HR_NORMAL = 3;

    //过慢
    public static final int HR_SLOW_ABNORMAL = 1;
    //稍慢
    public static final int HR_LOW = 2;

    //过快
    public static final int HR_FAST_ABNORMAL = 6;
    //稍快
    public static final int HR_FAST_QUICK = 5;
    //偏快
    public static final int HR_SLOW_QUICK = 4;


    /**
     * Level codes rise with the rate: 0 or less is invalid, up to 50 gives 1, 51-59 gives 2, 60-99
     * is normal, 100-120 gives 4, 121-150 gives 5 and above 150 gives 6.
     */
    public static int getHrLevel(int hr){
        int level;
        if(hr <=0){
            level = HR_INVALID;
        }else if(hr <=50){
            level = HR_SLOW_ABNORMAL;
        }else if(hr < 60){
            level = HR_LOW;
        }else if(hr < 100){
            level = HR_NORMAL;
        }else if(hr <=  120){
            level = HR_SLOW_QUICK;

        }else if(hr <=150){
            level = HR_FAST_QUICK;
        }else{
            level = HR_FAST_ABNORMAL;
        }
        return level;
    }

    /**
     * Invalid readings of 0 or below also count as abnormal.
     */
    public static boolean isAbnormal(int hr) {
        return getHrLevel(hr) != HR_NORMAL;
    }
}
