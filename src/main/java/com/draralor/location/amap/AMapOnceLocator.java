/*
 * Asks the AMap location client for a single fix and forwards it to a LocationMessageListener. The
 * fix is the most accurate result from the last few seconds. init configures the client.
 * startLocation replaces any earlier OnceResultListener wrapper, builds the client on demand from
 * the application context, and starts it. stopLocation stops the client and drops the wrapper.
 * Results map to a LocationBean, with the SDK error code as the status.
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

public class AMapOnceLocator implements LocationVitaInitManagerInterface {
    /**
     * Stays null if construction in init throws; callers test it before each use.
     */
    public AMapLocationClient client;
    public AMapLocationClientOption clientOption = null;
    OnceResultListener resultListener;
    public AMapOnceLocator() {
    }

    @Override
    public void init(Context context) {//准备获取定位信息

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
//获取最近3s内精度最高的一次定位结果：
//设置setOnceLocationLatest(boolean b)接口为true，启动定位时SDK会返回最近3s内精度最高的一次定位结果。如果设置其为true，setOnceLocation(boolean b)接口也会被设置为true，反之不会，默认为false。
            clientOption.setInterval(1000);
            // With this set, the client returns one result per start instead of calling back every
            // 1000 ms.
            clientOption.setOnceLocationLatest(true);
//给定位客户端对象设置定位参数
            clientOption.setWifiActiveScan(true);
            client.setLocationOption(clientOption);
        }
    }

    @Override
    public void startLocation(LocationMessageListener listener) {//开启获取一次定位信息
        try {
            // Drops the wrapper from an earlier call, so a repeated start reports only to the
            // newest listener.
            if (resultListener != null) {
                client.unRegisterLocationListener(resultListener);
                resultListener = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        resultListener = new OnceResultListener(listener);
        // init is retried here, so callers need not call it first.
        if (client == null) {
            init(VitaPhoneApplication.getInstance());
        }
        if (client != null) {
            client.setLocationListener(resultListener);
            client.startLocation();
        } else {
            // With no client, failure code 4100 goes to the caller at once with a placeholder
            // bean, and nothing is started.
            LocationBean locationBean = new LocationBean(0,0,"","",0,2,0);
            listener.onSendMessageStatus(false, 4100, locationBean);
        }
    }

    @Override
    public void stopLocation() {
        // Clearing resultListener afterwards leaves the next startLocation nothing to unregister.
        if (client != null) {
            client.stopLocation();
            if (resultListener != null) {
                client.unRegisterLocationListener(resultListener);
                resultListener = null;
            }
        }
    }

    private class OnceResultListener implements AMapLocationListener {
        private LocationMessageListener listener;
        public OnceResultListener(LocationMessageListener listener) {
            this.listener = listener;
        }

        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // A null listener or a null result is ignored without any report.
            if (this.listener == null) {
                return;
            }
            if (amapLocation == null) {
                return;
            }
            else if (amapLocation.getErrorCode() == 0) {

                //可在其中解析amapLocation获取相应内容。

                LocationBean locationBean = null;
                try {
                    // parseInt on the ad code throws for a non-numeric value. The exception is
                    // only printed, so success is still sent with a null bean.
                    locationBean = new LocationBean(amapLocation.getLatitude(), amapLocation.getLongitude(), amapLocation.getProvince(), amapLocation.getCity(), amapLocation.getDistrict(), amapLocation.getCityCode(), Integer.parseInt(amapLocation.getAdCode()), amapLocation.getAddress(), amapLocation.getCountry(), amapLocation.getStreet(), amapLocation.getStreetNum(), amapLocation.getAoiName(), amapLocation.getPoiName(), amapLocation.getLocationDetail(), (amapLocation.getLocationType()),LocationBean.GPS_TYPE_GCJ02, amapLocation.getAccuracy());

                } catch (Exception e) {
                    e.printStackTrace();
                }

                listener.onSendMessageStatus(true, 0, locationBean);
            } else {
                //定位失败,
                //依据错误码和详细错误信息帮助在相应内容上提供指导和支持

                CSLOG.i("sss", "定位信息：失败 " + amapLocation.toString());
                // The failure bean carries what the SDK still provides: coordinates, city, city
                // code, type and accuracy, tagged GPS_TYPE_GCJ02.
                LocationBean locationBean = new LocationBean(amapLocation.getLatitude(), amapLocation.getLongitude(), amapLocation.getCity(), amapLocation.getCityCode(), (amapLocation.getLocationType()), LocationBean.GPS_TYPE_GCJ02, amapLocation.getAccuracy());

                listener.onSendMessageStatus(false, amapLocation.getErrorCode(),locationBean);
            }
        }
    }
}
