/*
 * Holds an onOff value for command type 304, which is set through the int constructor or setOnOff
 * and read back through getOnOff.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.common;

import com.draralor.bean.protocol.CSBaseCmd;

/**
 * 抬手亮屏设置
 */
public class ZFRaiseWristBrightenScreenCmd extends CSBaseCmd {

    private int onOff;

    /**
     * Type 304 is set only here; the int constructor delegates to this constructor.
     */
    public ZFRaiseWristBrightenScreenCmd() {
        super(304);
    }

    public int getOnOff() {
        return onOff;
    }

    public void setOnOff(int onOff) {
        this.onOff = onOff;
    }

    public ZFRaiseWristBrightenScreenCmd(int onOff) {
        this();
        this.onOff = onOff;
    }

    @Override
    public byte[] getCmdBytes() {
        // Returns a new one-element array on every call, so a caller may modify the result without
        // affecting later calls.
        byte[] bytes = new byte[1];
        return bytes;
    }
}
