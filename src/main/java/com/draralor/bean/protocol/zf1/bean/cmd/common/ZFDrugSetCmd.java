/*
 * Encodes a list of ZFAlarmCmdData entries into a type-88 frame using a 28-byte block per entry:
 * ten single-byte settings, then an 18-byte UTF-8 name, truncated or zero-padded. A null or empty
 * list yields a frame with no entries. The checksum is computed over the finished array and
 * written into its last byte.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.common;

import android.text.TextUtils;

import com.draralor.bean.protocol.CSBaseCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.data.ZFAlarmCmdData;

import java.nio.charset.Charset;
import java.util.ArrayList;

public class ZFDrugSetCmd extends CSBaseCmd {

    private ArrayList<ZFAlarmCmdData> alarms;

    public ZFDrugSetCmd(ArrayList<ZFAlarmCmdData> alarms) {
        super(88);
        this.alarms = alarms;
    }

    public ZFDrugSetCmd(ArrayList<ZFAlarmCmdData> alarms, int number) {
        super(88, number);
        this.alarms = alarms;
    }

    @Override
    public byte[] getCmdBytes() {

        int nAlarmSize = 0;
        if (null != alarms && 0 != alarms.size()) {
            nAlarmSize = alarms.size();
        }
        int packageLen = nAlarmSize * 28;

        byte[] commandBytes = getBaseCmdBytesHeaderAndDataLength(packageLen);
        // Byte k (1 to 28) of entry j sits at (i + 1) + k + j*28. If getDataLengthLength returns
        // 1, then i is 2, and two entries fill indexes 4 through 59.
        int i = 1 + getDataLengthLength();
        for (int j = 0; j < nAlarmSize; j++) {

            // Each value is cast to byte, so settings above 255 or below 0 keep only their low 8
            // bits.
            commandBytes[(i + 1) + 1 + j * 28] = (byte) alarms.get(j).getOnOff();
            commandBytes[(i + 1) + 2 + j * 28] = (byte) alarms.get(j).getHour();
            commandBytes[(i + 1) + 3 + j * 28] = (byte) alarms.get(j).getMin();
            commandBytes[(i + 1) + 4 + j * 28] = (byte) alarms.get(j).getAlarmType();
            commandBytes[(i + 1) + 5 + j * 28] = (byte) alarms.get(j).getReType();
            commandBytes[(i + 1) + 6 + j * 28] = (byte) alarms.get(j).getRingtone();
            commandBytes[(i + 1) + 7 + j * 28] = (byte) alarms.get(j).getShock();
            commandBytes[(i + 1) + 8 + j * 28] = (byte) alarms.get(j).getAlarmTimes();
            commandBytes[(i + 1) + 9 + j * 28] = (byte) alarms.get(j).getAlarmCount();
            commandBytes[(i + 1) + 10 + j * 28] = (byte) alarms.get(j).getAlarmInterval();
            String name = alarms.get(j).getAlarmName();
            if (!TextUtils.isEmpty(name)) {
                int length = name.getBytes(Charset.forName("utf-8")).length;
                // The cut is made at 18 bytes rather than 18 characters, so a multibyte character
                // can be split at the end of the name field.
                if (length > 18) {
                    for (int m = 0; m < 18; m++) {
                        commandBytes[(i + 1) + 11 + m + j * 28] = name.getBytes(Charset.forName("utf-8"))[m];
                    }
                } else {
                    for (int m = 0; m < length; m++) {
                        commandBytes[(i + 1) + 11 + m + j * 28] = name.getBytes(Charset.forName("utf-8"))[m];
                    }

                    for (int m = length; m < 18; m++) {
                        commandBytes[(i + 1) + 11 + m + j * 28] = 0;
                    }
                }
            } else {
                for (int m = 0; m < 18; m++) {
                    commandBytes[(i + 1) + 11 + m + j * 28] = 0;
                }
            }

        }

        // Must run after every entry is written, since the sum covers the full array. Its result
        // then replaces the last byte.
        int num = checkSum(commandBytes, commandBytes.length );
        commandBytes[commandBytes.length-1] = (byte) num;

        return commandBytes;
    }


}
