/*
 * Reads a boolean from a preferences file chosen by name and records the value in a class-wide
 * map, with every call locked on the class.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.BaseApplication;

import java.util.HashMap;
import java.util.Map;

public class NamedPrefs {

    /**
     * Filled from the context on first use, then reused for every file name.
     */
    private static String packageName;
    private static Context getContext() {
        return BaseApplication.getInstance();
    }
    private static SharedPreferences getPrefs(String name) {
        Context context = getContext();
        
        if (TextUtils.isEmpty(packageName)) {
        	packageName = context.getPackageName();
        }
        
        // The file name is the package name with prefsName appended directly, with no separator
        // between them.
        return context.getSharedPreferences(packageName + name, Context.MODE_PRIVATE);
    }
    
    private static Map<String, Object> cache = new HashMap<String, Object>();

    public synchronized static boolean getBooleanInNamedPrefs(String name, boolean defaultValue, String prefsName) {
        // the cached value is read but not used; the stored preference is always returned
        boolean flag;
        try {
            Object obj = cache.get(name);
            flag = ((Boolean)obj).booleanValue();
        } catch (Exception e) {
        }

        flag = getPrefs(prefsName).getBoolean(name, defaultValue);
        // The map is keyed by the preference name alone, so the same name read from two files
        // shares one entry.
        cache.put(name, flag);
        return flag;
    }

}
