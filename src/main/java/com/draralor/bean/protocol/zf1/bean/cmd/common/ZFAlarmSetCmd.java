/*
 * Encodes a list of alarm entries into a type-85 frame with a 28-byte block per entry: ten
 * single-byte settings, then the alarm name as 18 bytes of UTF-8, cut off or zero-padded to fit.
 * The frame is sized from the entry count, the blocks are written after the header, and the
 * checksum is computed last and stored in the final byte.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.common;

import android.text.TextUtils;

import com.draralor.bean.protocol.CSBaseCmd;
import com.draralor.bean.protocol.zf1.bean.cmd.common.data.ZFAlarmCmdData;

import java.nio.charset.Charset;
import java.util.ArrayList;

public class ZFAlarmSetCmd extends CSBaseCmd {

    private ArrayList<ZFAlarmCmdData> alarms;

    /**
     * Leaves alarms null, which getCmdBytes treats like an empty list, producing a frame with no
     * entries.
     */
    public ZFAlarmSetCmd() {
        super(85);
    }

    public ZFAlarmSetCmd(ArrayList<ZFAlarmCmdData> alarms) {
        super(85);
        this.alarms = alarms;
    }

    public ZFAlarmSetCmd(ArrayList<ZFAlarmCmdData> alarms, int number) {
        super(85, number);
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
        // Byte k (1 to 28) of entry j goes to index (i + 1) + k + j*28. If getDataLengthLength
        // returns 1, then i is 2, entry 0's on/off byte lands at index 4, its name fills 14 to 31,
        // and entry 1 starts at 32.
        int i = 1 + getDataLengthLength();
        for (int j = 0; j < nAlarmSize; j++) {

            // Each int setting is cast to byte, so only its low 8 bits are sent.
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
                // The cut counts bytes, not characters, so a name longer than 18 UTF-8 bytes can
                // end partway through a multibyte character.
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

        int len = commandBytes[2];
        for (int j = 0; j < commandBytes.length - 4; j++) {
            len = commandBytes[j + 3];
        }
        // Runs after every entry is written, because the sum covers the whole array. The last byte
        // is then overwritten with the result.
        int num = checkSum(commandBytes, commandBytes.length);
        commandBytes[commandBytes.length - 1] = (byte) num;

        return commandBytes;
    }
}
