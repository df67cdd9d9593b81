/*
 * Turns a drink index value into a localized title and a matching tip string, both picked from six
 * bands with the same limits.
 */
package com.draralor.utils;

import android.content.Context;

import com.draralor.R;

public class DrinkIndexMeasureUtil {

    /**
     * Bands include their upper limit: up to 10, 11-20, 21-30, 31-50, 51-80 and above 80, so 50
     * gives the normal title and 51 the good one; zero and negative values fall in the first band.
     */
    public static String getDrinkTitle(Context context, int value) {
        String text;
        if(value <= 10) {
            text = context.getString(R.string.drink_index_flight);
        }else if(value <= 20) {
            text = context.getString(R.string.drink_index_little);
        }else if(value <= 30) {
            text = context.getString(R.string.drink_index_normal_little);
        }else if(value <= 50) {
            text = context.getString(R.string.drink_index_normal);
        }else if(value <= 80) {
            text = context.getString(R.string.drink_index_good);
        }else{
            text = context.getString(R.string.drink_index_good_much);
        }
        return text;
    }

    /**
     * Same limits as getDrinkTitle, so a value's tip and title always come from the same band;
     * change both together.
     */
    public static String getDrinkTip(Context context, int value) {
        String text;
        if(value <= 10) {
            text = context.getString(R.string.drink_index_tip_flight);
        }else if(value <= 20) {
            text = context.getString(R.string.drink_index_tip_little);
        }else if(value <= 30) {
            text = context.getString(R.string.drink_index_tip_normal_little);
        }else if(value <= 50) {
            text = context.getString(R.string.drink_index_tip_normal);
        }else if(value <= 80) {
            text = context.getString(R.string.drink_index_tip_good);
        }else {
            text = context.getString(R.string.drink_index_tip_good_much);
        }
        return text;
    }
}
