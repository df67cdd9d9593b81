/*
 * Shows the signed-in user's account, name and avatar, and routes taps on the profile menu to
 * other screens. onResume refreshes the user fields, the update badge and the doctor entry.
 * clickCard acts only once userInfo has been loaded. The "my doctor" entry posts a signed request
 * and opens the returned URL, either directly or through a privacy guide. The share entry captures
 * the scroll view into a file after a permission check. Network subscriptions are collected in
 * mDisposables and cleared in onDestroy; onEvent relies on mApplication, which init sets.
 */
package com.draralor.activity.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralor.VitaPhoneApplication;
import com.draralor.activity.device.AddBindDeviceActivity;
import com.draralor.activity.device.DeviceInfoActivity;
import com.draralor.activity.evaluation.EvaluationTipActivity;
import com.draralor.activity.main.MainActivity;
import com.draralor.activity.report.YearMonthWeekReportActivity;
import com.draralor.activity.user.info.HealthFileActivity;
import com.draralor.activity.user.info.TextJoiner;
import com.draralor.activity.user.info.UserInfoChangedEvent;
import com.draralor.activity.user.register.RegisterUserInfoActivity;
import com.draralor.activity.user.third.WeiXinQrcodeActivity;
import com.draralor.base.LoadingFragment;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.bean.lianren.LianRenRequest;
import com.draralor.crypto.SignHelper;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.network.bean.CSRequest;
import com.draralor.phone.CodeConstants;
import com.draralor.phone.R;
import com.draralor.settings.PreferenceStore;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.utils.ButtonUtils;
import com.draralor.utils.CSDateFormatUtil;
import com.draralor.utils.CSDeviceUtils;
import com.draralor.utils.CSJSONParseUtil;
import com.draralor.utils.CSLOG;
import com.draralor.utils.StringUtil;
import com.draralor.utils.file.CSFileUtils;
import com.draralor.utils.photo.GlideUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.social.ScrollViewCapture;
import app.social.ShareHelper;
import app.util.DisplayUtils;
import app.util.permission.PermissionRequester;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.Subscribe;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.UUID;

