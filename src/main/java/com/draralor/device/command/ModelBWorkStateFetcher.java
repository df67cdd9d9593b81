package com.draralor.device.command;

import com.draralor.bean.device.CSDeviceInfo;

public class ModelBWorkStateFetcher extends DeviceCommander {
    protected ModelBWorkStateFetcher(){

    }

    /**
     * 获取单例
     * @return
     */
    public static ModelBWorkStateFetcher getInstance(){
        return Holder.INSTANCE;
    }

    /**
     * 数据源类型
     * @return
     */
    @Override
    protected int getDataSourceType() {
        // 476 distinguishes this model from ModelAWorkStateFetcher, which uses 474.
        return CSDeviceInfo.DEVICE_SOURCE_SUANHUA_TAG;
    }

    @Override
    protected int getFrameCount() {
        return 12;
    }

    private static class Holder {
        /**
         * The holder class creates the instance only when getInstance first reads it.
         */
        private static ModelBWorkStateFetcher INSTANCE = new ModelBWorkStateFetcher();
    }
}
