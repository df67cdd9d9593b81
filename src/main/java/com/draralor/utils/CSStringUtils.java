/*
 * Static string helpers: one formats a temperature stored as hundredths, and two build random
 * identifiers, from a shared Random or from a UUID.
 */
package com.draralor.utils;

import java.util.Random;
import java.util.UUID;

public class CSStringUtils {
    /**
     * Shared by every getRandomString call, and public, so other code can replace it.
     */
    public static Random random = new Random();

    /**
     * 将温度值由整型转换为字符串形式的小数
     * @param temp  均扩大100倍的测量值
     */
    public static String formatTemp(int temp){
        String tempStr = temp + "";
        int h = temp / 100;
        int d = temp % 100;
        // Pads the fraction to two digits: 2305 gives h=23 and d=5, so the result is "23.05"
        // rather than "23.5".
        if(d < 10){
            tempStr = h + ".0" + d;
        }else{
            tempStr = h + "." + d;
        }
        return tempStr;
    }

    /**
     * 获取指定长度的随机字符串（小写字母和数字），长度超过36时返回空串
     */
    public static String getRandomString(int length){ //length表示生成字符串的长度
        if(length > 36){
            return "";
        }
        // There are 36 symbols and each is drawn on its own, so characters can repeat.
        String base = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }

    /**
     * 获取去掉横线的uuid
     */
    public static String getUuid(){
        String uuid = UUID.randomUUID().toString().replace("-", "");
        return uuid;
    }
}
