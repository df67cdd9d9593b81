/*
 * Mostly static helpers for files on an Android device. They close and copy streams, delete files
 * and directory trees, create folders under the app's external cache dir, check free space and
 * format sizes. They also read fixed-size blocks at an offset with an optional CRC16 trailer, hash
 * files with MD5, write bitmaps, bytes and public keys, and read and write lines through
 * RandomAccessFile. Picker uris are turned into paths or cached copies. Several helpers read the
 * application context from DraraLorBase.getInstance(), so its appContext must be available before
 * they run. Most failures are printed and turned into null, false or an empty string instead of
 * being thrown.
 */
package com.draralor.utils.file;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.graphics.Bitmap;
import android.os.Environment;

import com.draralor.three.sdk.DraraLorBase;
import com.draralor.utils.CSLOG;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.KeyRep;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;

/**
 * CS文件工具类
 */
public class CSFileUtils {

    /**
     * Subfolder paths relative to the external cache dir, used with getExternalFileDir and
     * getExternalTmpFile.
     */
    private final static String EX_CACHE = "zf1/cache/";
    private final static String EX_DOWNLOAD = "zf1/download/";
    private final static String EX_UPLOAD = "zf1/upload/";

    /**
     * Null-tolerant close that prints and swallows an IOException, so it can sit in a finally
     * block.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies in 2048-byte chunks until read returns -1, then flushes. Both streams are closed
     * afterwards even on success, so the caller must not use them again. A read or write error is
     * printed and the copy stops at that point.
     */
    public static void copyStream(InputStream input, OutputStream output) {
        if (input == null || output == null) {
            return;
        }
        try {
            byte[] buf = new byte[2048];
            int len;
            while ((len = input.read(buf)) != -1) {
                output.write(buf, 0, len);
            }
            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                input.close();
                output.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Returns false for a missing path; otherwise hands off to deleteFile or deleteDirectory.
     */
    public static boolean delete(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            System.out.println("删除文件失败:" + filePath + "不存在！");
            return false;
        } else {
            if (file.isFile()) {
                return deleteFile(filePath);
            } else {
                return deleteDirectory(filePath);
            }
        }
    }

    /**
     * Deletes depth first: files and subdirectories go first, and the directory itself only after
     * all of them succeed. The first failure stops the loop and returns false, leaving the
     * remaining entries on disk.
     */
    public static boolean deleteDirectory(String filePath) {
        boolean flag = false;
        //如果filePath不以文件分隔符结尾，自动添加文件分隔符
        if (!filePath.endsWith(File.separator)) {
            filePath = filePath + File.separator;
        }
        File dirFile = new File(filePath);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        flag = true;
        File[] files = dirFile.listFiles();
        //遍历删除文件夹下的所有文件(包括子目录)
        for (int i = 0; i < files.length; i++) {
            if (files[i].isFile()) {
                //删除子文件
                flag = deleteFile(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            } else if (files[i].isDirectory()) {
                //删除子目录
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
        }
        if (!flag) {
            return false;
        }
        //删除当前空目录
        return dirFile.delete();
    }

    /**
     * Refuses directories as well as missing paths; the outcome is printed to standard output
     * either way.
     */
    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        if ((!file.exists()) || (!file.isFile())) {
            System.out.println("删除单个文件失败：" + filePath + "不存在！");
            return false;
        } else {
            if (file.delete()) {
                System.out.println("删除单个文件" + filePath + "成功！");
                return true;
            } else {
                System.out.println("删除单个文件" + filePath + "失败！");
                return false;
            }
        }
    }

    /**
     * Creates <external cache>/<dirName> when needed and returns it, or null when external storage
     * is not mounted. The result of mkdirs is not checked, so the returned File may not exist.
     */
    public static File getExternalFileDir(String dirName) {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            String externalCache = DraraLorBase.getInstance().appContext.getExternalCacheDir().getAbsolutePath();
            String dir = externalCache + "/" + dirName;
            File file = new File(dir);
            if (!file.exists()) {
                file.mkdirs();
            }
            return file;
        } else {
            return null;
        }
    }

    /**
     * Same as getExternalFileDir, but returns the path string, and an empty string when storage is
     * not mounted.
     */
    public static String getExternalFileDirPath(String dirName) {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            String externalCache = DraraLorBase.getInstance().appContext.getExternalCacheDir().getAbsolutePath();
            String dir = externalCache + "/" + dirName;
            File file = new File(dir);
            if (!file.exists()) {
                file.mkdirs();
            }
            return dir;
        } else {
            return "";
        }
    }

