/*
 * Builds the user-facing text for a firmware-upgrade failure from the error type and code that the
 * DFU adapter reports. The class holds no state, and its private constructor leaves only the
 * static parseError.
 */
package com.draralor.utils;

import android.content.Context;

import com.draralor.R;
import com.realsil.sdk.dfu.utils.DfuAdapter;

/**
 * Helper around the Realtek DFU adapter: turns the (type, code) pair of
 * {@link DfuAdapter.DfuHelperCallback#onError(int, int)} into a message for the user.
 */
public class DfuHelperImpl {

    private DfuHelperImpl() {
    }

    /**
     * Readable text for a DFU error: the app's "upgrade failed" message, the reason when the code is
     * known, and the raw type/code so a report can be traced.
     */
    public static String parseError(Context context, int type, int code) {
        // Without a Context the string resource cannot be read, so a built-in Chinese fallback is
        // used instead.
        String base = context != null ? context.getString(R.string.rtk_dfu_toast_error_message) : "升级失败，请重试";
        String reason = null;
        // Only OTA-type errors with the two listed codes get a reason. Every other type and code
        // pair gets the base text plus the numbers.
        if (type == DfuAdapter.ERROR_TYPE_OTA) {
            switch (code) {
                case DfuAdapter.ERROR_CODE_FILE_NOT_FOUND:
                    reason = "升级文件不存在或无法读取";
                    break;
                case DfuAdapter.ERROR_CODE_INVALID_PARAM:
                    reason = "升级参数错误";
                    break;
                default:
                    break;
            }
        }
        StringBuilder sb = new StringBuilder(base);
        if (reason != null) {
            sb.append(" (").append(reason).append(')');
        }
        // The code is printed in upper-case hex, so type 1 with code 255 ends in " [1, 0xFF]". A
        // negative code prints as eight hex digits, for example -1 as FFFFFFFF.
        sb.append(" [").append(type).append(", 0x").append(Integer.toHexString(code).toUpperCase()).append(']');
        return sb.toString();
    }
}
