/*
 * Wraps the AMap location client so the app gets a fresh position every five seconds through a
 * LocationMessageListener. init builds the client in high-accuracy mode with active Wi-Fi
 * scanning. startLocation swaps in a new AMapResultListener wrapper, retries init with the
 * application context if the client is missing, and starts the client. stopLocation halts the
 * client and unregisters the wrapper. Each SDK callback becomes a LocationBean, passed on with a
 * success flag and an error code.
 */
package com.draralor.location.amap;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.draralor.VitaPhoneApplication;
import com.draralor.location.base.LocationBean;
import com.draralor.location.base.LocationMessageListener;
import com.draralor.location.base.LocationVitaInitManagerInterface;
import com.draralor.utils.CSLOG;

public class AMapContinuousLocator implements LocationVitaInitManagerInterface {
        /**
         * Null until init succeeds; startLocation and stopLocation both check it before use.
         */
        public AMapLocationClient client;
        public AMapLocationClientOption clientOption = null;
         AMapResultListener resultListener;
        @Override
        public void init(Context context) {//准备获取定位信息
            // The privacy flags are set before the client is built. If the constructor throws,
            // client stays null and startLocation reports failure instead.
            AMapLocationClient.updatePrivacyShow(context, true, true);
            AMapLocationClient.updatePrivacyAgree(context, true);
            try {
                client = new AMapLocationClient(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
//初始化AMapLocationClientOption对象
            if (client != null) {
                clientOption = new AMapLocationClientOption();
//设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
                clientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
                // 5 * 1000 = 5000 ms between fixes; the client keeps calling back at this pace
                // until stopLocation.
                clientOption.setInterval(5 * 1000);//设置定位间隔
//给定位客户端对象设置定位参数
                clientOption.setWifiActiveScan(true);
                client.setLocationOption(clientOption);
            }
        }

        @Override
        public void startLocation(LocationMessageListener listener) {//开启获取定位信息
            try {
                // Unregisters the previous wrapper first, so only the listener from the latest
                // call keeps receiving fixes. The try block keeps a failure here from blocking the
                // new start.
                if (resultListener != null) {
                    client.unRegisterLocationListener(resultListener);
                    resultListener = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            resultListener = new AMapResultListener(listener);
            // Lets startLocation work even when init was never called or failed.
            if (client == null) {
                init(VitaPhoneApplication.getInstance());
            }
            if (client != null) {
                client.setLocationListener(resultListener);
                client.startLocation();
            } else {

                // Reached only when the client could not be built. The failure is reported
                // synchronously with code 4100 and a placeholder bean.
                LocationBean locationBean = new LocationBean(0,0,"","",0,2,0);
                listener.onSendMessageStatus(false, 4100, locationBean);
            }
        }

        @Override
        public void stopLocation() {
            // Does nothing if the client was never built. Clearing resultListener makes the next
            // startLocation skip the unregister step.
            if (client != null) {
                client.stopLocation();
                if (resultListener != null) {
                    client.unRegisterLocationListener(resultListener);
                    resultListener = null;
                }
            }
        }

        private class AMapResultListener implements AMapLocationListener {
            private LocationMessageListener listener;
            public AMapResultListener(LocationMessageListener listener) {
                this.listener = listener;
            }

            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                if (this.listener == null) {
                    return;
                }
                if (amapLocation == null) {
                    return;
                }
                else if (amapLocation.getErrorCode() == 0) {

                    //可在其中解析amapLocation获取相应内容。
                    LocationBean locationBean = null;
                    // This branch handles an error code of 0. If the ad code is not numeric,
                    // parseInt throws and the exception is only printed, so the listener still
                    // gets success with a null bean.
                    try {
                        locationBean = new LocationBean(amapLocation.getLatitude(), amapLocation.getLongitude(), amapLocation.getProvince(), amapLocation.getCity(), amapLocation.getDistrict(), amapLocation.getCityCode(), Integer.parseInt(amapLocation.getAdCode()), amapLocation.getAddress(), amapLocation.getCountry(), amapLocation.getStreet(), amapLocation.getStreetNum(), amapLocation.getAoiName(), amapLocation.getPoiName(), amapLocation.getLocationDetail(), (amapLocation.getLocationType()),LocationBean.GPS_TYPE_GCJ02, amapLocation.getAccuracy());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    listener.onSendMessageStatus(true, 0, locationBean);
                } else {
                    //定位失败,
                    //依据错误码和详细错误信息帮助在相应内容上提供指导和支持

                    CSLOG.i("sss", "定位信息：失败 " + amapLocation.toString());
                    // On failure a shorter bean keeps coordinates, city, city code, location type
                    // and accuracy. The SDK's error code is passed through as the status code.
                    LocationBean locationBean = new LocationBean(amapLocation.getLatitude(), amapLocation.getLongitude(), amapLocation.getCity(), amapLocation.getCityCode(), (amapLocation.getLocationType()), LocationBean.GPS_TYPE_GCJ02, amapLocation.getAccuracy());

                    listener.onSendMessageStatus(false, amapLocation.getErrorCode(),locationBean);
                }
            }
        }
    }
