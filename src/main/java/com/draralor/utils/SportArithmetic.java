/*
 * Looks up the localized display name for a numeric sport type code. Each code from 1 to 35 has
 * its own string resource carrying the same number, and every other code shares the name stored
 * under sport_type_0.
 */
package com.draralor.utils;

import android.content.Context;

import com.draralor.R;

public class SportArithmetic {

    /**
     * mContext must be able to resolve the app's string resources. The result comes straight from
     * getString with no formatting, and the method keeps no state of its own, so it can be called
     * from any place that has a Context.
     */
    public static String getSportTypeStr(Context mContext, int type) {
        switch (type) {
            // Case N returns R.string.sport_type_N; a new sport type needs both a string resource
            // and a matching case here, or its code falls through to the default name.
            case 1:
                return mContext.getString(R.string.sport_type_1);
            case 2:
                return mContext.getString(R.string.sport_type_2);
            case 3:
                return mContext.getString(R.string.sport_type_3);
            case 4:
                return mContext.getString(R.string.sport_type_4);
            case 5:
                return mContext.getString(R.string.sport_type_5);
            case 6:
                return mContext.getString(R.string.sport_type_6);
            case 7:
                return mContext.getString(R.string.sport_type_7);
            case 8:
                return mContext.getString(R.string.sport_type_8);
            case 9:
                return mContext.getString(R.string.sport_type_9);
            case 10:
                return mContext.getString(R.string.sport_type_10);
            case 11:
                return mContext.getString(R.string.sport_type_11);
            case 12:
                return mContext.getString(R.string.sport_type_12);
            case 13:
                return mContext.getString(R.string.sport_type_13);
            case 14:
                return mContext.getString(R.string.sport_type_14);
            case 15:
                return mContext.getString(R.string.sport_type_15);
            case 16:
                return mContext.getString(R.string.sport_type_16);
            case 17:
                return mContext.getString(R.string.sport_type_17);
            case 18:
                return mContext.getString(R.string.sport_type_18);
            case 19:
                return mContext.getString(R.string.sport_type_19);
            case 20:
                return mContext.getString(R.string.sport_type_20);
            case 21:
                return mContext.getString(R.string.sport_type_21);
            case 22:
                return mContext.getString(R.string.sport_type_22);
            case 23:
                return mContext.getString(R.string.sport_type_23);
            case 24:
                return mContext.getString(R.string.sport_type_24);
            case 25:
                return mContext.getString(R.string.sport_type_25);
            case 26:
                return mContext.getString(R.string.sport_type_26);
            case 27:
                return mContext.getString(R.string.sport_type_27);
            case 28:
                return mContext.getString(R.string.sport_type_28);
            case 29:
                return mContext.getString(R.string.sport_type_29);
            case 30:
                return mContext.getString(R.string.sport_type_30);
            case 31:
                return mContext.getString(R.string.sport_type_31);
            case 32:
                return mContext.getString(R.string.sport_type_32);
            case 33:
                return mContext.getString(R.string.sport_type_33);
            case 34:
                return mContext.getString(R.string.sport_type_34);
            case 35:
                return mContext.getString(R.string.sport_type_35);
            default:
                // Zero, negative values and any code above 35 land here, so an unknown type still
                // gets a readable name instead of an exception.
                return mContext.getString(R.string.sport_type_0);
        }
    }

}
