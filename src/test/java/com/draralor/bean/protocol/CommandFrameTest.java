/*
 * Checks the exact bytes that a version request serializes to, so any change to the frame header,
 * length, type or checksum layout fails here.
 */
package com.draralor.bean.protocol;

import static org.junit.Assert.assertArrayEquals;

import com.draralor.bean.protocol.zf1.bean.cmd.common.ZFGetVersionCmd;

import org.junit.Test;

/** The frames that every command to the device goes out in: AA 55 LEN TYPE DATA CHK. */
public class CommandFrameTest {

    @Test
    public void versionRequestIsAnEmptyFrameWithItsTypeAndChecksum() {
        byte[] frame = new ZFGetVersionCmd().getCmdBytes();
        assertArrayEquals(new byte[]{(byte) 0xAA, 0x55, 0x00, 0x00, 0x03, 0x03}, frame);
    }
}
