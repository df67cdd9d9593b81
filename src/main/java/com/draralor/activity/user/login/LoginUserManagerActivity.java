/*
 * Lists the saved login accounts and lets the user switch to one, add a new one, or delete one.
 * initView loads the list from LoginUserStore, refreshes the entry whose pid matches the current
 * user, writes the list back to PreferenceStore as JSON, and wires the adapter, swipe helper and
 * click listeners. Both add-account taps and taps on a non-current entry go through switchToUser.
 * switchToUser opens LoginActivity with the chosen account, or none, clears the current session
 * and finishes this screen. A child tap goes through showUserOptions, which asks for confirmation
 * and then removes the account from both the list and the store.
 */
package com.draralor.activity.user.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.user.login.account.LoginUserAdapter;
import com.draralor.base.BaseTitleActivity;
import com.draralor.base.ClickableListAdapter;
import com.draralor.bean.user.LoginUserInfoBean;
import com.draralor.settings.PreferenceStore;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.utils.AlertUtils;
import com.draralor.utils.CSJSONParseUtil;
import com.draralor.view.touch.SwipeItemTouchCallback;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class LoginUserManagerActivity extends BaseTitleActivity {

    @BindView(R.id.login_user_manager_activity_view)
    RecyclerView mListRv;

    /**
     * After initView this is the same list object given to the adapter, and both click handlers
     * index into it by adapter position, so every removal must update the list and then notify the
     * adapter.
     */
    ArrayList<LoginUserInfoBean> userList = new ArrayList<>();

    LoginUserAdapter adapter;

    /**
     * Both add-account views call switchToUser(null), which opens LoginActivity without a
     * "loginUserInfoBean" extra, so no saved account is preselected.
     */
    @OnClick({R.id.login_user_manager_activity_view_2, R.id.login_user_manager_activity_view_3})
    void doClick(View view) {
        switch (view.getId()) {
            case R.id.login_user_manager_activity_view_2:
            case R.id.login_user_manager_activity_view_3:
                switchToUser(null);
                break;
            default:
                break;
        }
    }

    @Override
    protected void updateContentView() {
        super.updateContentView();
        setContentView(R.layout.login_user_manager_activity);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitle(R.string.user_manager_title);

        // The field is replaced by the store's list. csUserInfo is dereferenced for each non-null
        // entry, so the current user info must exist whenever the list is non-empty.
        userList = LoginUserStore.getInstance().getLoginUsers();
        CSUserInfo csUserInfo = VitaPhoneApplication.getInstance().getUserInfo();
        for (LoginUserInfoBean userInfoBean : userList) {

            if (null != userInfoBean) {

                // 跟当前用户一样的用户判断为当前用户
                if (userInfoBean.getPid() == csUserInfo.getPid()) {

                    userInfoBean.setUserInfo(csUserInfo);

                    userInfoBean.setSelect(true);
                } else {
                    userInfoBean.setSelect(false);
                }

            }
        }

        // 把最新的用户信息列表保存到SP里
        PreferenceStore.setLoginUserinfoList(CSJSONParseUtil.toJson(userList));


        adapter = new LoginUserAdapter(this, userList);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setAutoMeasureEnabled(true);

        mListRv.setLayoutManager(layoutManager);
        mListRv.setAdapter(adapter);


        // The swipe callback is given the adapter, so swipe gestures on the list are routed to the
        // adapter through ItemTouchHelper.
        SwipeItemTouchCallback touchCallback = new SwipeItemTouchCallback(adapter);
        // 创建ItemTouchHelper
        ItemTouchHelper touchHelper = new ItemTouchHelper(touchCallback);
        // 附加到RecyclerView上
        touchHelper.attachToRecyclerView(mListRv);


        adapter.setOnItemClickListener(new ClickableListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The size and null checks ignore stale or empty positions, and tapping the
                // already selected account returns without switching.
                if (userList.size() > position) {
                    if (null != userList.get(position)) {
                        // 判断是不是当前用户
                        if (userList.get(position).isSelect()) {
                            // 是当前用户不用再切换用户了
                            return;
                        } else {

                            // 不是当前用户要切换用户
                            switchToUser(userList.get(position));
                        }

                    }
                }
            }
        });
        // Only the position is used; viewType and item are ignored, and each valid non-null row
        // opens the delete confirmation.
        adapter.setOnItemChildClickListener(new ClickableListAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(int position, int viewType, Object item) {

                if (userList.size() > position) {
                    if (null != userList.get(position)) {
                        // 删除某账户
                        showUserOptions(position);

                    }
                }
            }
        });
    }

    void switchToUser(final LoginUserInfoBean loginUser) {
        // The loading dialog is shown first. The Observable then emits a single 0 on an io thread
        // and delivers it on the main thread, so the screen change below happens on the UI thread.
        showLoading(getString(R.string.public_wait), true);
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                emitter.onNext(0);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Integer integer) {
                        if (integer == 0) {
                            // Only an account chosen in the list is attached as an extra.
                            // LoginActivity reads it in initData and applies it in onResume.
                            Intent intent = new Intent(LoginUserManagerActivity.this, LoginActivity.class);
                            if (null != loginUser) {
                                intent.putExtra("loginUserInfoBean", loginUser);
                            }
                            // The flag is stored before LoginActivity starts. The user info and
                            // stored password are cleared after that, and finish closes this
                            // screen.
                            PreferenceStore.setCheckMeasureStateAfterChangeUser(true);
                            startActivity(intent);
                            VitaPhoneApplication.getInstance().getUserInfo().cleanUserInfo();
                            PreferenceStore.setPassword(null);
                            finish();
                        } else {
                            AlertDialog dialog = AlertUtils.createSingleChoiceDialog(LoginUserManagerActivity.this, new AlertUtils.AlertDialogConfigBuilder()
                                    .setContentGravity(Gravity.LEFT)
                                    .setTitle(getString(R.string.public_warm_suggest))
                                    .setContent(getString(R.string.public_advice_log_out))
                                    .setRightClickDismiss(true)
                                    .setRightListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            VitaPhoneApplication.getInstance().exitApp();
                                        }
                                    }));
                            dialog.show();
                            AlertUtils.updateDialogWidthHeight(dialog, 5, 9);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        AlertDialog dialog = AlertUtils.createSingleChoiceDialog(LoginUserManagerActivity.this, new AlertUtils.AlertDialogConfigBuilder()
                                .setContentGravity(Gravity.LEFT)
                                .setTitle(getString(R.string.public_warm_suggest))
                                .setContent(getString(R.string.public_advice_log_out))
                                .setRightClickDismiss(true)
                                .setRightListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        VitaPhoneApplication.getInstance().exitApp();
                                    }
                                }));
                        dialog.show();
                        AlertUtils.updateDialogWidthHeight(dialog, 5, 9);
                    }

                    @Override
                    public void onComplete() {
                        hideLoading();
                    }
                });


    }

    /*
    * 删除用户
    * */
    private void showUserOptions(final int pos) {
        final LoginUserInfoBean infoBean = userList.get(pos);
        // Entries without user info get no dialog, so they cannot be deleted from here.
        if (null != infoBean && null != infoBean.getUserInfo()) {
            String name = "";
            if (!TextUtils.isEmpty(infoBean.getUserInfo().getSurname() + infoBean.getUserInfo().getFirstname())) {
                name = infoBean.getUserInfo().getSurname() + infoBean.getUserInfo().getFirstname();
            } else {
                name = infoBean.getUserInfo().getLoginname();
            }


            // This chain sets the final name. With both parts empty it uses the account, otherwise
            // the non-empty part or the joined pair. For example, surname "Li" and firstname "Na"
            // give "LiNa", and surname "" with firstname "Na" gives "Na".
            if (TextUtils.isEmpty(infoBean.getUserInfo().getSurname()) && TextUtils.isEmpty(infoBean.getUserInfo().getFirstname())) {
                name = infoBean.getAccount();
            } else if (TextUtils.isEmpty(infoBean.getUserInfo().getSurname())) {
                name = infoBean.getUserInfo().getFirstname();
            } else if (TextUtils.isEmpty(infoBean.getUserInfo().getFirstname())) {
                name = infoBean.getUserInfo().getSurname();
            }




            Dialog delDialog = AlertUtils.createChoiceDialogNoIcon(this, new AlertUtils.AlertDialogConfigBuilder().setContent(String.format(getResources().getString(R.string.user_manager_delete_tip), name))
                    .setRightListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row is removed by the position captured when the dialog opened,
                            // then from the store by object, and the adapter is refreshed so later
                            // positions match the list.
                            userList.remove(pos);
                            LoginUserStore.getInstance().removeLoginUser(infoBean);

                            adapter.notifyDataSetChanged();

                        }
                    }).setRightClickDismiss(true));
            delDialog.show();

            Window window = delDialog.getWindow();
            final WindowManager m = window.getWindowManager();
            final Display d = m.getDefaultDisplay();
            // The dialog window is resized after show to 90% of the display width and 70% of its
            // height; on a 1080x1920 display that is 972x1344.
            window.setLayout((int) (d.getWidth() * 0.9), (int) (d.getHeight() * 0.7));
        }
    }
}
