/*
 * Maps each incoming integer, which is otherwise ignored, to a new Observable driven by a
 * VersionCheckSubscriber built from this object, first unregistering the commander's previous
 * update listener so that listener stops getting callbacks.
 */
package com.draralor.device.command;

import com.draralor.sdk.listener.CSUpdateListener;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

class ListenerRemover implements Function<Integer, ObservableSource<Integer>> {
    final CSUpdateListener listener;
    final DeviceCommander commander;
    ListenerRemover(DeviceCommander commander, CSUpdateListener listener){
        this.commander = commander;
        this.listener = listener;
    }
    @Override
    public ObservableSource<Integer> apply(Integer integer) throws Exception {
        //移除上次的更新监听
        if(commander.updateListener != null)
            DraraLorManager.getInstance().removeListener(commander.updateListener);
        return Observable.create(new VersionCheckSubscriber(this));
    }
}
