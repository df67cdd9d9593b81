/*
 * Checks an identity number of 17 digits plus one digit or X and rebuilds its last character from
 * the first 17 digits, giving back a canonical number or an empty string.
 */
package app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 居民身份证号码（18 位）校验
 */
public class SsnCodec {

    /**
     * WEIGHTS[i] multiplies digit i; the weighted sum modulo 11 indexes CHECK_CODES.
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * 按前 17 位算出校验位，返回规范的 18 位号码（校验位 X 大写）。
     * 格式不对（不是 17 位数字加一位数字或 X、出生日期无效）时返回 ""。
     * 输入的校验位正确时，返回值与输入忽略大小写相同。
     */
    public static String validate(String ssn) {
        if (ssn == null) {
            return "";
        }
        String s = ssn.trim();
        if (!s.matches("^\\d{17}[\\dXx]$")) {
            return "";
        }
        String birth = s.substring(6, 14);
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Strict parsing rejects impossible dates such as month 13 instead of rolling them over.
        format.setLenient(false);
        try {
            format.parse(birth);
        } catch (ParseException e) {
            return "";
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (s.charAt(i) - '0') * WEIGHTS[i];
        }
        // The given last character is never compared but replaced, so a wrong one is corrected
        // rather than rejected.
        return s.substring(0, 17) + CHECK_CODES[sum % 11];
    }

    /**
     * 同 validate：规范化后的号码，无效时为 ""
     */
    public static String normalize(String ssn) {
        return validate(ssn);
    }
}
