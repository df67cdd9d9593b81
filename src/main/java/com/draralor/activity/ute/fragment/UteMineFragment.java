/*
 * Shows the user's profile card and entry points to profile editing, settings and manual upload.
 * Each onResume rereads the user from the application and fills in the login name, the full name
 * and the avatar. The avatar uses a text image made from the last character of the name, or a
 * drawable chosen by getSex when no name is available. Clicks on the cards need the userInfo
 * loaded by updateUserInfo. A manual upload is refused within five minutes of the last one.
 * UserInfoChangedEvent updates the name and the avatar in place without waiting for the next
 * resume.
 */
package com.draralor.activity.ute.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.common.UTESettingActivity;
import com.draralor.activity.user.info.TextJoiner;
import com.draralor.activity.user.info.UserInfoChangedEvent;
import com.draralor.activity.user.register.RegisterUserInfoActivity;
import com.draralor.base.LoadingFragment;
import com.draralor.settings.PreferenceStore;
import com.draralor.sync.UploadManager;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.utils.ButtonUtils;
import com.draralor.utils.photo.GlideUtil;

import app.util.DisplayUtils;

import org.greenrobot.eventbus.Subscribe;

public class UteMineFragment extends LoadingFragment {
    private static final String TAG = UteMineFragment.class.getSimpleName();

    @BindView(R.id.iv_user_avatar)
    ImageView ivUserHead;
    @BindView(R.id.ute_mine_fragment_view)
    TextView tvName;
    @BindView(R.id.tv_login_name)
    TextView tvAccount;
    CSUserInfo userInfo;
    private VitaPhoneApplication app;

    /**
     * Returns early, leaving the previous contents, when there is no user or no login name. The
     * avatar URL is built by formatting a string resource with the pid.
     */
    private void updateUserInfo() {
        userInfo = VitaPhoneApplication.getInstance().getUserInfo();
        if (userInfo == null || TextUtils.isEmpty(userInfo.getLoginname())) {
            return;
        }
        tvAccount.setText("" + userInfo.getLoginname());
        String headUrl = getResources().getString(R.string.download_photo, "" + userInfo.getPid());
        String nameFirst = "";
        try {
            // The joined, trimmed name supplies its last character for the text avatar. For
            // example, a name ending in "B" gives "B". Any exception here, such as a null name
            // part, leaves nameFirst empty so a drawable placeholder is used.
            String name = TextJoiner.joinText(userInfo.getSurname().trim(), userInfo.getFirstname().trim());
            if (!TextUtils.isEmpty(name)) {
                nameFirst = name.substring(name.length() - 1, name.length());
                tvName.setText(userInfo.getSurname().concat(userInfo.getFirstname()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(nameFirst)) {
            // A sex value of 108 selects the woman head drawable, and every other value selects
            // the man head drawable. The updatets value is passed along with the URL in both
            // cases.
            if (userInfo.getSex() == 108) {
                GlideUtil.showCircleIcon(getContext(), headUrl, ivUserHead, R.drawable.ic_head_woman, userInfo.getUpdatets());
            } else {
                GlideUtil.showCircleIcon(getContext(), headUrl, ivUserHead, R.drawable.ic_head_man, userInfo.getUpdatets());
            }
        } else {
            // The generated text drawable is built at 53 dp by 53 dp and used in place of the
            // gender drawable.
            Drawable dra = GlideUtil.createTextImageByUserInfo(getContext(), DisplayUtils.dpToPx(53.0F), DisplayUtils.dpToPx(53.0F), DisplayUtils.dpToPx(36.0F), nameFirst, userInfo);
            GlideUtil.showCircleIcon(getContext(), headUrl, ivUserHead, dra, userInfo.getUpdatets());
        }

    }

    @OnClick({R.id.tv_user_info, R.id.tv_system_setting, R.id.tv_manual_sync})
    void clickCard(View v) {
        if (ButtonUtils.isFastDoubleClick(v.getId())) {
            return;
        }
        // Clicks are ignored until the fragment is attached and updateUserInfo has loaded a user.
        if (null == getActivity() || null == userInfo) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_user_info://个人信息
                Intent intent = new Intent(getActivity(), RegisterUserInfoActivity.class);
                intent.putExtra("flag", "update");
                startActivity(intent);
                break;
            case R.id.tv_system_setting://系统设置

                startActivity(new Intent(getActivity(), UTESettingActivity.class));
                break;
            case R.id.tv_manual_sync://手动同步
                if (null == userInfo || TextUtils.isEmpty(userInfo.getLoginname())) {
                    showMsg(R.string.public_data_exception);
                    return;
                }
                // The upload is allowed only when more than 300000 ms (five minutes) have passed
                // since the last upload time stored for this login name. For example, 240000 ms
                // since the last upload shows the wait message instead.
                long lastUploadTime = PreferenceStore.getLastUploadDataTime(userInfo.getLoginname());
                long current = System.currentTimeMillis();
                if ((current - lastUploadTime) > 300000L) {
                    UploadManager.getInstance().startUpload(1);
                } else {
                    showMsg("操作太过于频繁，请间隔5分钟");
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Keeps the application so onEvent can reread the user info from it.
        app = (VitaPhoneApplication) getActivity().getApplication();
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.ute_mine_fragment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

    }

    /**
     * When the event says the info changed, the fragment rereads the user and updates the name.
     * When it carries a local avatar path, the fragment shows that file and clears the image
     * cache, so later loads do not show the old avatar.
     */
    @Subscribe
    public void onEvent(UserInfoChangedEvent event) {
        if (event.isChanged()) {
            userInfo = app.getUserInfo();
            tvName.setText(userInfo.getSurname() + userInfo.getFirstname());
        }
        if (null != ivUserHead && !TextUtils.isEmpty(event.getAvatarPath())) {
            GlideUtil.showCirCleLocalIcon(ivUserHead.getContext(), event.getAvatarPath(), ivUserHead, true);
            GlideUtil.getInsatance().clearImageAllCache(ivUserHead.getContext());
        }

    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the profile views on every resume, so they match the user info the application
        // currently holds.
        updateUserInfo();
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }
}
