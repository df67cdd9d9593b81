/*
 * Builds command type 99 carrying one notification: a type byte, a status byte, a 4-byte
 * big-endian time in seconds, a 30-byte zero-padded title and up to 200 bytes of content, with all
 * text in UTF-8. The constructors convert the time from milliseconds to seconds, while
 * setNotifyTime stores its argument unchanged. getCmdBytes sizes the frame from the content
 * length, fills the fields in that order, then writes the checksum into the last byte.
 */
package com.draralor.bean.protocol.zf1.bean.cmd.common;

import android.text.TextUtils;

import com.draralor.bean.protocol.CSBaseCmd;

import java.nio.charset.Charset;

public class ZFSendNotifyContentCmd extends CSBaseCmd {

    int notifyType;
    int notifyStatus;
    long notifyTime;
    String notifyTitle;
    String notifyContent;

    public ZFSendNotifyContentCmd(int _notifyType, int _notifyStatus, long _notifyTime, String _notifyTitle, String _notifyContent) {
        super(99);

        notifyType = _notifyType;
        notifyStatus = _notifyStatus;
        // Integer division drops the remainder, so 5500 ms becomes 5 seconds.
        notifyTime = _notifyTime / 1000;
        notifyTitle = _notifyTitle;
        notifyContent = _notifyContent;
    }

    @Override
    public byte[] getCmdBytes() {
        int contentLength = 0;
        // 41 covers the fixed part, so the payload passed to the base class is 36 plus the content
        // length; a 250-byte content is capped at 200, giving a 236-byte payload.
        int totalCmdLength = 41;
        if (!TextUtils.isEmpty(notifyContent)) {
            contentLength = notifyContent.getBytes(Charset.forName("utf-8")).length;
            if (contentLength > 200) {
                contentLength = 200;
            }
            totalCmdLength += contentLength;
        }
        byte[] tmpArray = getBaseCmdBytesHeaderAndDataLength(totalCmdLength - 5);
        int cmdOffset = getDataLengthLength() + 1;

        tmpArray[cmdOffset + 2] = (byte) notifyType;
        // A nonzero status is sent as given, and a status of zero sends 0x1.
        if (notifyStatus != 0) {
            tmpArray[cmdOffset + 3] = (byte) notifyStatus;
        } else {
            int status = 0x1;
            if (contentLength > 200) {
                status = 0x0;
            }
            tmpArray[cmdOffset + 3] = (byte) status;
        }


        // Writes the low 32 bits of the seconds value big-endian, so 0x12345678 becomes 12 34 56
        // 78.
        tmpArray[cmdOffset + 4] = (byte) (notifyTime >> 24);
        tmpArray[cmdOffset + 5] = (byte) (notifyTime >> 16);
        tmpArray[cmdOffset + 6] = (byte) (notifyTime >> 8);
        tmpArray[cmdOffset + 7] = (byte) notifyTime;

        int titleLength = 0;
        // Cutting the title at 30 UTF-8 bytes can split a multi-byte character; a null or empty
        // title leaves all 30 bytes zero.
        if (!TextUtils.isEmpty(notifyTitle)) {
            titleLength = notifyTitle.getBytes(Charset.forName("utf-8")).length;
            // the title field holds at most 30 bytes
            if (titleLength > 30) {
                titleLength = 30;
            }
        }

        for (int i = 0; i < titleLength; i++) {
            tmpArray[cmdOffset + 8 + i] = notifyTitle.getBytes(Charset.forName("utf-8"))[i];
        }
        for (int i = titleLength; i < 30; i++) {
            tmpArray[cmdOffset + 8 + i] = 0;
        }

        // Content bytes follow the title at cmdOffset + 38; a null or empty content writes nothing
        // here, and the frame then has no content bytes.
        for (int i = 0; i < contentLength; i++) {
            tmpArray[cmdOffset + 8 + 30 + i] = notifyContent.getBytes(Charset.forName("utf-8"))[i];
        }

        tmpArray[tmpArray.length - 1] = (byte) CSBaseCmd.checkSum(tmpArray, tmpArray.length);
        return tmpArray;
    }


    public String getNotifyContent() {
        return notifyContent;
    }

    public int getNotifyStatus() {
        return notifyStatus;
    }

    public long getNotifyTime() {
        return notifyTime;
    }

    public String getNotifyTitle() {
        return notifyTitle;
    }

    public int getNotifyType() {
        return notifyType;
    }

    public void setNotifyContent(String notifyContent) {
        this.notifyContent = notifyContent;
    }

    public void setNotifyStatus(int notifyStatus) {
        this.notifyStatus = notifyStatus;
    }

    /**
     * Unlike the constructors, this does not divide by 1000, so the value given is sent as is.
     */
    public void setNotifyTime(long notifyTime) {
        this.notifyTime = notifyTime;
    }

    public void setNotifyTitle(String notifyTitle) {
        this.notifyTitle = notifyTitle;
    }

    public void setNotifyType(int notifyType) {
        this.notifyType = notifyType;
    }

    @Override
    public String toString() {
        return "ZFSendNotifyContentCmd{" +
                "notifyType=" + notifyType +
                ", notifyStatus=" + notifyStatus +
                ", notifyTime=" + notifyTime +
                ", notifyTitle='" + notifyTitle + '\'' +
                ", notifyContent='" + notifyContent + '\'' +
                '}';
    }

    public ZFSendNotifyContentCmd(int _notifyType, int _notifyStatus, long _notifyTime, String _notifyTitle,
                                  String _notifyContent, int accountId) {
        super(99, accountId);

        notifyType = _notifyType;
        notifyStatus = _notifyStatus;
        notifyTime = _notifyTime / 1000;
        notifyTitle = _notifyTitle;
        notifyContent = _notifyContent;

    }
}
