package com.draralor.device.control;

import com.draralor.sdk.listener.CSUpdateListener;
import com.draralor.three.sdk.DraraLorManager;

import f.a.d_2;
import f.a.g_2;
import f.a.m.e_2;

/**
 * Each incoming value starts a fresh version fetch, and the value itself is ignored.
 */
class VersionUpdateFlatMapper implements e_2<Integer, g_2<Integer>> {

    final DeviceOperatorImpl operator;
    final CSUpdateListener listener;

    VersionUpdateFlatMapper(DeviceOperatorImpl operator, CSUpdateListener listener) {
        this.operator = operator;
        this.listener =listener;
    }

    @Override
    public g_2<Integer> apply(Integer obj) throws Exception {
        // drop the listener left over from a previous step before fetching the version
        if(operator.updateListener!=null){
            DraraLorManager.getInstance().removeListener(operator.updateListener);
        }
        // The removal has to come first, because subscribing overwrites operator.updateListener.
        return d_2.d(new VersionFetchSource(VersionUpdateFlatMapper.this));
    }
}
