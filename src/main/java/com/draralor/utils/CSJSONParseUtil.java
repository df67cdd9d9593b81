/*
 * Wraps fastjson to parse text into maps, lists, JSON trees and typed objects, to read single
 * typed values from a JSONObject with fallbacks, and to serialize objects, optionally dropping
 * named properties. Most readers catch the failure, print its stack trace and return a default,
 * null or an empty container. fromJson, fromJsonArray, fromJsonMap and parseStringToJsonObject let
 * exceptions reach the caller. createOject fills a new instance by reflection, finding each field
 * up the class chain with getDeclaredField and opening it with makeAccessible.
 */
package com.draralor.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.serializer.PropertyFilter;
import com.alibaba.fastjson.util.TypeUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CSJSONParseUtil {
    public static HashMap<String, String> convertJSONToHashMap(String resultString) {
        HashMap<String, String> map = null;
        try {
            // The anonymous TypeReference keeps the generic type, so each value is converted to a
            // String; malformed text gives null.
            map = JSON.parseObject(resultString,
                    new TypeReference<HashMap<String, String>>() {
                    });
            return map;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 构建实体对象
     */
    public static <T> T createOject(Class<T> cls, JSONObject jsons) {
        T object = null;
        try {
            // newInstance needs a no-argument constructor it can call; if that fails, the stack
            // trace is printed and null is returned.
            object = cls.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
            object = null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            object = null;
        }
        if (object == null) {
            return null;
        }

        Iterator<String> it = jsons.keySet().iterator();
        String key = null;
        while (it.hasNext()) {
            // Each key gets its own try, so a value that cannot be set is logged and skipped while
            // the other keys still fill. Keys with no matching field are ignored, so the returned
            // object may be only partly filled.
            try {
                key = it.next();
                Object value = jsons.get(key);
                Field field = getDeclaredField(cls, key);
                if (field != null) {
                    makeAccessible(field);
                    // fastjson gives decimals as BigDecimal and whole numbers as Integer or Long;
                    // each value is converted to the field's type before it is set.
                    field.set(object, TypeUtils.cast(value, field.getGenericType(), ParserConfig.getGlobalInstance()));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return object;
    }

    /**
     * json字符串转实体对象
     */
    public static <T> T fromJson(String jsonString, Class<T> cls) {
        // Unlike the catching readers, this lets parse failures reach the caller.
        return JSON.parseObject(jsonString, cls);
    }

    /**
     * json字符串转数组
     */
    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> fromJsonArray(String jsonString, Class<T> cls)
            throws Exception {
        return (ArrayList<T>) JSON.parseArray(jsonString, cls);
    }

    /**
     * json字符串转Map
     */
    @SuppressWarnings("unchecked")
    public static <T> Map<String, T> fromJsonMap(String jsonString, Class<T> cls)
            throws Exception {
        JSONObject obj = JSON.parseObject(jsonString);
        Map<String, T> m = new HashMap<String, T>();
        for (String k : obj.keySet()) {
            // Each value is converted on its own to cls with getObject.
            m.put(k, obj.getObject(k, cls));
        }
        for (Map.Entry<String, T> entry : m.entrySet()) {
            @SuppressWarnings("unused")
            String key = entry.getKey();
            @SuppressWarnings("unused")
            T value = entry.getValue();
        }
        return m;
    }

    public static boolean getBoolean(JSONObject jsons, String key, boolean value) {
        try {
            if (jsons.containsKey(key)) {
                // A value that fails to convert throws inside the try and also yields the default.
                return jsons.getBoolean(key);
            }
            return value;
        } catch (Exception e) {
            e.printStackTrace();
            return value;
        }
    }

    public static boolean getBoolean(JSONObject jsons, String key) {
        return getBoolean(jsons, key, false);
    }

    private static Field getDeclaredField(Class clazz, String fieldName) {
        Class superClass = clazz;
        // Walks from the class up through its superclasses, stopping before Object, and returns
        // the first match. A subclass field therefore hides a superclass field of the same name,
        // and null means no class in the chain declares it.
        while (superClass != Object.class) {
            try {
                return superClass.getDeclaredField(fieldName);
            } catch (NoSuchFieldException e) {
                superClass = superClass.getSuperclass();
            }
        }
        return null;
    }

    public static double getDouble(JSONObject jsons, String key, double value) {
        try {
            // Reads the value as text and parses it, so both a JSON number and a numeric string
            // work; a missing key turns the default into text and parses it back. value changes
            // only after a successful parse, so text such as "abc" returns the caller's default
            // from the catch.
            value = Double.parseDouble(jsons.containsKey(key) ? jsons.getString(key)
                    : String.valueOf(value));
            return value;
        } catch (Exception e) {
            e.printStackTrace();
            return value;
        }
    }

    public static double getDouble(JSONObject jsons, String key) {
        return getDouble(jsons, key, 0);
    }

    public static float getFloat(JSONObject jsons, String key, float value) {
        try {
            value = Float.parseFloat(jsons.containsKey(key) ? jsons.getString(key)
                    : String.valueOf(value));
            return value;
        } catch (Exception e) {
            e.printStackTrace();
            return value;
        }
    }

    public static float getFloat(JSONObject jsons, String key) {
        return getFloat(jsons, key, 0f);
    }

    public static int getInt(JSONObject jsons, String key, int value) {
        try {
            value = Integer
                    .parseInt(jsons.containsKey(key) ? jsons.getString(key) : String
                            .valueOf(value));
            return value;
        } catch (Exception e) {
            e.printStackTrace();
            return value;
        }
    }

    public static int getInt(JSONObject jsons, String key) {
        return getInt(jsons, key, 0);
    }

    public static long getLong(JSONObject jsons, String key, int value) {
        // The int default is widened first so the catch can return it.
        long result = value;
        try {
            result = Long
                    .parseLong(jsons.containsKey(key) ? jsons.getString(key) : String
                            .valueOf(value));
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }
    }

    public static long getLong(JSONObject jsons, String key) {
        return getLong(jsons, key, 0);
    }

    public static JSONArray getJSONArray(JSONObject jsons, String key) {
        try {
            // A missing key or a JSONException gives a new empty array instead of null, so callers
            // can iterate the result directly.
            if (jsons.containsKey(key)) {
                return jsons.getJSONArray(key);
            }
            return new JSONArray();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONArray();
    }

    public static JSONObject getJSONObject(JSONObject jsons, String key) {
        try {
            if (jsons.containsKey(key)) {
                return jsons.getJSONObject(key);
            }
            return new JSONObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * 从数据集中获取jsonArray数据
     */
    public static JSONArray getResultJSONArray(String key, String data) {
        try {
            // Returns null when the text fails to parse.
            JSONObject jobj = JSON.parseObject(data);
            return jobj.getJSONArray(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 从数据集中获取jsonObject数据
     */
    public static JSONObject getResultJSONObject(String data) {
        try {
            return JSON.parseObject(data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getString(JSONObject json, String key) {
        try {
            // A missing key gives null while a JSONException gives "", so callers can receive two
            // different empty results.
            if (json.containsKey(key)) {
                return json.getString(key);
            }
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    private static void makeAccessible(Field field) {
        // setAccessible is called only when the field or its declaring class is not public;
        // otherwise Field.set works without it.
        if (!Modifier.isPublic(field.getModifiers())
                || !Modifier.isPublic(field.getDeclaringClass().getModifiers())) {
            field.setAccessible(true);
        }
    }

    public static JSONArray parseStringToJSONArray(String data) {
        try {
            JSONArray array = JSON.parseArray(data);
            return array;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static JSONObject parseStringToJsonObject(String data) {
        // There is no catch here, so a parse failure reaches the caller, unlike in
        // parseStringToJSONArray.
        return JSON.parseObject(data);
    }

    public static String toDatabaseJson(Object obj) {
        return JSON.toJSONString(obj, new PropertyFilter() {
                    @Override
                    public boolean apply(Object source, String name, Object value) {
                        // Returning false from the filter drops the property, so properties with
                        // these names never appear in the output.
                        if (name.equals("contentValues") || name.equals("tableKey")
                                || name.equals("tableKeyValue")
                                || name.equals("contentValues")
                                || name.equals("tableName")
                                || name.equals("tableCreateSql")) {
                            return false;
                        }
                        return true;
                    }
                }

        );
    }

    public static String toJson(Object obj) {
        return JSON.toJSONString(obj);
    }

    public static String toJsonRemoveStringArray(Object obj,
                                                 final ArrayList<String> removeNames) {
        return JSON.toJSONString(obj, new PropertyFilter() {
                    @Override
                    public boolean apply(Object source, String name, Object value) {

                        // A property whose name appears in removeNames is left out of the output.
                        if (removeNames.contains(name)) {
                            return false;
                        }
                        return true;
                    }
                }
        );
    }
}