    /**
     * Only the parent folder is created. The returned File names a file that does not exist yet,
     * such as <external cache>/<dirPath>/download<millis>.tmp, which is distinct only if two calls
     * fall in different milliseconds.
     */
    public static File getExternalTmpFile(String dirPath, String preName) {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            String externalCache = DraraLorBase.getInstance().appContext.getExternalCacheDir().getAbsolutePath();
            String dir = externalCache + "/" + dirPath;
            String filePath = dir + "/" + preName + System.currentTimeMillis() + ".tmp";
            File file = new File(dir);
            if (!file.exists()) {
                file.mkdirs();
            }
            return new File(filePath);
        } else {
            return null;
        }
    }

    /**
     * Both space helpers report bytes of the volume that holds the external cache dir.
     */
    public static long getSdcardTotalSpace() {
        long spaceSize = 0;
        spaceSize = DraraLorBase.getInstance().appContext.getExternalCacheDir().getTotalSpace();
        return spaceSize;
    }

    public static long getSdcardUsableSpace() {
        long spaceSize = 0;
        spaceSize = DraraLorBase.getInstance().appContext.getExternalCacheDir().getUsableSpace();
        return spaceSize;
    }

    /**
     * 返回sd卡剩余空间是否多于总空间的per
     */
    public static boolean getSdcardUsableSpaceIsEnough(int per) {
        if (per > 100) {
            per = 100;
        }
        boolean isEnough = true;
        File dir = DraraLorBase.getInstance().appContext.getExternalCacheDir();
        CSLOG.d("test", "total:" + dir.getTotalSpace() + "  free:" + dir.getFreeSpace() + "   usable:" + dir.getUsableSpace());
        long sizeUsable = dir.getUsableSpace();
        long sizeTotal = dir.getTotalSpace();
        // sizeTotal is a long, so its product with per cannot overflow an int before the division.
        if (sizeUsable <= sizeTotal * per / 100) {
            isEnough = false;
        }
        return isEnough;
    }

    /**
     * 返回sd卡是否有size MB的空闲
     */
    public static boolean getSdcardUsableSpaceIsEnoughSize(int size) {
        boolean isEnough = true;
        File dir = DraraLorBase.getInstance().appContext.getExternalCacheDir();
        CSLOG.d("test", "total:" + dir.getTotalSpace() + "  free:" + dir.getFreeSpace() + "   usable:" + dir.getUsableSpace());
        long sizeUsable = dir.getUsableSpace();
        if (sizeUsable <= size * 1024L * 1024) {
            isEnough = false;
        }
        return isEnough;
    }

    /**
     * Divides by 1024 while the value is at least 1024 and picks the unit by the number of
     * divisions. Integer division truncates, so 1536 gives "1KB" and 1,048,576 gives "1M".
     */
    public static String formatFileSize(long fileSize) {
        long kb = 1024;

        String[] fileSizeString = new String[]{
                "B", "KB", "M", "G", "T", "P"};
        int index = 0;
        while (fileSize >= 1024) {
            fileSize = fileSize / kb;
            index++;
        }
        return Math.round(fileSize) + fileSizeString[index];
    }

    /**
     * @param offset 起点偏移
     * @param file   文件
     * @param size   fb大小
     * @return fb
     */
    public static byte[] getBlock(long offset, File file, int size) {
        byte[] b = new byte[size];
        RandomAccessFile in = null;
        try {
            in = new RandomAccessFile(file, "r");
            in.seek(offset);
            int readSize = in.read(b);
            if (readSize == -1) {
                return null;// end
            } else if (readSize != size) {
                byte[] temp = new byte[readSize];
                System.arraycopy(b, 0, temp, 0, readSize);
                b = temp;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return b;
    }

    /**
     * Prefers the context's external cache dir and falls back to the internal cache dir if that is
     * null. Uses the internal cache dir when storage is not mounted.
     */
    public static File getCacheFile(Context context) {
        File dir = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            dir = context.getExternalCacheDir();
            if (dir == null) {
                dir = context.getCacheDir();
            }
        } else {
            dir = context.getCacheDir();
        }
        return dir;
    }

    public static File getDownLoadDir() {
        return getExternalFileDir(EX_DOWNLOAD);
    }

    /**
     * Returns an empty string instead of null when storage is not mounted.
     */
    public static String getDownLoadTmpFilePath() {
        File file = getExternalTmpFile(EX_DOWNLOAD, "download");
        if (file != null) {
            return file.getAbsolutePath();
        } else {
            return "";
        }
    }

    /**
     * Returns the app-specific external files dir for dirName. It can be null, in which case
     * nothing is created.
     */
    public static File getInternalFileDir(Context context, String dirName) {
        File file = context.getExternalFilesDir(dirName);
        if (file != null && !file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Same lookup, returning the path, or an empty string when the dir is null.
     */
    public static String getInternalFileDirPath(Context context, String dirName) {
        File file = context.getExternalFilesDir(dirName);
        String path = "";
        if (file != null) {
            if (!file.exists()) {
                file.mkdirs();
            }
            path = file.getPath();
        }
        return path;
    }

    public static File getUploadDir() {
        return getExternalFileDir(EX_UPLOAD);
    }

    /**
     * Returns dir whether or not mkdirs succeeds.
     */
    public static File makeDirs(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }


    /**
     * 保存方法
     */
    public static void saveBitmap(Bitmap bm, String path, String fileName) {
        try {
            File f = new File(path);
            if (!f.exists()) {
                f.mkdirs();
            }

            f = new File(path, fileName);
            if (f.isFile()) {
                f.delete();
                f = new File(path, fileName);
            }

            FileOutputStream out = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * byte[]数组写入文件
     *
     * @param bytes 要写入的
     * @param fileStr 文件全路径
     */
    public static void saveByteToFile(byte[] bytes, String fileStr) {
        try {
            File f = new File(fileStr);
            File parentFile = new File(f.getParent());
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            if (f.isFile()) {
                f.delete();
                f = new File(fileStr);
            }
            FileOutputStream out  = new FileOutputStream(f);
            out.write(bytes);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * PublicKey保存到文件
     *
     * @param fileStr 文件全路径
     */
    public static void saveKeyToFile(PublicKey publicKey, String fileStr) {
        try {
            File f = new File(fileStr);
            File parentFile = new File(f.getParent());
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            if (f.isFile()) {
                f.delete();
                f = new File(fileStr);
            }
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f));
            PublicKey pubKey = publicKey;
            KeyRep keyRep = new KeyRep(KeyRep.Type.PUBLIC,
                    "RSA",
                    pubKey.getFormat(),
                    pubKey.getEncoded());
            out.writeObject(keyRep);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Streams the file through MD5 in 8192-byte chunks and returns 32 lowercase hex digits. Bytes
     * below 16 get a leading zero, so 0x0a becomes "0a" and not "a". An empty string means the
     * file could not be read.
     */
    public static String getFileMD5ByPath(String path) {
        FileInputStream in = null;
        try {
            byte[] buffer = new byte[8192];
            int len;
            MessageDigest digest = MessageDigest.getInstance("MD5");
            File file = new File(path);
            in = new FileInputStream(file);
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
            byte[] bytes = digest.digest();
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                int bt = bytes[i] & 0xff;
                if (bt < 16) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(bt));
            }
            return buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same digest as getFileMD5ByPath, returned as the 16 raw bytes, or null on failure.
     */
    public static byte[] getFileMD5ByPathToByte(String path) {
        FileInputStream in = null;
        try {
            byte[] buffer = new byte[8192];
            int len;
            MessageDigest digest = MessageDigest.getInstance("MD5");
            File file = new File(path);
            in = new FileInputStream(file);
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
            byte[] bytes = digest.digest();
            return bytes;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Does nothing when oldPath does not exist; otherwise newPath is created or overwritten by a
     * copy in 1024-byte chunks. Any exception is caught and printed.
     */
    public static void copyFile(String oldPath, String newPath) {
        try {

            int byteread = 0;//读取的字节数
            InputStream in = null;
            OutputStream out = null;
            File file = new File(oldPath);//读入侧文件
            if (!file.exists()) {//文件不存，则读入侧错误
                return;
            }

            in = new FileInputStream(oldPath);
            out = new FileOutputStream(newPath);
            byte[] buffer = new byte[1024];

            while ((byteread = in.read(buffer)) != -1) {
                out.write(buffer, 0, byteread);
            }

            in.close();
            out.close();

        } catch (Exception e) {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
        }
    }

    /*
        在.txt文本第一行插入内容方法
    */
    public static void intertFirstLine(RandomAccessFile raf, String insertStr) {
        try {
            File tmp = File.createTempFile("tmp", null);
            FileOutputStream tmpOut = new FileOutputStream(tmp);
            raf.seek(0);//移动指针到头部
            byte[] buf = new byte[2048];   //这里定义了每次读取和写出的字节数
            int hasRead = 0;
            while ((hasRead = raf.read(buf)) > 0) {
                tmpOut.write(buf, 0, hasRead);
            }
            raf.seek(0); //定位指针到头部，准备开始写
            raf.write((insertStr + "\n").getBytes("UTF-8"));
            // FileOutputStream writes go straight to the file, so tmpIn sees the full copy even
            // though tmpOut is still open.
            FileInputStream tmpIn = new FileInputStream(tmp);
            while ((hasRead = tmpIn.read(buf)) > 0) {
                raf.write(buf, 0, hasRead);
            }


            tmpIn.close();
            tmpOut.close();
            tmp.delete();

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * RandomAccessFile方式文件的下一行
     *
     * @param raf raf文件
     * @return 返回下一行
     */
    public String nextLine(RandomAccessFile raf) {
        try {
            if (raf != null) {
                if (raf.getFilePointer() < raf.length()) {
                    return raf.readLine();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * RandomAccessFile方式文件的第一行
     *
     * @param raf raf文件
     * @return 返回第一行
     */
    public String firstLine(RandomAccessFile raf) {
        try {
            if (raf != null) {
                raf.seek(0);
                return raf.readLine();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * RandomAccessFile方式在文件后追加一行
     *
     * @param raf  raf文件
     * @param line 插入内容
     */
    public static void appendLine(RandomAccessFile raf, String line) {
        try {
            if (raf != null) {
                long tmp = raf.length();
                raf.seek(tmp);
                // The line and its "\n" are stored as UTF-8 bytes, as intertFirstLine does.
                raf.write((line + "\n").getBytes("UTF-8"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as getBlock, followed by the block's CRC16 (XMODEM: poly 0x1021, init 0), high byte
     * first. Returns null at or past the end of the file.
     */
    public static byte[] getBlockCrc(long offset, File file, int size) {
        byte[] block = getBlock(offset, file, size);
        if (block == null) {
            return null;
        }
        // Worked value: for the nine ASCII bytes "123456789", crc16 gives 0x31C3, stored after the
        // block as 0x31 then 0xC3.
        int crc = crc16(block, block.length);
        byte[] out = new byte[block.length + 2];
        System.arraycopy(block, 0, out, 0, block.length);
        out[block.length] = (byte) ((crc >> 8) & 0xff);
        out[block.length + 1] = (byte) (crc & 0xff);
        return out;
    }

    /**
     * Block for the RK transfer: a short last block is padded with 0xFF up to size, so every
     * packet has the same length, then the CRC16 of the padded block follows, high byte first.
     */
    public static byte[] getRkBlockCrc(long offset, File file, int size) {
        byte[] block = getBlock(offset, file, size);
        if (block == null) {
            return null;
        }
        // Example: size 128 with only 100 bytes left gives a 130-byte packet. Bytes 100 to 127 are
        // 0xFF and the CRC covers all 128.
        byte[] out = new byte[size + 2];
        java.util.Arrays.fill(out, 0, size, (byte) 0xff);
        System.arraycopy(block, 0, out, 0, block.length);
        int crc = crc16(out, size);
        out[size] = (byte) ((crc >> 8) & 0xff);
        out[size + 1] = (byte) (crc & 0xff);
        return out;
    }

    /**
     * Bitwise CRC16, most significant bit first. Each byte is XORed into the high byte, then eight
     * shifts apply the polynomial 0x1021 whenever the top bit was set. The mask keeps the int to
     * 16 bits, and length allows a checksum over a prefix of data.
     */
    private static int crc16(byte[] data, int length) {
        int crc = 0;
        for (int i = 0; i < length; i++) {
            crc ^= (data[i] & 0xff) << 8;
            for (int j = 0; j < 8; j++) {
                crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x1021) : (crc << 1);
                crc &= 0xffff;
            }
        }
        return crc;
    }

    /**
     * Whole content of a file, or null when it cannot be read.
     */
    public static byte[] getFileAllBytes(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            if (read != data.length) {
                byte[] temp = new byte[read];
                System.arraycopy(data, 0, temp, 0, read);
                data = temp;
            }
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * Deletes a file, or a directory with everything under it.
     */
    public static boolean removeDirectoryRecursive(File dir) {
        if (dir == null || !dir.exists()) {
            return true;
        }
        if (dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (children != null) {
                for (File child : children) {
                    removeDirectoryRecursive(child);
                }
            }
        }
        return dir.delete();
    }

    /**
     * Empties a directory and keeps the directory itself.
     */
    public static boolean deleteAllInDir(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return false;
        }
        boolean ok = true;
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                ok &= removeDirectoryRecursive(child);
            }
        }
        return ok;
    }

    /**
     * File path of a uri from a picker: the path of a file uri, or the _data column of a content uri.
     * Null when the provider gives no path.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * From API 29 a content uri has no readable path: its content is copied into the app's cache
     * dir under the last path part of its display name and that file is returned. A file uri is
     * returned as it is.
     */
    public static File uriToFileApiQ(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return new File(uri.getPath());
        }
        String name = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (index >= 0) {
                    name = cursor.getString(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (name == null) {
            // Without a display name, the current time in milliseconds becomes the file name.
            name = System.currentTimeMillis() + "";
        }
        // getName strips any folder parts from the display name, so the copy always lands directly
        // in the cache dir. An existing file of that name is overwritten.
        File file = new File(context.getCacheDir(), new File(name).getName());
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                // Returns null if the resolver cannot open the uri; no file has been created at
                // this point.
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
            close(out);
        }
    }

}
