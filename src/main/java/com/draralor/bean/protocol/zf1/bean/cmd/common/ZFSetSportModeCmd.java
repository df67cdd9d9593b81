/*
 * Holds a sport mode and a state under type 0x3EA. The frame itself comes from
 * getBaseCmdBytes(type), the same call the shutdown and self-check commands use.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.common;

import com.draralor.bean.protocol.CSBaseCmd;

/**
 * 发送运动模式命令
 */
public class ZFSetSportModeCmd extends CSBaseCmd {

    private int sportMode;
    private int state;

    public ZFSetSportModeCmd(int sportMode, int state) {
        super(0x3EA);
        this.sportMode = sportMode;
        this.state = state;
    }

    public ZFSetSportModeCmd(int sportMode, int state, int writeSequence) {
        super(0x3EA, writeSequence);
        this.sportMode = sportMode;
        this.state = state;
    }

    @Override
    public byte[] getCmdBytes() {
        return super.getBaseCmdBytes(type);
    }
}
