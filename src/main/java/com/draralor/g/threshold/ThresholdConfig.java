package com.draralor.g.threshold;

import com.draralor.device.update.DeviceController;

public class ThresholdConfig extends DeviceController {

    protected ThresholdConfig() {
    }

    public static ThresholdConfig getInstance() {
        return InstanceHolder.instance;
    }


    /**
     * Created on first getInstance call; JVM class initialization gives concurrent first callers
     * the same instance.
     */
    private static class InstanceHolder {
        private static ThresholdConfig instance = new ThresholdConfig();
    }

    @Override
    protected int getDeviceNumber() {
        return 7;
    }
}
