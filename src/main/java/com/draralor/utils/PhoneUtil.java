/*
 * Joins an area code and a local number into one string, and splits such a string back. 86 is the
 * default code and gets no prefix.
 */
package com.draralor.utils;

import android.text.TextUtils;
import android.util.Pair;

public class PhoneUtil {
    public static String combineInternationalPhone(int areaCode, String phone) {
        // A number containing cstcn is returned as it is, whatever the area code.
        if(!TextUtils.isEmpty(phone) && phone.contains("cstcn")) {
            return phone;
        }
        if(areaCode == 86) {
            return phone;
        }
        return String.valueOf(areaCode) + "-" + phone;
    }

    public static String combineInternationalPhoneNew(int areaCode, String phone) {
        if(!TextUtils.isEmpty(phone) && phone.contains("cstcn")) {
            return phone;
        }
        if(areaCode == 86) {
            return phone;
        }
        return "+"+String.valueOf(areaCode) + "-" + phone;
    }

    public static Pair<Integer, String> splitInternationalPhone(String phone) {
        if(TextUtils.isEmpty(phone) || !phone.contains("-")) {
            return Pair.create(86, phone);
        }
        // split takes a regex and drops trailing empty parts, so only the first two pieces are
        // used: "+44-123" gives (44, "123") since parseInt accepts the plus sign, an unparsable
        // code gives 0, and "-" splits to nothing and reaches the last return as (86, phone).
        String[] list = phone.split("-");
        if(list.length > 1) {
            int code = 0;
            try {
                code = Integer.parseInt(list[0]);
            } catch (Exception e) {

            }
            return Pair.create(code, list[1]);
        }if(list.length == 1) {
            return Pair.create(86, phone);
        }
        return Pair.create(86, phone);
    }


}
