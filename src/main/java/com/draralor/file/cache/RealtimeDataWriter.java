/*
 * Writes a comma-separated cache file of realtime readings in one of two column layouts.
 * writeHeader opens the file and writes the column-name row. writeWaveRecord and writeExtraRecord
 * then append data rows padded to the same column count, and writeNibpRecord or finish ends the
 * session. The file handle, layout flag and header timestamp are fields set by writeHeader, so it
 * must be called before any other method. Absent fields are written as -1 or -100 so each row
 * keeps the header's column positions.
 */
package com.draralor.file.cache;

import java.io.RandomAccessFile;

public class RealtimeDataWriter extends CacheFileHelper {

    private RandomAccessFile file;
    private long startTime;//表头的时间戳
    /**
     * Picks the layout: true gives 21 columns, false gives 17; each row writer branches on it and
     * must stay in step with the header.
     */
    private boolean fullFormat = false;


    /**
     * Stores path and filename in the inherited folder and name fields so finish can later delete
     * this same file.
     */
    public void writeHeader(boolean fullFormat, long startTime, String path, String filename) {
        this.startTime = startTime;

        folder = path;
        name = filename;
        this.fullFormat = fullFormat;
        file = openFile(path, filename);
        StringBuilder sb = new StringBuilder();

        // The full layout adds rhythm, sys, dia and spo2 to the 17 shared columns, giving 21; the
        // last name has no trailing comma.
        if (fullFormat) {
            sb.append("ecgwave,");
            sb.append("ehb,");
            sb.append("rhythm,");
            sb.append("hr,");
            sb.append("sys,");
            sb.append("dia,");
            sb.append("ppt,");
            sb.append("ppgdc,");
            sb.append("gain,");
            sb.append("dac,");
            sb.append("spo2,");
            sb.append("ecgor,");
            sb.append("ppgir,");
            sb.append("ppgrd,");
            sb.append("ppgot,");
            sb.append("x,");
            sb.append("y,");
            sb.append("z,");
            sb.append("xAngle,");
            sb.append("yAngle,");
            sb.append("zAngle");
        } else {
            sb.append("ecgwave,");
            sb.append("ehb,");
            sb.append("hr,");
            sb.append("ppt,");
            sb.append("ppgdc,");
            sb.append("gain,");
            sb.append("dac,");
            sb.append("ecgor,");
            sb.append("ppgir,");
            sb.append("ppgrd,");
            sb.append("ppgot,");
            sb.append("x,");
            sb.append("y,");
            sb.append("z,");
            sb.append("xAngle,");
            sb.append("yAngle,");
            sb.append("zAngle");
        }

        appendLine(file, sb.toString());


    }

    /**
     * Closes the handle, then deletes the file at the folder and name recorded by writeHeader.
     */
    public void finish() {
        closeFile(file);
        deleteFile(folder, name);
    }

    /**
     * Builds a value line (previousTime, the header startTime, a category tag, an in-progress
     * marker, the calibration value) and, after a newline, a line of field names, then passes both
     * to prependLine and closes the file. The full layout has five fields per line; the short one
     * adds calibrate_name and a literal value for it, giving six.
     */
    public void writeNibpRecord(String calibrateValue, long previousTime) {
        StringBuffer info = new StringBuffer();
        if (fullFormat) {
            info.append(previousTime + ",");
            info.append(startTime + ",");
            info.append("nh,");
            info.append("ing,");
            info.append(calibrateValue);
        } else {
            info.append(previousTime + ",");
            info.append(startTime + ",");
            info.append("nibp,");
            info.append("ing,");//进行中
            info.append(calibrateValue + ",");
            info.append("calibrate_value");//校准值
        }

        StringBuffer info1 = new StringBuffer();
        if (fullFormat) {
            info1.append("ets,");
            info1.append("sts,");
            info1.append("category,");
            info1.append("process,");
            info1.append("device");
        } else {
            info1.append("ets,");
            info1.append("sts,");
            info1.append("category,");
            info1.append("process,");
            info1.append("device,");
            info1.append("calibrate_name");
        }

        StringBuffer info2 = new StringBuffer();
        info2.append(info).append("\n" + info1);
        prependLine(file, info2.toString());
        closeFile(file);
    }

    /**
     * 写入自检状态值（仅完整格式）
     */
    public void writeExtraRecord(int statetus11, int statetus13, int statetus12, int statetus6) {
        // Only the 21-column layout gets a row: the four states land in the hr, sys, dia and spo2
        // columns, -1 fills the other leading columns and -100 fills the six motion columns; in
        // the short layout nothing is written.
        if (fullFormat) {
            StringBuffer sb = new StringBuffer();
            String state11 = statetus11 + ",";
            String state13 = statetus13 + ",";
            String state12 = statetus12 + ",";
            String state6 = statetus6 + ",";
            sb.append("-1,-1,-1," + state11 + state13 + state12 + "-1,-1,-1,-1," + state6 + "-1,-1,-1,-1,"
                    + "-100,-100,-100,-100,-100,-100");
            appendLine(file, sb.toString());
        }
    }

    public void writeWaveRecord(long packetCount, long rotation, long averageRotation, long spo2Waveform, int spo2Rotation, int average) {
        StringBuilder sb = new StringBuilder();
        // In both layouts spo2Rotation and average fill the first two columns, -1 pads up to
        // ecgor, the four counters fill ecgor, ppgir, ppgrd and ppgot, and six -100 values cover x
        // through zAngle; full uses nine -1 pads (21 columns), short uses five (17).
        if (fullFormat) {
            sb.append(spo2Rotation + ",");
            sb.append(average + ",");
            sb.append("-1,"); //  无此字段
            sb.append("-1,");
            sb.append("-1,");
            sb.append("-1,");
            sb.append("-1,");
            sb.append("-1,");
            sb.append("-1,");
            sb.append("-1,");
            sb.append("-1,");
            //////////////////////////////////////////////////////数据
            sb.append(packetCount + ",");
            sb.append(rotation + ",");
            sb.append(averageRotation + ",");
            sb.append(spo2Waveform + ",");
            sb.append("-100,"); //  无此字段
            sb.append("-100,");
            sb.append("-100,");
            sb.append("-100,");
            sb.append("-100,");
            sb.append("-100");

        } else {
            sb.append(spo2Rotation + ",");
            sb.append(average + ",");
            sb.append("-1,"); //  无此字段
            sb.append("-1,");
            sb.append("-1,");
            sb.append("-1,");
            sb.append("-1,");
            //////////////////////////////////////////////////////数据
            sb.append(packetCount + ",");
            sb.append(rotation + ",");
            sb.append(averageRotation + ",");
            sb.append(spo2Waveform + ",");
            sb.append("-100,"); //  无此字段
            sb.append("-100,");
            sb.append("-100,");
            sb.append("-100,");
            sb.append("-100,");
            sb.append("-100");
        }
        appendLine(file, sb.toString());

    }


}
