/*
 * Compresses a file into a sibling with a .gz suffix, so log.txt becomes log.txt.gz. It deletes
 * the source, if asked, only after the output is closed.
 */
package com.draralor.file.cache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

public class GzipUtils {

    public static void gzipFile(File file, boolean removeSourceFile) throws Exception {
        FileInputStream fis = new FileInputStream(file);
        FileOutputStream fos = new FileOutputStream(file.getPath() + ".gz");
        gzipStream(fis, fos);
        fis.close();
        fos.flush();
        fos.close();

        if (removeSourceFile) {
            file.delete();
        }
    }

    /**
     * Copies in 1024-byte chunks until the end of the stream. Closing the GZIPOutputStream writes
     * the gzip trailer and closes the given output stream, while the input is left open for the
     * caller.
     */
    public static void gzipStream(InputStream fis, OutputStream fos) throws Exception {
        GZIPOutputStream gzipOS = new GZIPOutputStream(fos);
        int count;
        byte data[] = new byte[1024];
        while ((count = fis.read(data, 0, 1024)) != -1) {
            gzipOS.write(data, 0, count);
        }
        gzipOS.flush();
        gzipOS.close();
    }
}
