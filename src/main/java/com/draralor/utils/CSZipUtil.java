/*
 * Packs a file or a directory tree into a zip archive and extracts an archive into a directory.
 * zip walks the tree through the recursive zipEntry, which names each entry by its path relative
 * to the source. unzip streams the entries straight out of the archive. Both copy data through
 * copy, which allocates one 8 KB buffer per call, and each method closes the stream it opened in a
 * finally block.
 */
package com.draralor.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * zip 压缩与解压
 */
public class CSZipUtil {

    private static final int BUFFER_SIZE = 8192;

    /**
     * 压缩文件或文件夹
     *
     * @param srcPath 要压缩的文件或文件夹；文件夹内的文件以相对于它的路径存入
     * @param zipPath 生成的压缩文件
     */
    public static void zip(String srcPath, String zipPath) throws IOException {
        File src = new File(srcPath);
        if (!src.exists()) {
            throw new IOException("zip source not found: " + srcPath);
        }
        File zipFile = new File(zipPath);
        File parent = zipFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // The output file is created before the source is walked, so a read failure part way
        // through leaves a partial archive at zipPath.
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
        try {
            // The source directory's own name is not stored. For a source "logs" holding "a.txt"
            // and "d/b.txt", the entries are "a.txt", "d/" and "d/b.txt". An empty directory
            // yields an archive with no entries.
            if (src.isDirectory()) {
                File[] children = src.listFiles();
                if (children != null) {
                    for (File child : children) {
                        zipEntry(out, child, child.getName());
                    }
                }
            } else {
                zipEntry(out, src, src.getName());
            }
        } finally {
            out.close();
        }
    }

    private static void zipEntry(ZipOutputStream out, File file, String entryName) throws IOException {
        if (file.isDirectory()) {
            // The trailing slash marks a directory entry, which also keeps empty folders in the
            // archive.
            out.putNextEntry(new ZipEntry(entryName + "/"));
            out.closeEntry();
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Entry names always use "/", whatever the platform's file separator is.
                    zipEntry(out, child, entryName + "/" + child.getName());
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(entryName));
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            copy(in, out);
        } finally {
            in.close();
        }
        // The entry is closed only after the whole file is copied, so its size and CRC cover all
        // of its bytes.
        out.closeEntry();
    }

    /**
     * 解压到目录，目录不存在时创建。跳出目标目录的条目（"../"）被拒绝。
     *
     * @param zipPath 压缩文件
     * @param outDir  解压目录
     */
    public static void unzip(String zipPath, String outDir) throws IOException {
        File dir = new File(outDir);
        // exists is checked first because mkdirs returns false when the directory already exists.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + outDir);
        }
        // The trailing separator stops a sibling such as "/data/out2" from passing the prefix test
        // for "/data/out".
        String dirCanonical = dir.getCanonicalPath() + File.separator;
        ZipInputStream in = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)));
        try {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(dir, entry.getName());
                // Canonical paths resolve "..", so an entry like "../x" lands outside dir and
                // aborts the whole extraction with an IOException. Files already written before
                // that entry stay on disk.
                if (!target.getCanonicalPath().startsWith(dirCanonical)) {
                    throw new IOException("bad zip entry: " + entry.getName());
                }
                // isDirectory is true for names ending in "/", which is the form zipEntry writes.
                if (entry.isDirectory()) {
                    target.mkdirs();
                } else {
                    File parent = target.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
                    try {
                        // Reads from the ZipInputStream return -1 at the end of the current entry,
                        // not the end of the archive, so copy writes exactly one file.
                        copy(in, out);
                    } finally {
                        out.close();
                    }
                }
                in.closeEntry();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Neither stream is closed or flushed here; the caller owns both.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
