/*
 * Keeps one instance per cache directory in a static map, so every get(Context) call for the same
 * app returns the same object. getAsBinary reads a key's whole file and checks an optional expiry
 * header. If the data is past due, it deletes the file and returns null; otherwise it returns the
 * bytes with the header removed. isDue and clearDateInfo both rely on dateInfoEnd to check the
 * header's shape, so data without a well-formed header never expires and is returned unchanged.
 */
package com.draralor.database;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件缓存：每个key一个文件，存放在应用缓存目录的 "ACache" 下，文件名为 key 的 hashCode。
 * 带有效期的数据以 "保存时间(13位毫秒)-有效秒数 " 开头，过期后读取时删除并返回 null。
 */
public class CSACache {
    private static final String DIR_NAME = "ACache";
    private static final char SEPARATOR = ' ';
    /**
     * Keyed by the directory's absolute path. It is read and written only inside the synchronized
     * get(File).
     */
    private static final Map<String, CSACache> mInstanceMap = new HashMap<>();

    private final File cacheDir;

    public static CSACache get(Context ctx) {
        return get(new File(ctx.getCacheDir(), DIR_NAME));
    }

    /**
     * synchronized makes the lookup and the insert one step, so two threads cannot create two
     * instances for the same directory.
     */
    private static synchronized CSACache get(File cacheDir) {
        String key = cacheDir.getAbsolutePath();
        CSACache cache = mInstanceMap.get(key);
        if (cache == null) {
            cache = new CSACache(cacheDir);
            mInstanceMap.put(key, cache);
        }
        return cache;
    }

    private CSACache(File cacheDir) {
        // Throws when the directory is absent and cannot be created. An existing directory is used
        // as it is.
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            throw new RuntimeException("can't make dirs in " + cacheDir.getAbsolutePath());
        }
        this.cacheDir = cacheDir;
    }

    /**
     * 读取 byte 数据；不存在或已过期返回 null
     */
    public byte[] getAsBinary(String key) {
        // A null key throws a NullPointerException here.
        File file = new File(cacheDir, String.valueOf(key.hashCode()));
        if (!file.exists()) {
            return null;
        }
        RandomAccessFile raFile = null;
        boolean removeFile = false;
        try {
            raFile = new RandomAccessFile(file, "r");
            // The whole file is read into memory, and its length is cast to int.
            byte[] data = new byte[(int) raFile.length()];
            raFile.readFully(data);
            if (isDue(data)) {
                // The file is deleted in finally, after raFile has been closed.
                removeFile = true;
                return null;
            }
            return clearDateInfo(data);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (raFile != null) {
                try {
                    raFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (removeFile) {
                file.delete();
            }
        }
    }

    // 有效期信息: 13位保存时间 + '-' + 有效秒数 + ' '
    private static int dateInfoEnd(byte[] data) {
        // Needs at least 16 bytes: 13 digits, '-', at least one digit and the space. For example,
        // 13 digits, then "-60 ", then the payload gives end 16.
        if (data == null || data.length <= 15 || data[13] != '-') {
            return -1;
        }
        for (int i = 0; i < 13; i++) {
            if (data[i] < '0' || data[i] > '9') {
                return -1;
            }
        }
        for (int i = 14; i < data.length; i++) {
            if (data[i] == SEPARATOR) {
                // A space right after '-', with no seconds digits, means there is no header.
                return i > 14 ? i : -1;
            }
            if (data[i] < '0' || data[i] > '9') {
                return -1;
            }
        }
        // Running off the end without finding a space also means there is no header.
        return -1;
    }

    private static boolean isDue(byte[] data) {
        int end = dateInfoEnd(data);
        if (end < 0) {
            return false;
        }
        long saveTime = Long.parseLong(new String(data, 0, 13));
        long seconds = Long.parseLong(new String(data, 14, end - 14));
        // The data is due once now is later than saveTime plus seconds in milliseconds; a value of
        // 60 expires 60000 ms after saveTime.
        return System.currentTimeMillis() > saveTime + seconds * 1000;
    }

    private static byte[] clearDateInfo(byte[] data) {
        int end = dateInfoEnd(data);
        if (end < 0) {
            return data;
        }
        // Drops everything up to and including the separator space. With end 16, the payload
        // starts at index 17 and is data.length - 17 bytes long.
        byte[] result = new byte[data.length - end - 1];
        System.arraycopy(data, end + 1, result, 0, result.length);
        return result;
    }
}
