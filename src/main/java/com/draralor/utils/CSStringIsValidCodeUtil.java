/*
 * Flags text that is probably garbled, such as a badly decoded device name, by scanning each
 * character once. A replacement or control character decides the result at once; otherwise the
 * share of unusual visible characters decides it.
 */
package com.draralor.utils;

/**
 * 判断字符串是否乱码（如蓝牙广播里解析坏了的设备名）
 */
public class CSStringIsValidCodeUtil {

    /**
     * 含替换字符 U+FFFD、控制字符，或者可见字符里非中英文数字及常见标点的占比超过 40% 时判为乱码。
     */
    public static boolean isMessyCode(String str) {
        // A null string counts as readable, so callers get false rather than an exception.
        if (str == null) {
            return false;
        }
        int total = 0;
        int bad = 0;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c == '\uFFFD' || (Character.isISOControl(c) && !Character.isWhitespace(c))) {
                return true;
            }
            // Spaces, tabs and newlines count neither way, so padding cannot dilute or inflate the
            // ratio.
            if (Character.isWhitespace(c)) {
                continue;
            }
            total++;
            if (!isNormalChar(c)) {
                bad++;
            }
        }
        // This is the integer form of bad / total > 0.4. With 4 bad characters out of 10, 40 > 40
        // is false and the text is readable; with 5 out of 10 it is garbled. An empty or
        // all-whitespace string has total 0 and is never garbled.
        return total > 0 && bad * 10 > total * 4;
    }

    private static boolean isNormalChar(char c) {
        // Printable ASCII, meaning letters, digits, space and punctuation, is always normal.
        if (c >= 0x20 && c < 0x7F) {
            return true;
        }
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || block == Character.UnicodeBlock.GENERAL_PUNCTUATION;
    }
}
