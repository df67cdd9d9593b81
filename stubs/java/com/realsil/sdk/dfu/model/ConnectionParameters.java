// Stand-in for Realtek's com.realsil.sdk.dfu.model.ConnectionParameters: the BLE connection
// parameters asked for during an upload (intervals in 1.25 ms units, timeout in 10 ms units).
package com.realsil.sdk.dfu.model;

public class ConnectionParameters {

    public final int minInterval;
    public final int maxInterval;
    public final int latency;
    public final int timeout;

    private ConnectionParameters(Builder b) {
        this.minInterval = b.minInterval;
        this.maxInterval = b.maxInterval;
        this.latency = b.latency;
        this.timeout = b.timeout;
    }

    public static class Builder {
        private int minInterval = 6;
        private int maxInterval = 17;
        private int latency;
        private int timeout = 500;

        public Builder setMinInterval(int minInterval) {
            this.minInterval = minInterval;
            return this;
        }

        public Builder setMaxInterval(int maxInterval) {
            this.maxInterval = maxInterval;
            return this;
        }

        public Builder setLatency(int latency) {
            this.latency = latency;
            return this;
        }

        public Builder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public ConnectionParameters build() {
            return new ConnectionParameters(this);
        }
    }
}
