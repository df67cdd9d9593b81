/*
 * Requests the license-write status (code 83) with no payload; the whole frame comes from
 * getBaseCmdBytes with the inherited type.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.license;

import com.draralor.bean.protocol.CSBaseCmd;

/** 获取写入证书状态 */
public class ZFGetLicenseCmd extends CSBaseCmd {


    public ZFGetLicenseCmd() {
        super(83);
    }

    public ZFGetLicenseCmd(int sequenceNum) {
        super(83,sequenceNum);
    }

    @Override
    public byte[] getCmdBytes() {
        return getBaseCmdBytes(type) ;
    }
}