public class NewMineFragment extends LoadingFragment {
    private static final String TAG = NewMineFragment.class.getSimpleName();
    @BindView(R.id.iv_user_head)
    ImageView ivUserHead;
    @BindView(R.id.mine_fragment_sv)
    ScrollView mMineFragmentSv;
    @BindView(R.id.tv_account)
    TextView tvAccount;
    @BindView(R.id.tv_app_version)
    TextView tvAppVersion;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_update_new)
    TextView tvUpdateNew;
    /**
     * Client for the IWXAPI SDK; created and registered only in testWxShareRegister, which also
     * registers a broadcast receiver that re-registers the app id on refresh.
     */
    IWXAPI api;
    /**
     * Whether a newer version is available; updateVersionUI stores it, and clickCard reads it to
     * choose between starting the update flow and showing a message.
     */
    boolean isNew;
    private VitaPhoneApplication mApplication;
    /**
     * Share helper built with a 512x512 thumbnail in testWxShareRegister and kept as a field,
     * unlike the per-call helper in testWxShare.
     */
    ShareHelper tmpShareUtil;
    /**
     * Cached copy of the application's user info, refreshed by updateUserInfo and by onEvent;
     * clickCard ignores every tap while it is null.
     */
    CSUserInfo userInfo;
    /**
     * Holds every request subscription made by getUrlGotoMyDoctor, so that onDestroy can dispose
     * any that are still pending.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    /**
     * Returns the top-left square of the bitmap as JPEG bytes at quality 100, drawn through an
     * RGB_565 copy. For a 300x200 input, the side is min(300, 200) = 200, so the 200x200 region
     * starting at (0,0) is encoded. When needRecycle is true, the source bitmap is recycled right
     * after drawing, and the intermediate bitmap is always recycled after compression.
     */
    public static byte[] getBytesFromBitmapChunk(Bitmap bitmap, boolean needRecycle) {
        // Both dimensions take the shorter side, so the output is always square and never reads
        // outside the source.
        int width = bitmap.getHeight() > bitmap.getWidth() ? bitmap.getWidth() : bitmap.getHeight();
        int width2 = bitmap.getHeight() > bitmap.getWidth() ? bitmap.getWidth() : bitmap.getHeight();
        Bitmap createBitmap = Bitmap.createBitmap(width, width2, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(createBitmap);
        // Draws the square part again with the bitmap height when closing the stream fails
        while (true) {
            canvas.drawBitmap(bitmap, new Rect(0, 0, width, width2), new Rect(0, 0, width, width2), null);
            if (needRecycle) {
                bitmap.recycle();
            }
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            createBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            createBitmap.recycle();
            // The bytes are copied out before the stream is closed, so the returned array does not
            // depend on the close succeeding.
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            try {
                byteArrayOutputStream.close();
                return byteArray;
            } catch (Exception e) {
                width = bitmap.getHeight();
                width2 = bitmap.getHeight();
            }
        }
    }

    /**
     * Captures the whole scroll view into a JPEG under the external "screenShot/shareTmp/" folder,
     * named by the current time in milliseconds. It then shares that file with a 200x200 thumbnail
     * through ShareHelper, using the app's FileProvider authority. All three bitmaps are recycled
     * after shareImage returns. Any exception is printed and swallowed, so a failed capture or
     * share shows nothing to the user.
     */
    private void testWxShare() {
        String str = CSFileUtils.getExternalFileDirPath("screenShot/shareTmp/") + System.currentTimeMillis() + ".jpg";
        try {
            Bitmap captureScrollView = ScrollViewCapture.captureScrollView(this.mMineFragmentSv, str);
            Bitmap decodeResource = BitmapFactory.decodeResource(getResources(), R.drawable.img_share_thumb);
            // The scaled copy is a separate bitmap, which is why both decodeResource and
            // createScaledBitmap are recycled below.
            Bitmap createScaledBitmap = Bitmap.createScaledBitmap(decodeResource, 200, 200, true);
            ShareHelper shareHelper = new ShareHelper(getActivity(), createScaledBitmap, Boolean.valueOf(false), "com.draralor.phone.fileprovider");
            File file = new File(str);
            shareHelper.shareImage(file, captureScrollView);
            captureScrollView.recycle();
            decodeResource.recycle();
            createScaledBitmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void testWxShareRegister() {
        Bitmap createScaledBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.img_share_thumb), 512, 512, true);
        this.tmpShareUtil = new ShareHelper(getActivity(), createScaledBitmap, Boolean.valueOf(false), "com.draralor.phone.fileprovider");
        // Creates the API client and registers the app id immediately, so it can be used before
        // any refresh broadcast arrives.
        this.api = WXAPIFactory.createWXAPI(getActivity(), ShareHelper.wxAppId, true);
        this.api.registerApp(ShareHelper.wxAppId);
        // The receiver is registered on the host activity and repeats registerApp whenever the
        // refresh action is broadcast.
        getActivity().registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                NewMineFragment.this.api.registerApp(ShareHelper.wxAppId);
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    /**
     * Reloads the user from the application singleton and fills the account, name and avatar
     * views; if no user is stored, nothing changes. The account line uses the first non-empty
     * value among phone, login name and third-party login name. The phone is followed by a
     * newline, while the other two are preceded by one.
     */
    private void updateUserInfo() {
        this.userInfo = VitaPhoneApplication.getAppInstance().getUserInfo();
        if (this.userInfo != null) {
            if (!TextUtils.isEmpty(this.userInfo.getPhone())) {
                TextView textView = this.tvAccount;
                StringBuilder sb = new StringBuilder();
                sb.append(this.userInfo.getPhone());
                sb.append("\n");
                textView.setText(sb.toString());
            } else if (!TextUtils.isEmpty(this.userInfo.getLoginname())) {
                TextView textView2 = this.tvAccount;
                StringBuilder sb2 = new StringBuilder();
                sb2.append("\n");
                sb2.append(this.userInfo.getLoginname());
                textView2.setText(sb2.toString());
            } else if (!TextUtils.isEmpty(this.userInfo.getThirdPartLoginname())) {
                TextView textView3 = this.tvAccount;
                StringBuilder sb3 = new StringBuilder();
                sb3.append("\n");
                sb3.append(this.userInfo.getThirdPartLoginname());
                textView3.setText(sb3.toString());
            }
            String str = "";
            // Avatar URL built from a string resource formatted with the user's pid.
            String iconUrl = getResources().getString(R.string.download_photo, "" + this.userInfo.getPid());
            // Both name parts are trimmed for the initial, but the label below concatenates the
            // untrimmed parts.
            String joinText = TextJoiner.joinText(this.userInfo.getSurname().trim(), this.userInfo.getFirstname().trim());
            if (!TextUtils.isEmpty(joinText)) {
                // The last character of the full name is drawn as a text avatar
                str = joinText.substring(joinText.length() - 1, joinText.length());
                this.tvName.setText(this.userInfo.getSurname().concat(this.userInfo.getFirstname()));
            }
            if (TextUtils.isEmpty(str)) {
                // Sex code 108 selects the woman placeholder, and any other value selects the man
                // placeholder; either way, the remote icon replaces it once loaded.
                if (this.userInfo.getSex() == 108) {
                    GlideUtil.showCircleIcon(getContext(), iconUrl, this.ivUserHead, R.drawable.ic_head_woman, this.userInfo.getUpdatets());
                } else {
                    GlideUtil.showCircleIcon(getContext(), iconUrl, this.ivUserHead, R.drawable.ic_head_man, this.userInfo.getUpdatets());
                }
            } else {
                // Builds a 53dp by 53dp placeholder drawable from the initial, with a 36dp
                // measure, which is shown until the remote avatar loads.
                Drawable createTextImageByUserInfo = GlideUtil.createTextImageByUserInfo(getContext(), DisplayUtils.dpToPx(53.0f), DisplayUtils.dpToPx(53.0f), DisplayUtils.dpToPx(36.0f), str, this.userInfo);
                GlideUtil.showCircleIcon(getContext(), iconUrl, this.ivUserHead, createTextImageByUserInfo, this.userInfo.getUpdatets());
            }
        }
    }

    /**
     * Single handler for every menu entry. Repeated fast taps on the same view id are dropped by
     * ButtonUtils. Nothing happens while the host activity or userInfo is null. Every case returns
     * after launching at most one action.
     */
    @OnClick({R.id.new_mine_fragment_view, R.id.tv_hotline, R.id.tv_health_file, R.id.tv_date_report, R.id.tv_setting, R.id.ll_version_update, R.id.tv_share, R.id.iv_user_avatar, R.id.tv_update_user_info, R.id.tv_weixin_qrcode, R.id.tv_cuff_history, R.id.tv_framingham_evaluation, R.id.tv_icvd_evaluation, R.id.tv_my_doctor})
    void clickCard(View view) {
        if (!ButtonUtils.isFastDoubleClick(view.getId())) {
            Intent intent = null;
            if (!(getActivity() == null || this.userInfo == null)) {
                switch (view.getId()) {
                    case R.id.new_mine_fragment_view:
                        startActivity(new Intent(getActivity(), AboutUsActivity.class));
                        return;
                    case R.id.tv_hotline:
                        try {
                            StringBuilder sb = new StringBuilder();
                            sb.append("tel:");
                            sb.append(getString(R.string.setting_custom_service_phone_num));
                            // ACTION_DIAL only opens the dialer with the number filled in, so no
                            // call permission is needed; a failure to start it shows a generic
                            // error.
                            intent = new Intent("android.intent.action.DIAL", Uri.parse(sb.toString()));
                            startActivity(intent);
                            return;
                        } catch (Exception e) {
                            showError(R.string.net_error_unknow);
                            return;
                        }
                    case R.id.tv_health_file:
                        startActivity(new Intent(getActivity(), HealthFileActivity.class));
                        return;
                    case R.id.tv_date_report:
                        startActivity(new Intent(getActivity(), YearMonthWeekReportActivity.class));
                        return;
                    case R.id.tv_setting:
                        startActivity(new Intent(getActivity(), SettingActivity.class));
                        return;
                    case R.id.ll_version_update:
                        // Casting to MainActivity requires the fragment to be hosted by
                        // MainActivity; without a pending update, only a message is shown.
                        if (this.isNew) {
                            ((MainActivity) getActivity()).startUpdateFlow();
                            return;
                        } else {
                            showMsg(R.string.apk_update_new_version);
                            return;
                        }
                    case R.id.tv_update_user_info:
                    case R.id.iv_user_avatar:
                        Intent intent2 = new Intent(getActivity(), RegisterUserInfoActivity.class);
                        // The "update" flag makes the registration screen act as an edit of the
                        // existing profile.
                        intent2.putExtra("flag", "update");
                        startActivity(intent2);
                        return;
                    case R.id.tv_framingham_evaluation:
                        Intent intent3 = new Intent(getContext(), EvaluationTipActivity.class);
                        // Both evaluation entries open the same activity; the "type" extra, 0 here
                        // and 1 below, selects which evaluation it shows.
                        intent3.putExtra("type", 0);
                        startActivity(intent3);
                        return;
                    case R.id.tv_icvd_evaluation:
                        Intent intent4 = new Intent(getContext(), EvaluationTipActivity.class);
                        intent4.putExtra("type", 1);
                        startActivity(intent4);
                        return;
                    case R.id.tv_my_doctor:
                        // Uses the first of phone, login name or third-party login name that is
                        // non-empty and passes isMobileNO. If none qualifies, an error tagged
                        // "[-10000]" is shown and no request is made.
                        if (this.userInfo != null && !TextUtils.isEmpty(this.userInfo.getPhone()) && StringUtil.isMobileNO(this.userInfo.getPhone())) {
                            getUrlGotoMyDoctor(this.userInfo.getPhone());
                            return;
                        } else if (this.userInfo != null && !TextUtils.isEmpty(this.userInfo.getLoginname()) && StringUtil.isMobileNO(this.userInfo.getLoginname())) {
                            getUrlGotoMyDoctor(this.userInfo.getLoginname());
                            return;
                        } else if (this.userInfo == null || TextUtils.isEmpty(this.userInfo.getThirdPartLoginname()) || !StringUtil.isMobileNO(this.userInfo.getThirdPartLoginname())) {
                            StringBuilder sb2 = new StringBuilder();
                            sb2.append(getString(R.string.public_data_exception));
                            sb2.append("[-10000]");
                            showError(sb2.toString());
                            return;
                        } else {
                            getUrlGotoMyDoctor(this.userInfo.getThirdPartLoginname());
                            return;
                        }
                    case R.id.tv_weixin_qrcode:
                        startActivity(new Intent(getActivity(), WeiXinQrcodeActivity.class));
                        return;
                    case R.id.tv_cuff_history:
                        Intent intent5 = new Intent(getActivity(), WebActivity.class);
                        // The web screen chooses its page from the urlType extra, 10 for this
                        // entry.
                        intent5.putExtra("urlType", 10);
                        startActivity(intent5);
                        return;
                    case R.id.tv_share:
                        // Sharing needs a runtime permission first (request code 214). A denial is
                        // silently ignored, and a grant runs testWxShare.
                        PermissionRequester.request(getActivity(), 214, "不能分享图片", new PermissionRequester.PermissionCallback() {
                            public void onDenied(int requestCode) {
                            }

                            public void onGranted(int requestCode) {
                                NewMineFragment.this.testWxShare();
                            }
                        });
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Requests the doctor-service URL for the given mobile number and shows a loading state until
     * a result arrives. The parameters are a random UUID nonce, a "yyyy-MM-dd HH:mm:ss" timestamp,
     * the phone and url_type "38". They are signed, and the same values are copied into a
     * LianRenRequest, which is posted as JSON. Only that request object is sent; the map serves to
     * compute the signature.
     */
    public void getUrlGotoMyDoctor(final String phone) {
        showLoading(getString(R.string.public_wait));
        String uuid = UUID.randomUUID().toString();
        String format = CSDateFormatUtil.format(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("appid", "YOUR_LIANREN_APP_ID");
        hashMap.put("product_id", "YOUR_LIANREN_PRODUCT_ID");
        hashMap.put("nonce_str", uuid);
        hashMap.put("timestamp", format);
        hashMap.put("user_phone", phone);
        hashMap.put("url_type", "38");
        // The signature is computed before "sign" is put into the map, so it covers only the other
        // six fields.
        String createSign = SignHelper.createSign(hashMap);
        // The RSA key is chosen by the same isReleaseServer flag as the endpoint below, so release
        // and test requests are each signed with their own key.
        String rsaSign = SignHelper.rsaSign(DraraLorBase.getInstance().isReleaseServer() ? "YOUR_RELEASE_RSA_PRIVATE_KEY" : "YOUR_SANDBOX_RSA_PRIVATE_KEY", createSign);
        hashMap.put("sign", rsaSign);
        LianRenRequest lianRenRequest = new LianRenRequest();
        lianRenRequest.setAppid("YOUR_LIANREN_APP_ID");
        lianRenRequest.setProduct_id("YOUR_LIANREN_PRODUCT_ID");
        lianRenRequest.setNonce_str(uuid);
        lianRenRequest.setTimestamp(format);
        lianRenRequest.setUser_phone(phone);
        lianRenRequest.setUrl_type("38");
        lianRenRequest.setSign(rsaSign);
        // The request runs on the IO scheduler and callbacks are delivered on the main thread, so
        // the UI calls inside them are made on that thread.
        DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder().setRequestType(CSRequest.REQ_POST).setUrlId(DraraLorBase.getInstance().isReleaseServer() ? R.string.lianren_get_url : R.string.lianren_get_url_test).setIsTimeout(true).setJson(CSJSONParseUtil.toJson(lianRenRequest))).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer<CSBaseNetResponse>() {
            public void onComplete() {
            }

            // Always hides the loading state first. Errors other than CSOkHttpError, including
            // null, show a generic message. A CSOkHttpError shows the doctor error text followed
            // by its type in brackets, for example "[1007]" when a null response is routed here
            // from onNext.
            public void onError(Throwable e) {
                NewMineFragment.this.hideLoading();
                if (e == null || !(e instanceof CSOkHttpError)) {
                    NewMineFragment newMineFragment = NewMineFragment.this;
                    newMineFragment.showMsg(newMineFragment.getString(R.string.net_error_unknow));
                    return;
                }
                StringBuilder sb = new StringBuilder();
                sb.append(NewMineFragment.this.getString(R.string.my_exclusive_doctor_error));
                sb.append("[");
                sb.append(((CSOkHttpError) e).getType());
                sb.append("]");
                NewMineFragment.this.showMsg(sb.toString());
            }

            public void onNext(CSBaseNetResponse response) {
                NewMineFragment.this.hideLoading();
                // Only code 200 counts as success; other codes are passed to onError with the
                // server's code and message.
                if (response == null || 200 != response.getCode()) {
                    if (response != null) {
                        onError(new CSOkHttpError(response.getCode(), response.getMsg()));
                    } else {
                        onError(new CSOkHttpError(1007, NewMineFragment.this.getString(R.string.net_error_unknow)));
                    }
                } else {
                    CSLOG.i("getUrlGotoMyDoctor", response.toString());
                    // The response data's string form is used as the URL to open.
                    String url = response.getData().toString();
                    // If the privacy agreement is already recorded for this phone, the URL opens
                    // in an external viewer. Otherwise the guide screen gets the URL and the phone
                    // so it can continue after acceptance.
                    if (PreferenceStore.isLianrenPriarcy(phone)) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        intent.setData(Uri.parse(url));
                        NewMineFragment.this.startActivity(intent);
                        return;
                    }
                    Intent intent2 = new Intent(NewMineFragment.this.getContext(), LianRenUserPrivacyAgreementGuideActivity.class);
                    intent2.putExtra("lianrenUrl", url);
                    intent2.putExtra("phone", phone);
                    NewMineFragment.this.startActivity(intent2);
                }
            }

            // Each subscription is added to mDisposables so that onDestroy disposes it.
            public void onSubscribe(Disposable disposable) {
                NewMineFragment.this.mDisposables.add(disposable);
            }
        });
    }

    @Override
    protected void init(Bundle bundle) {
        super.init(bundle);
        // mApplication is set here, and onEvent reads user info through it.
        this.mApplication = (VitaPhoneApplication) getActivity().getApplication();
    }

    @Override
    protected void initView(Bundle bundle) {
        super.initView(bundle);
        if (this.tvAppVersion != null) {
            String versionName = CSDeviceUtils.getVersionName(getActivity());
            this.tvUpdateNew.setVisibility(4);
            this.tvAppVersion.setText("V" + versionName);
            this.tvAppVersion.setVisibility(8);
        }
        if (CodeConstants.APP_MODE.intValue() == 1 || (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() != null && CSDeviceInfo.getIsClinicDeviceByDeviceSource(CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource()))) {
            findViewById(R.id.tv_cuff_history).setVisibility(8);
            findViewById(R.id.new_mine_fragment_view_15).setVisibility(8);
            findViewById(R.id.tv_weixin_qrcode).setVisibility(8);
            findViewById(R.id.new_mine_fragment_view_16).setVisibility(8);
            findViewById(R.id.tv_framingham_evaluation).setVisibility(8);
            findViewById(R.id.new_mine_fragment_view_17).setVisibility(8);
            findViewById(R.id.tv_icvd_evaluation).setVisibility(8);
            findViewById(R.id.new_mine_fragment_view_18).setVisibility(8);
            // Returning here keeps the second branch from showing the entries again for a clinic
            // device.
            return;
        }
        if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo() != null && CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource() != 0) {
            findViewById(R.id.tv_cuff_history).setVisibility(0);
            findViewById(R.id.new_mine_fragment_view_15).setVisibility(0);
            findViewById(R.id.tv_weixin_qrcode).setVisibility(0);
            findViewById(R.id.new_mine_fragment_view_16).setVisibility(0);
            findViewById(R.id.tv_framingham_evaluation).setVisibility(0);
            findViewById(R.id.new_mine_fragment_view_17).setVisibility(0);
            findViewById(R.id.tv_icvd_evaluation).setVisibility(0);
            findViewById(R.id.new_mine_fragment_view_18).setVisibility(0);
        }
    }

    /**
     * EventBus handler. When the event reports a change, userInfo is reloaded and the name label
     * is rebuilt. A non-empty avatar path is loaded as a local circular icon, and then Glide's
     * image caches are cleared.
     */
    @Subscribe
    public void onEvent(UserInfoChangedEvent userInfoChangedEvent) {
        if (userInfoChangedEvent.isChanged()) {
            this.userInfo = this.mApplication.getUserInfo();
            TextView textView = this.tvName;
            StringBuilder sb = new StringBuilder();
            sb.append(this.userInfo.getSurname());
            sb.append(this.userInfo.getFirstname());
            textView.setText(sb.toString());
        }
        if (this.ivUserHead != null && !TextUtils.isEmpty(userInfoChangedEvent.getAvatarPath())) {
            GlideUtil.showCirCleLocalIcon(this.ivUserHead.getContext(), userInfoChangedEvent.getAvatarPath(), this.ivUserHead, true);
            GlideUtil.getInsatance().clearImageAllCache(this.ivUserHead.getContext());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // clear disposes every pending request, so no callback runs against a destroyed fragment;
        // the container stays usable.
        this.mDisposables.clear();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every return to the screen. updateUserInfo also reloads userInfo, which
        // clickCard needs before it acts on taps.
        updateUserInfo();
        updateVersionUI(this.isNew);
        updateDeviceInfoUI();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.new_mine_fragment;
    }

    /**
     * Shows the doctor entry and its separator only when the last device connected for this user
     * has brand id 20, and hides them otherwise, including when no device is stored. Any exception
     * is printed and swallowed, leaving the current visibility unchanged.
     */
    public void updateDeviceInfoUI() {
        try {
            CSDeviceInfo lastConnectDeviceInfo = PreferenceStore.getLastConnectDeviceInfo(VitaPhoneApplication.getAppInstance().getUserInfo().getPid());
            if (lastConnectDeviceInfo == null || lastConnectDeviceInfo.getBrandId() != 20) {
                findViewById(R.id.tv_my_doctor).setVisibility(8);
                findViewById(R.id.new_mine_fragment_view_19).setVisibility(8);
            } else {
                findViewById(R.id.tv_my_doctor).setVisibility(0);
                findViewById(R.id.new_mine_fragment_view_19).setVisibility(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the flag for clickCard and toggles the badge between VISIBLE and INVISIBLE, so the
     * row keeps its layout space. The view null check allows calls before the views are bound.
     */
    public void updateVersionUI(boolean isNew) {
        this.isNew = isNew;
        TextView textView = this.tvUpdateNew;
        if (textView != null) {
            textView.setVisibility(isNew ? 0 : 4);
        }
    }

    /**
     * Static listener that keeps an explicit fragment reference rather than an implicit
     * outer-instance one. It opens the device details screen with the currently connected device
     * info as an extra. It starts that screen for a result with request code 11001, so the result
     * returns to this fragment.
     */
    static class ConnectedDeviceInfoClickListener implements View.OnClickListener {
        final NewMineFragment fragment;

        ConnectedDeviceInfoClickListener(NewMineFragment newMineFragment) {
            this.fragment = newMineFragment;
        }

        public void onClick(View view) {
            Intent intent = new Intent(this.fragment.getActivity(), DeviceInfoActivity.class);
            intent.putExtra("deviceInfo", CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo());
            this.fragment.startActivityForResult(intent, 11001);
        }
    }

    /**
     * Static listener that opens the add-and-bind device screen from the fragment's activity,
     * without expecting a result.
     */
    static class AddBindDeviceClickListener implements View.OnClickListener {
        final NewMineFragment fragment;

        AddBindDeviceClickListener(NewMineFragment newMineFragment) {
            this.fragment = newMineFragment;
        }

        public void onClick(View view) {
            Intent intent = new Intent(this.fragment.getActivity(), AddBindDeviceActivity.class);
            this.fragment.startActivity(intent);
        }
    }
}
