package com.draralor.device.command;

import com.draralor.bean.device.CSDeviceInfo;

public class ModelAWorkStateFetcher extends DeviceCommander {
    protected ModelAWorkStateFetcher(){

    }

    /**
     * 获取单例
     * @return
     */
    public static ModelAWorkStateFetcher getInstance(){
        return Holder.INSTANCE;
    }

    /**
     * 数据源类型
     * @return
     */
    @Override
    protected int getDataSourceType() {
        // 474 distinguishes this model from ModelBWorkStateFetcher, which uses 476.
        return CSDeviceInfo.DEVICE_SOURCE_LIANREN_TAG;
    }

    @Override
    protected int getFrameCount() {
        return 12;
    }

    private static class Holder {
        /**
         * The holder class creates the instance only when getInstance first reads it.
         */
        private static ModelAWorkStateFetcher INSTANCE = new ModelAWorkStateFetcher();
    }
}
