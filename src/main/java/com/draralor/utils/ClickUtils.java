/*
 * Detects rapid repeated clicks from the times of the last N calls, kept in a shared array.
 */
package com.draralor.utils;

public class ClickUtils {

    public static long[] mHits  = null;

    /**
     * 连续点击
     * @param times 点击次数
     * @param delay 指定次数点击之间的间隔，需小于该值，毫秒
     * @return 1 表示在间隔内达到点击次数，否则为 0
     */
    public static int continuousClick(int times, long delay){

        if(mHits != null && mHits.length != times){
            mHits = new long[times];
        } else if(mHits == null){
            mHits = new long[times];
        }

        // Shifts out the oldest time. With times 3 and delay 500, calls at 0, 200 and 400 ms leave
        // mHits[0]=0, which is within 500 ms, so the method returns 1 and resets.
        System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
        mHits[mHits.length - 1] = System.currentTimeMillis();
        if(mHits[0] >= (System.currentTimeMillis() - delay)) {
            mHits = null;
            return 1;
        }
        return 0;
    }

}
