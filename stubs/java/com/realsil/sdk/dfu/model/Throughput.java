// Stand-in for Realtek's com.realsil.sdk.dfu.model.Throughput: transfer speed of an image upload.
package com.realsil.sdk.dfu.model;

public class Throughput {

    private final long bytes;
    private final long millis;

    public Throughput(long bytes, long millis) {
        this.bytes = bytes;
        this.millis = millis;
    }

    @Override
    public String toString() {
        long speed = millis > 0 ? bytes * 1000 / millis : 0;
        return "Throughput{bytes=" + bytes + ", millis=" + millis + ", speed=" + speed + "B/s}";
    }
}
