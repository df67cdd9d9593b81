/*
 * Manages line-based text cache files through RandomAccessFile. It opens files (creating folders),
 * appends or prepends UTF-8 lines ending in a newline, and closes, deletes and names files. I/O
 * failures are printed and swallowed, so callers see null or unchanged files rather than
 * exceptions.
 */
package com.draralor.file.cache;

import android.text.TextUtils;

import com.draralor.utils.file.CSFileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class CacheFileHelper {
    protected String folder;
    protected String name;
    protected int index = -1;

    /**
     * Copies the whole current content into a temp file, writes the new line at offset 0, then
     * copies the content back after it. For example, content "b\n" plus line "a" becomes "a\nb\n".
     * The file only grows, so no truncation is needed, and the pointer ends at the end of the
     * file.
     */
    public static void prependLine(
            RandomAccessFile rf, String line) {

        try {
            File tmp = File.createTempFile("tmp", null);
            FileOutputStream outputStream = new FileOutputStream(tmp);
            rf.seek(0);
            byte[] buff = new byte[2048];
            int len;
            while ((len = rf.read(buff)) > 0) {
                outputStream.write(buff, 0, len);
            }

            rf.seek(0);
            rf.write((line + "\n").getBytes("UTF-8"));

            FileInputStream fileInputStream = new FileInputStream(tmp);
            while ((len = fileInputStream.read(buff)) > 0) {
                rf.write(buff, 0, len);
            }

            fileInputStream.close();
            outputStream.close();
            tmp.delete();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public void closeFile(RandomAccessFile randomAccessFile) {
        if (randomAccessFile != null) {
            CSFileUtils.close(randomAccessFile);
        }
    }

    /**
     * Returns null for an empty folder or when the file cannot be opened. Mode "rw" creates a
     * missing file and leaves the pointer at 0.
     */
    public RandomAccessFile openFile(String folder, String fileName) {
        if (TextUtils.isEmpty(folder)) {
            return null;
        }
        File dir = new File(folder);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(file, "rw");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return randomAccessFile;
    }


    public boolean deleteFile(String fileDir, String fileName) {
        // The path is joined without a separator, so fileDir must end with one. Returns false for
        // a missing file or a directory.
        File file = new File(fileDir + fileName);
        if (file.exists() && !file.isDirectory()) {
            return file.delete();
        }
        return false;
    }

    public String buildFileName(String patientID, String time, long uploadStatus) {
        // For example, buildFileName("A", "T", 2) gives "A_T_2.txt".
        return patientID + "_" + time + "_" + uploadStatus + ".txt";
    }


    /**
     * Writes at the current file pointer, so after openFile the caller must seek to the end for a
     * real append. A null file is ignored.
     */
    public void appendLine(RandomAccessFile randomAccessFile, String dataJson) {
        try {
            if (randomAccessFile != null) {
                randomAccessFile.write((dataJson + "\n").getBytes("UTF-8"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
