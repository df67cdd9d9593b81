// Stand-in for the UTE watch SDK (com.yc.utesdk, vendor AAR not on Maven Central): the music state the
// app pushes to the device.
package com.yc.utesdk.bean;

public class MusicPushInfo {
    private int playStatus;

    public void setPlayStatus(int playStatus) {
        this.playStatus = playStatus;
    }

    public int getPlayStatus() {
        return playStatus;
    }
}
