/*
 * Asks the device to clear its stored license (code 82); there is no payload, so getBaseCmdBytes
 * with the inherited type builds the frame.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.license;

import com.draralor.bean.protocol.CSBaseCmd;

/** 清除本地证书 */
public class ZFResetLicenseCmd extends CSBaseCmd {


    public ZFResetLicenseCmd() {
        super(82);
    }

    public ZFResetLicenseCmd(int sequenceNum) {
        super(82,sequenceNum);
    }

    @Override
    public byte[] getCmdBytes() {
        return getBaseCmdBytes(type) ;
    }
}
