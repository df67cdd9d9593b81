/*
 * Splits a float calibration table into packages of up to 63 floats (252 bytes) each. Each float
 * is encoded as 4 big-endian bytes of its IEEE bits and wrapped in a
 * ZFSendCalibrationInfoPackageCmd that holds the total package count and a 1-based index.
 * getCmdBytes concatenates the packages' frames in list order into one array.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.measure;

import com.draralor.bean.protocol.CSBaseCmd;
import com.draralor.utils.CSArrayUtils;

import java.util.ArrayList;

public class ZFSendCalibrationInfoCmd extends CSBaseCmd {

    private static final int MAX_CALIBRATE_INFO_DATA_LENGTH = 4 * 63;

    ArrayList<ZFSendCalibrationInfoPackageCmd> datas = new ArrayList<>();

    public ZFSendCalibrationInfoCmd(float[] calibration) {
        super(24);

        // Worked example: 100 floats make 400 bytes, which is 1 full package plus 148 bytes left
        // over. totalPackageNum becomes 2, and the second package holds 37 floats. An empty array
        // gives 0 packages.
        int totalPackageNum = (calibration.length * 4) / MAX_CALIBRATE_INFO_DATA_LENGTH;
        int lastPackageLength = (calibration.length * 4) % MAX_CALIBRATE_INFO_DATA_LENGTH;

        if (lastPackageLength != 0) {
            totalPackageNum++;
        }

        datas.clear();

        for (int i = 0; i < totalPackageNum; i++) {
            int length = MAX_CALIBRATE_INFO_DATA_LENGTH;
            if (lastPackageLength != 0 && i == totalPackageNum - 1) {
                length = lastPackageLength;
            }

            byte[] cals = new byte[length];

            for (int j = 0; j < length / 4; j++) {
                // i * 63 is the float offset of package i, matching the 252-byte package size.
                int v = Float.floatToIntBits(calibration[j + i * 63]);
                cals[j * 4 + 0] = (byte) (v >> 24);
                cals[j * 4 + 1] = (byte) (v >> 16);
                cals[j * 4 + 2] = (byte) (v >> 8);
                cals[j * 4 + 3] = (byte) (v);
            }

            datas.add(new ZFSendCalibrationInfoPackageCmd(totalPackageNum, i + 1, cals));
        }

    }

    @Override
    public byte[] getCmdBytes() {
        byte[] datas = new byte[0];

        // A null or empty list, which includes an empty calibration array, yields a single zero
        // byte instead of an empty array.
        if (null != this.datas && !this.datas.isEmpty()) {
            for (ZFSendCalibrationInfoPackageCmd data : this.datas) {
                datas = CSArrayUtils.add(datas, data.getCmdBytes(), data.getCmdBytes().length);
            }

        } else {
            datas = new byte[1];
        }

        return datas;
    }

    public ArrayList<ZFSendCalibrationInfoPackageCmd> getDatas() {
        return datas;
    }

    /**
     * Replaces the package list that getCmdBytes serializes. Whatever list is set here is sent
     * as-is.
     */
    public void setDatas(ArrayList<ZFSendCalibrationInfoPackageCmd> datas) {
        this.datas = datas;
    }

}
