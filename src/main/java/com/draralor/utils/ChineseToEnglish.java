/*
 * Derives lowercase pinyin initials from Chinese text using the platform ICU transliterator, which
 * turns each CJK ideograph into Latin letters. The transliterator is built lazily once and shared
 * by all callers. getInstance only hands out a singleton object; all the work is done in static
 * methods.
 */
package com.draralor.utils;

import android.icu.text.Transliterator;
import android.text.TextUtils;

/**
 * 汉字转拼音（用系统 ICU 的 Han-Latin 转写）
 */
public class ChineseToEnglish {

    private static volatile ChineseToEnglish instance;
    private static Transliterator transliterator;

    public static ChineseToEnglish getInstance() {
        if (instance == null) {
            synchronized (ChineseToEnglish.class) {
                if (instance == null) {
                    instance = new ChineseToEnglish();
                }
            }
        }
        return instance;
    }

    private static synchronized Transliterator transliterator() {
        if (transliterator == null) {
            // The chain romanises Han, strips tone marks down to plain ASCII, then lowercases, so
            // the result starts with an a–z letter.
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
        }
        return transliterator;
    }

    /**
     * 是否含有汉字
     */
    public static boolean isContainsChinese(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (isChinese(str.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the basic CJK Unified Ideographs block counts; extension blocks and CJK punctuation do
     * not.
     */
    private static boolean isChinese(char c) {
        return Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS;
    }

    /**
     * 每个汉字取拼音首字母（小写），其它字母数字原样保留（转小写），其余字符略去。
     * 例如 "阿司匹林" 得 "aspl"。
     */
    public static String getFirstSpell(String chinese) {
        if (TextUtils.isEmpty(chinese)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chinese.length(); i++) {
            char c = chinese.charAt(i);
            if (isChinese(c)) {
                // Each character is transliterated on its own, so a character with several
                // readings gets one reading, not one chosen from context. For example, "维C片2"
                // gives "wcp2".
                String pinyin = transliterator().transliterate(String.valueOf(c)).trim();
                if (!pinyin.isEmpty() && Character.isLetter(pinyin.charAt(0))) {
                    sb.append(pinyin.charAt(0));
                }
            } else if (Character.isLetterOrDigit(c) && c < 0x80) {
                sb.append(Character.toLowerCase(c));
            }
        }
        return sb.toString();
    }
}
