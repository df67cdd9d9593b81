/*
 * Shows a QR code for the current user. On creation it sets the title, inflates the layout and
 * looks up the image view. It then requests the code using the user's aid, and on success draws
 * the returned URL as a square bitmap. A failed request or a non-zero response code only shows an
 * error message.
 */
package com.draralor.activity.user.third;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.base.BaseTitleActivity;
import com.draralor.bean.zxing.QrCodeBean;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSRequest;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.utils.CSJSONParseUtil;
import com.draralor.zxing.encode.QrEncoder;
import com.draralor.zxing.view.DisplayUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class WeiXinQrcodeActivity extends BaseTitleActivity {

    private ImageView qrImageView;
    /**
     * Holds the parsed server response; it stays null until a request succeeds.
     */
    public QrCodeBean qrCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title is set before setContentView, and initViews must run after it because the
        // image view exists only once the layout is inflated.
        initTitle();
        setContentView(R.layout.wei_xin_qrcode_activity);
        initViews();
        loadQrCode();
    }

    private void initViews() {
        qrImageView = (ImageView) findViewById(R.id.iv_qrcode);
    }

    private void showQrCode(String contentString) {
        // The bitmap is 270 dp on each side, converted to pixels for this screen, so its pixel
        // size depends on the display density.
        int bitMapSize = DisplayUtils.dpToPx(this, 270);
        Bitmap bitmap = QrEncoder.encode(contentString,
                bitMapSize, bitMapSize);

        qrImageView.setImageBitmap(bitmap);
    }

    private void initTitle() {
        setTitle(getString(R.string.setting_advent_qrcode));
    }

    /***加载二维码**/
    public void loadQrCode() {
        showLoading(getString(R.string.public_wait));
        // The request targets the REQ_HOST host, and the logged-in user's aid is the only URL
        // parameter. Its result is handled on the main thread.
        DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder().setRequestType(CSRequest.REQ_GET)
                .setReqHost(CSRequest.REQ_HOST)
                .setUrlId(R.string.get_qr_code)
                .setIsTimeout(true)
                .setUrlParams(new String[]{VitaPhoneApplication.getInstance().getUserInfo().getAid() + ""}))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSBaseNetResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        showError(getString(R.string.public_get_fail));
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CSBaseNetResponse response) {
                        hideLoading();
                        if (response == null || 0 != response.getCode()) {
                            // A null response or a non-zero code is routed to onError, so both
                            // cases show the same failure message as a network error.
                            onError(new Exception());
                        } else {
                            // The data is parsed into a QrCodeBean, and its URL becomes the QR
                            // content.
                            qrCode = CSJSONParseUtil.fromJson(response.getData().toString(), QrCodeBean.class);
                            showQrCode(qrCode.getUrl());
                        }

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
