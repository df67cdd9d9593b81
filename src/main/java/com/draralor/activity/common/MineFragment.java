/*
 * Shows the signed-in user's profile card and sends taps on its entries to other screens. onResume
 * reloads the user from the application and renders the name and a circular avatar. The avatar is
 * either a text image built from the name's last character or a default picture. onEvent refreshes
 * the name and avatar when a UserInfoChangedEvent arrives. clickCard ignores taps until a user is
 * loaded, then starts the screen for the tapped entry or opens the dialer with the hotline number.
 */
package com.draralor.activity.common;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.evaluation.CardiovascularEvaluationListActivity;
import com.draralor.activity.user.info.HealthFileActivity;
import com.draralor.activity.user.info.TextJoiner;
import com.draralor.activity.user.info.UpdateUserInfoActivity;
import com.draralor.activity.user.info.UserInfoChangedEvent;
import com.draralor.activity.user.third.WeiXinQrcodeActivity;
import com.draralor.base.LoadingFragment;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.utils.photo.GlideUtil;

import org.greenrobot.eventbus.Subscribe;

import app.util.DisplayUtils;

public class MineFragment extends LoadingFragment {
    private static final String TAG = MineFragment.class.getSimpleName();
    private VitaPhoneApplication mApplication;
    @BindView(R.id.iv_user_head)
    ImageView ivUserHead;

    @BindView(R.id.tv_name)
    TextView tvName;



    /**
     * Set by onResume and onEvent; while it is null, clickCard does nothing.
     */
    CSUserInfo userInfo;

    @OnClick
    void clickCard(View view) {
        // Taps before the fragment is attached or before any user is loaded are ignored.
        if (getActivity() == null || userInfo == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.ll__mine_record:
                startActivity(new Intent(getContext(), CardiovascularEvaluationListActivity.class));
                break;
            case R.id.ll_health_set:
                startActivity(new Intent(getActivity(), HealthFileActivity.class));
                break;
            case R.id.ll_self_maintenance:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.iv_user_head:
                startActivity(new Intent(getActivity(), UpdateUserInfoActivity.class));

                break;
            case R.id.ll_weixin:
                startActivity(new Intent(getActivity(), WeiXinQrcodeActivity.class));
                break;
            case R.id.rl_hotline:
                // The try keeps a device with nothing to handle ACTION_DIAL from crashing; such a
                // device shows call_failed5 instead.
                try {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    Uri date = Uri.parse("tel:" + getString(R.string.hotline));
                    intent.setData(date);
                    startActivity(intent);

                } catch (Exception ex) {
                    showError(R.string.call_failed5);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.fragment_mine_layout;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        // Cached here for onEvent; updateUserInfo reads the same application through getInstance.
        mApplication = (VitaPhoneApplication) getActivity().getApplication();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

    }

    @Subscribe
    public void onEvent(UserInfoChangedEvent event) {
        // The name is refreshed only when the event reports a change. The avatar reloads whenever
        // the event carries a non-empty path, whatever that flag says.
        if (event.isChanged()) {

            userInfo = mApplication.getUserInfo();
            tvName.setText(userInfo.getSurname() + userInfo.getFirstname());
        }
        if (ivUserHead != null && !TextUtils.isEmpty(event.getAvatarPath())) {
            GlideUtil.showCirCleLocalIcon(ivUserHead.getContext(), event.getAvatarPath(), ivUserHead, true);
            //不同太，图片名称没变的话，显示不会变化，造成已更新了图片，还是显示旧的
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
        // Reloading on every resume makes the card reflect the application's current user each
        // time the fragment returns to the foreground.
        updateUserInfo();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void updateUserInfo() {
        userInfo = VitaPhoneApplication.getInstance().getUserInfo();
        if (userInfo != null) {
            Resources resources = getResources();
            //用户id字符串
            String userIdStr = resources.getString(R.string.account_num, userInfo.getPid() + "");
            //用户头像显示
            String name = TextJoiner.joinText(userInfo.getSurname().trim(), userInfo.getFirstname().trim());

            // nameSubStr is the last character of the joined name, so a joined name AB gives B.
            // When the joined name is empty it stays empty and the name view keeps its previous
            // text.
            String nameSubStr = "";
            if (!TextUtils.isEmpty(name)) {
                nameSubStr = name.substring(name.length() - 1, name.length());
                //用户名字设置
                tvName.setText(userInfo.getSurname().concat(userInfo.getFirstname()));
            }
            // With no character to draw, a sex code of 108 picks icon_man and every other code
            // picks icon_woman.
            if (TextUtils.isEmpty(nameSubStr)) {
                if (userInfo.getSex() == 108) {
                    GlideUtil.showCircleIcon(getContext(), userIdStr, ivUserHead, R.drawable.icon_man, userInfo.getUpdatets());
                } else {
                    GlideUtil.showCircleIcon(getContext(), userIdStr, ivUserHead, R.drawable.icon_woman, userInfo.getUpdatets());
                }
            } else {
                // Otherwise the character is drawn into a 53 dp square drawable with 36 dp text,
                // built from the user info, and shown as the avatar.
                Drawable bmp = GlideUtil.createTextImageByUserInfo(getContext(),
                        DisplayUtils.dpToPx(53.0F),
                        DisplayUtils.dpToPx(53.0F),
                        DisplayUtils.dpToPx(36.0F),
                        nameSubStr,
                        userInfo);
                GlideUtil.showCircleIcon(getContext(), userIdStr, ivUserHead, bmp, userInfo.getUpdatets());
            }

        }

    }


}
