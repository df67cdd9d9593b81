package com.draralor.g.slot;

import com.draralor.device.update.DeviceController;

public class SlotConfig extends DeviceController{

    protected SlotConfig() {
    }

    public static SlotConfig getInstance() {
        return InstanceHolder.instance;
    }


    /**
     * Loaded on first getInstance call; class initialization runs once, giving one shared
     * instance.
     */
    private static class InstanceHolder {
        private static SlotConfig instance = new SlotConfig();
    }

    @Override
    protected int getDeviceNumber() {
        return 10;
    }
}
