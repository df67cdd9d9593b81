// Stand-in for Realtek's com.realsil.sdk.dfu.utils.ConnectParams: which device a DFU adapter
// connects to and how often it retries.
package com.realsil.sdk.dfu.utils;

public class ConnectParams {

    final String address;
    final int reconnectTimes;
    final int batteryValueFormat;

    private ConnectParams(Builder b) {
        this.address = b.address;
        this.reconnectTimes = b.reconnectTimes;
        this.batteryValueFormat = b.batteryValueFormat;
    }

    public static class Builder {
        private String address;
        private int reconnectTimes;
        private int batteryValueFormat;

        public Builder address(String address) {
            this.address = address;
            return this;
        }

        public Builder reconnectTimes(int times) {
            this.reconnectTimes = times;
            return this;
        }

        public Builder batteryValueFormat(int format) {
            this.batteryValueFormat = format;
            return this;
        }

        public ConnectParams build() {
            return new ConnectParams(this);
        }
    }
}
