/*
 * Stores and reads typed values in one private preferences file named after the package, with a
 * class-wide map of recent values in front of it. Writers update the map first and then commit to
 * storage. Readers of int, long and String return a map hit if it is non-zero or non-empty;
 * otherwise they read storage and refill the map. Every method locks on the class, so map access
 * and write order stay consistent across threads.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.BaseApplication;

import java.util.HashMap;
import java.util.Map;

public class SharedPrefs {

    private static String packageName;
    private static Context getContext() {
        return BaseApplication.getInstance();
    }
    private static SharedPreferences getPrefs() {
        Context context = getContext();
        
        if (TextUtils.isEmpty(packageName)) {
        	packageName = context.getPackageName();
        }
        
        return context.getSharedPreferences(packageName, Context.MODE_PRIVATE);
    }
    
    /**
     * Each call opens a new editor, so every put commits its own single change.
     */
    private static SharedPreferences.Editor getEditor() {
        return getPrefs().edit();
    }
    private static Map<String, Object> cache = new HashMap<String, Object>();
    public synchronized static boolean getBoolean(String name, boolean defaultValue) {
        // the cached value is read but not used; the stored preference is always returned
        boolean flag;
        try {
            Object obj = cache.get(name);
            flag = ((Boolean)obj).booleanValue();
        } catch (Exception e) {
        }
        flag = getPrefs().getBoolean(name, defaultValue);
        cache.put(name, flag);
         
        return flag;
    }
    /**
     * A cached 0, a missing entry and a non-Integer entry all fall through to storage; a missing
     * or non-Integer entry does so because its cast throws and the exception is caught.
     */
    public synchronized static int getInt(String name, int defaultValue) {

        int i;
        try {
            Object obj = cache.get(name);
            i = ((Integer)obj).intValue();

            if (i != 0) {
                return i;
            }
        } catch (Exception e) {
        }
        i = getPrefs().getInt(name, defaultValue);
        // Zero results are not cached, so after putInt(name, 0) each getInt(name, 7) reads storage
        // again and returns the stored 0.
        if (i != 0) {
            cache.put(name, Integer.valueOf(i));
        }
        return i;
    }
 
    public synchronized static long getLong(String name, long defaultValue) {
        long l;
        try {
            Object obj = cache.get(name);

            l = ((Long)obj).longValue();
            if (l != 0) {
                return l;
            }
        } catch (Exception e) {
        }
        l = getPrefs().getLong(name, defaultValue);
        if (l != 0) {
            cache.put(name, Long.valueOf(l));
        }
        return l;
    }

    
    public synchronized static String getString(String name) {
    	
    	String s = (String)(cache.get(name));
        // A null or empty cached value falls through to storage; a key missing from storage yields
        // null.
        if (!TextUtils.isEmpty(s))
            return s;
        s = getPrefs().getString(name, null);
        if (!TextUtils.isEmpty(s))
            cache.put(name, s);
        return s;
    }

    
    public synchronized static void putBoolean(String name, boolean value) {
        cache.put(name, Boolean.valueOf(value));
    	// commit writes synchronously on the calling thread, and its success result is not
    	// checked.
    	getEditor().putBoolean(name, value).commit();
    }
    public synchronized static void putInt(String name, int value) {
        cache.put(name, Integer.valueOf(value));
        getEditor().putInt(name, value).commit();
    }
    public synchronized static void putLong(String name, long value) {
        cache.put(name, Long.valueOf(value));
        getEditor().putLong(name, value).commit();
    }
    
    public synchronized static void putString(String name, String value) {
        cache.put(name, value);
        getEditor().putString(name, value).commit();
    }
}
