/*
 * Ranks a systolic and diastolic pair with three different tables that share one set of status
 * codes. Only the first table feeds the display string and the abnormal flag.
 */
package com.draralor.utils;

import android.content.Context;

import com.draralor.R;

public class NibpArithmetic {
    //无效
    public static final int NIBP_INVALID = 0;

    //正常
    public static final int NIBP_NORMAL = 2;
    //理想
    public static final int NIBP_NORMAL_HIGH = 3;

    //过低
    public static final int NIBP_LOW = 1;

    //偏高
    public static final int NIBP_HIGH = 4;
    //轻度
    public static final int NIBP_HIGH_LEVEL_ONE = 5;
    //中度
    public static final int NIBP_HIGH_LEVEL_TWO = 6;
    //重度
    public static final int NIBP_HIGH_MAX = 7;

    /**
     * 获取血压状态值
     */
    public static int NibpRank(int sbp, int dbp) {


        // The first match wins: 140/85 fails the normal test because 140 is not below 130, and
        // fails the high test because neither limit is exceeded, so it ends at NIBP_NORMAL_HIGH.
        // Both values must be at most 10 to be invalid.
        if (sbp <= 10 && dbp <= 10) {
            return NIBP_INVALID;
        } else if (sbp <= 90 && dbp <= 60) {
            return NIBP_LOW;
        } else if (sbp < 130 && dbp <85) {
            return NIBP_NORMAL;
        } else if (sbp >140 || dbp > 90) {
            return NIBP_HIGH;
        }
        else {
            return NIBP_NORMAL_HIGH;
        }
    }


    public static int NibpMoovRank(int sbp,int dbp){


        // Never returns invalid or low, so 0/0 is normal. 130/85 passes none of the first three
        // tests and ends at level one, 150/95 is level two, and 180/100 is max because the
        // systolic value reaches 180.
        if (sbp < 120 && dbp< 80) {
            return NIBP_NORMAL;
        }else if(sbp <= 129 && dbp < 80){
            return NIBP_NORMAL_HIGH;
        }else if(sbp >= 140 || dbp >= 90){
            if(sbp < 180 && dbp < 120){
                return NIBP_HIGH_LEVEL_TWO;
            }
            return NIBP_HIGH_MAX;
        }else {
            return NIBP_HIGH_LEVEL_ONE;
        }

    }
    public static int NibpRankNew(int sbp,int dbp){
        // Either value alone can raise the rank: 135/88 is NORMAL_HIGH, 150/80 is level one and
        // 165/90 is level two.
        if (sbp < 130 && dbp< 85) {
            return NIBP_NORMAL;
        }else if(sbp < 140 && dbp < 90){
            return NIBP_NORMAL_HIGH;
        }else if(sbp < 160 && dbp < 100){
            return NIBP_HIGH_LEVEL_ONE;
        }else {
            return NIBP_HIGH_LEVEL_TWO;
        }
    }

    //封装处理string显示
    public static String getNibpState(Context context, int sbp, int dbp) {
        String result;
        int nibpState = NibpRank(sbp, dbp);


        // Only three states have their own string; NIBP_HIGH and every other code from NibpRank
        // use nibp_higher.
        if (nibpState == NIBP_LOW) {
            result = context.getString(R.string.nibp_low);
        } else if (nibpState == NIBP_NORMAL) {
            result = context.getString(R.string.nibp_normal);
        }else if (nibpState == NIBP_NORMAL_HIGH){
            result = context.getString(R.string.nibp_high);
        }else {
            result = context.getString(R.string.nibp_higher);
        }
        return result;
    }

    public static boolean isAbnormal(int sbp, int dbp) {
        int status = NibpRank(sbp,dbp);
        // Low, high and invalid readings all count as abnormal.
        return status != NIBP_NORMAL && status != NIBP_NORMAL_HIGH;
    }

}
