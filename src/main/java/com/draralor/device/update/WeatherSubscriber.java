/*
 * On subscription, installs a WeatherListener as controller.connectListener and registers it. It
 * then has the controller send the weather with the same emitter, and the listener later emits
 * deviceInfo or an error. Registering first lets even an early answer reach the listener.
 */
package com.draralor.device.update;

import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.three.sdk.DraraLorManager;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class WeatherSubscriber implements ObservableOnSubscribe<CSDeviceInfo> {
    final WeatherSend weatherSend;
    final CSDeviceInfo deviceInfo;

    WeatherSubscriber(WeatherSend weatherSend, CSDeviceInfo deviceInfo) {
        this.weatherSend = weatherSend;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public void subscribe(ObservableEmitter<CSDeviceInfo> emitter) throws Exception {
        weatherSend.controller.connectListener = new WeatherListener(this, emitter);
        DraraLorManager.getInstance().addListener(weatherSend.controller.connectListener);
        weatherSend.controller.sendWeather(emitter, deviceInfo);
    }
}
