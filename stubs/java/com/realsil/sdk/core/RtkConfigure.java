// Stand-in for Realtek's com.realsil.sdk.core.RtkConfigure (Realsil Bluetooth SDK, a vendor AAR
// not served by Maven Central): the SDK's log settings.
package com.realsil.sdk.core;

public final class RtkConfigure {

    final boolean debugEnabled;
    final boolean printLog;
    final String logTag;

    private RtkConfigure(Builder b) {
        this.debugEnabled = b.debugEnabled;
        this.printLog = b.printLog;
        this.logTag = b.logTag;
    }

    public static final class Builder {
        private boolean debugEnabled;
        private boolean printLog;
        private String logTag = "Realsil";

        public Builder debugEnabled(boolean enabled) {
            this.debugEnabled = enabled;
            return this;
        }

        public Builder printLog(boolean printLog) {
            this.printLog = printLog;
            return this;
        }

        public Builder logTag(String tag) {
            this.logTag = tag;
            return this;
        }

        public RtkConfigure build() {
            return new RtkConfigure(this);
        }
    }
}
