/*
 * Shows the user's profile (avatar, full name, login name) and opens the screens for name,
 * password, linked third-party accounts, avatar change and logout. Changing the avatar is a chain
 * of activity results: a photo from the camera (after a permission request) or the gallery is
 * written to <files dir><loginname>.jpg. It is then cropped in place to 1:1 by ClipImageActivity,
 * copied to temp.jpg and uploaded; a successful upload records uploadedAvatarPath. onResume
 * rebuilds the header from the application's user info each time, so edits made in child screens
 * appear on return. On destroy a UserInfoChangedEvent with the uploaded path and the change flag
 * is posted to EventBus. app is set only in updateContentView and read in initView, so
 * updateContentView must run first.
 */
package com.draralor.activity.user.info;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.OnClick;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.user.login.LoginActivity;
import com.draralor.activity.user.login.LoginUserStore;
import com.draralor.activity.user.password.ModifyPasswordActivity;
import com.draralor.activity.user.third.RelatedThirdAccountActivity;
import com.draralor.base.BaseTitleActivity;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.network.bean.CSRequest;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.utils.AlertUtils;
import com.draralor.utils.CSLOG;
import com.draralor.utils.StringUtil;
import com.draralor.utils.file.CSFileUtils;
import com.draralor.utils.photo.GlideUtil;
import com.draralor.utils.photo.TakePhoto;
import com.draralor.settings.PreferenceStore;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.util.DisplayUtils;
import app.util.permission.PermissionRequester;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 更新个人信息界面
 */

public class UpdateUserInfoActivity extends BaseTitleActivity implements PermissionRequester.PermissionCallback {

    /**
     * Log tag for CSLOG calls from this activity.
     */
    private final String tag = UpdateUserInfoActivity.class.getSimpleName();

    private ImageView avatarView;
    private TextView nameView, accountView;
    private VitaPhoneApplication app;
    private CSUserInfo userInfo;

    /**
     * Built once in initView with the photo source layout and reused each time the avatar row is
     * tapped.
     */
    private BottomSheetDialog photoDialog;

    // 没有上传时为空
    private String uploadedAvatarPath;

    /**
     * Working image file for the avatar flow: set to <files dir><loginname>.jpg for gallery or
     * camera results, overwritten by the crop, then pointed at the temp.jpg copy before upload.
     */
    private String localImagePath;

    // 信息有修改
    private boolean infoChanged;

    /**
     * Runs after the crop returns: copies the cropped file to temp.jpg in the same folder and
     * uploads that copy under the user's pid. Showing loading after subscribing still precedes
     * hideLoading, because observeOn posts the callbacks to a later main-thread turn.
     */
    private void uploadTempAvatar() {
        String avatarFolder = CSFileUtils.getInternalFileDirPath(this,
                getString(R.string.global_file_name));
        String destPath = avatarFolder + "temp.jpg";
        CSFileUtils.copyFile(localImagePath, destPath);
        localImagePath = destPath;
        uploadAvatar("" + app.getUserInfo().getPid(), localImagePath);
        showLoading(getString(R.string.is_loading));
    }

    private void openGallery() {
        // 打开本地图片
        Intent intent = new Intent();
        intent.setType("image/*");
        // A GET_CONTENT pick for any image type; the chosen Uri comes back to onActivityResult
        // under request code 0.
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 0);
        photoDialog.cancel();
    }

    /**
     * The dialog's content view is set in initView, so these lookups find its three rows. Camera
     * taps go through a permission request first, while album taps open the gallery at once.
     */
    private void showPhotoDialog() {
        photoDialog.setCanceledOnTouchOutside(true);
        TextView takePhoto = photoDialog.findViewById(R.id.take_photo);
        TextView takeAlbum = photoDialog.findViewById(R.id.album);
        TextView cancel = photoDialog.findViewById(R.id.cancel);
        photoDialog.show();
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 201 links this request to onGranted and onRequestPermissionsResult,
                // both of which call openCamera for it.
                PermissionRequester.request(UpdateUserInfoActivity.this,
                        201,
                        getString(R.string.permission_write_camera),
                        UpdateUserInfoActivity.this);
            }
        });
        takeAlbum.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("InlinedApi")
            @Override
            public void onClick(View v) {
                openGallery();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoDialog.cancel();
            }
        });
    }

    /**
     * Creates the image folder if needed and sends the camera intent for <folder><loginname>.jpg
     * under request 1. onActivityResult rebuilds this same path, because the result does not carry
     * it back.
     */
    private void openCamera() {
        String path = CSFileUtils.getInternalFileDirPath(UpdateUserInfoActivity.this, getResources().getString(R.string.global_file_name));
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        path = path + userInfo.getLoginname() + ".jpg";
        TakePhoto takePhoto = new TakePhoto(path);
        Intent intent = takePhoto.createIntent(UpdateUserInfoActivity.this);
        startActivityForResult(intent, 1);//拍照
        photoDialog.cancel();
    }

    @SuppressLint("ResourceAsColor")
    private void setTitleStyle() {
        setTitle(R.string.title_activity_update_user_info);
        setTitleLeftImageResource(R.drawable.selector_bg_btn_back);
    }

    /**
     * Called from every onResume; does nothing while the application has no user info.
     */
    protected void refreshUserInfo() {
        userInfo = app.getUserInfo();
        if (userInfo != null) {
            CSLOG.i(tag, "userinfo = " + userInfo);
            // Server avatar URL built from the IMG_URL_USER_ICON template with the pid.
            String imagePath = getResources().getString(R.string.IMG_URL_USER_ICON, userInfo.getPid() + "");
            String name = TextJoiner.joinText(userInfo.getSurname().trim(), userInfo.getFirstname().trim());
            nameView.setText(name);

            String avatarTxt = "";
            if (!TextUtils.isEmpty(name)) {
                // The text avatar is the last character of the joined name; for a name of length
                // 6, substring(5, 6) takes the character at index 5.
                avatarTxt = name.substring(name.length() - 1, name.length());
            }
            accountView.setText(userInfo.getLoginname());
            if (!TextUtils.isEmpty(avatarTxt)) {
                Drawable drawable = GlideUtil.createTextImageByUserInfo(this, DisplayUtils.dpToPx(75.0F),
                        DisplayUtils.dpToPx(75.0F), DisplayUtils.dpToPx(60.0F), avatarTxt, userInfo);
                GlideUtil.showCircleIcon(this, imagePath, avatarView,
                        drawable, userInfo.getUpdatets());
            } else {
                // Without a name, the default avatar is picked by sex: 108 gives the male image,
                // any other value the female one.
                if (userInfo.getSex() == 108) {
                    GlideUtil.showCircleIcon(this, imagePath, avatarView, R.drawable.defalut_avatar_male, userInfo.getUpdatets());
                } else {
                    GlideUtil.showCircleIcon(this, imagePath, avatarView, R.drawable.defalut_avatar_female, userInfo.getUpdatets());
                }
            }
        }
    }

    /**
     * Shows a loading state, then emits a single 0 on an IO thread and handles it on the main
     * thread.
     */
    void logout() {
        showLoading(this.getString(R.string.is_loading), true);
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                emitter.onNext(0);
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())//主线程接收
                .subscribe(new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Integer result) {
                        // Result 0 opens the login screen, clears the in-memory user info and the
                        // saved password, then finishes; any other value shows the migration
                        // dialog whose right button exits the app.
                        if (result == 0) {
                            //注销成功，跳转到登录界面
                            Intent i = new Intent(UpdateUserInfoActivity.this, LoginActivity.class);
                            startActivity(i);
                            VitaPhoneApplication.getInstance().getUserInfo().cleanUserInfo();
                            PreferenceStore.setPassword(null);
                            finish();
                        } else {
                            final AlertDialog alertDialog = AlertUtils.createSingleChoiceDialog(UpdateUserInfoActivity.this,
                                    new AlertUtils.AlertDialogConfigBuilder()
                                            .setContentGravity(Gravity.LEFT)
                                            .setTitle(getString(R.string.system_migration))
                                            .setContent(getString(R.string.system_migration_tip))
                                            .setRightClickDismiss(true)
                                            .setRightListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    VitaPhoneApplication.getInstance().exitApp();
                                                }
                                            })
                            );
                            alertDialog.show();
                            AlertUtils.updateDialogWidthHeight(alertDialog, 5, 9);
                            //注销失败，跳转对话框，点击退出app
                        }
                    }

                    @Override
                    public void onComplete() {
                        // onComplete follows onNext, so loading is hidden after the branch above
                        // has run.
                        hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error in the stream hides loading and shows the same migration dialog
                        // as a non-zero result.
                        hideLoading();
                        final AlertDialog alertDialog = AlertUtils.createSingleChoiceDialog(UpdateUserInfoActivity.this,
                                new AlertUtils.AlertDialogConfigBuilder()
                                        .setContentGravity(Gravity.LEFT)
                                        .setTitle(getString(R.string.system_migration))
                                        .setContent(getString(R.string.system_migration_tip))
                                        .setRightClickDismiss(true)
                                        .setRightListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                VitaPhoneApplication.getInstance().exitApp();
                                            }
                                        })
                        );
                        alertDialog.show();
                        AlertUtils.updateDialogWidthHeight(alertDialog, 5, 9);
                        //注销失败，跳转对话框，点击退出app
                    }
                });
    }

    /**
     * 上传头像
     */
    public void uploadAvatar(String id, String fileName) {
        // No request is sent for a null or empty path.
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        // Multipart upload: the form field "file" carries a list with this single path.
        Map<String, List<String>> files = new HashMap<>();
        List<String> fileList = new ArrayList<>();
        fileList.add(fileName);
        files.put("file", fileList);
        // POST to the avatar URL with the id filling its template, on connection 0, with the
        // response read as a JSON object.
        DraraLorBase.getInstance().mRxAsyncHttpClient
                .sendRequest(new CSRequest.RequestBuilder()
                        .setRequestType(CSRequest.REQ_POST)
                        .setUrlId(R.string.url_user_update_avatar)
                        .setIsTimeout(true)
                        .setUrlParams(
                                new String[]{id}
                        )
                        .setUploadFiles(files)
                        .setConnectionId(0)
                        .setResponseType(CSRequest.RES_TYPE_JSON_OBJECT)
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSBaseNetResponse>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(CSBaseNetResponse response) {
                        hideLoading();
                        // Code 0 records the uploaded path for the onDestroy event, shows the
                        // local file as a round avatar and clears Glide's caches. A non-zero code
                        // shows the message mapped from that code, and a null response falls
                        // through to fail_save.
                        if (response != null && response.getCode() == 0) {
                            uploadedAvatarPath = localImagePath;
                            CSLOG.i("jdoe", "1");
                            GlideUtil.showCirCleLocalIcon(UpdateUserInfoActivity.this, localImagePath, avatarView, true);
                            GlideUtil.getInsatance().clearImageAllCache(UpdateUserInfoActivity.this);
                        } else if (response != null) {
                            showError(CSOkHttpError.getStringResIdByErrorType(UpdateUserInfoActivity.this, response.getCode()));
                        } else {
                            onError(new Exception());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        showError(getString(R.string.fail_save));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * The binding class wires five rows to this method, and the switch picks the action by view
     * id. Child screens are started without requesting a result; their changes show through
     * refreshUserInfo in onResume.
     */
    @OnClick
    void doClick(View view) {
        switch (view.getId()) {
            case R.id.avatar_layout:
                showPhotoDialog();
                break;

            case R.id.name_layout:
                startActivity(new Intent(this,
                        ModifyUserNameActivity.class));
                break;

            case R.id.related_third_account:
                startActivity(new Intent(this, RelatedThirdAccountActivity.class));
                break;

            case R.id.action_exit:
                logout();
                break;

            case R.id.mechanic_login_layout:
                startActivity(new Intent(this, ModifyPasswordActivity.class));
                break;

            default:
        }
    }

    /**
     * Builds the title, views and photo dialog once; visibility of the two optional rows depends
     * on the logged-in user.
     */
    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        setTitleStyle();
        avatarView = findViewById(R.id.avatar_image);
        nameView = findViewById(R.id.login_account_edit);
        accountView = findViewById(R.id.account);

        photoDialog = new BottomSheetDialog(this);
        photoDialog.setContentView(R.layout.take_photo_dialog);
        // The linked third-party account row shows only when the login name passes
        // StringUtil.isMobileNO; otherwise it is hidden.
        if (null != app.getUserInfo() && StringUtil.isMobileNO(app.getUserInfo().getLoginname())) {
            findViewById(R.id.related_third_account).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.related_third_account).setVisibility(View.GONE);
        }

        // The password row is shown only when the stored login type for this pid is 11; otherwise
        // it keeps the layout's own visibility.
        if (LoginUserStore.getInstance().getLoginTypeByPid(VitaPhoneApplication.getInstance().getUserInfo().getPid()) == 11) {
            findViewById(R.id.mechanic_login_layout).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled results do nothing here but still reach super below. Every other result first
        // makes sure the image folder exists.
        if (resultCode != RESULT_CANCELED) {
            String path = CSFileUtils.getInternalFileDirPath(UpdateUserInfoActivity.this, getResources().getString(R.string.global_file_name));
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            switch (requestCode) {
                case 0:
                    // Gallery result: the picked content is resolved to a file path and copied to
                    // <folder><loginname>.jpg, and the flow stops if no file was produced.
                    localImagePath = path + userInfo.getLoginname() + ".jpg";
                    CSFileUtils.copyFile(CSFileUtils.getPath(this, intent.getData()), localImagePath);
                    File imageFile = new File(localImagePath);
                    if (!imageFile.exists()) {
                        break;
                    }
                    // Input and output are the same file, so the 1:1 crop overwrites the copy; the
                    // crop result arrives as request 2.
                    ClipImageActivity.prepare()
                            .aspectX(1)
                            .aspectY(1)
                            .inputPath(localImagePath)
                            .outputPath(localImagePath)
                            .startForResult(this, 2);//打开裁剪窗口
                    break;
                case 1:
                    // Camera result: the photo is already at the path openCamera chose, so it goes
                    // straight to cropping.
                    localImagePath = path + userInfo.getLoginname() + ".jpg";
                    ClipImageActivity.prepare()
                            .aspectX(1)
                            .aspectY(1)
                            .inputPath(localImagePath)
                            .outputPath(localImagePath)
                            .startForResult(this, 2);//打开裁剪窗口
                    break;
                case 2:
                    CSLOG.i(tag, "显示图片");
                    // Request 2 is the crop result; the cropped file is then copied and uploaded.
                    uploadTempAvatar();
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Posted on every destroy; avatarPath stays null unless an upload succeeded during this
        // visit.
        UserInfoChangedEvent event = new UserInfoChangedEvent();
        event.setAvatarPath(uploadedAvatarPath);
        event.setChanged(infoChanged);
        EventBus.getDefault().post(event);
        super.onDestroy();
    }

    @Override
    public void onDenied(int requestCode) {
    }

    @Override
    public void onGranted(int requestCode) {
        // Maps permission request codes to actions: 201 opens the camera and 202 opens the
        // gallery.
        switch (requestCode) {
            case 201:
                openCamera();
                break;
            case 202:
                openGallery();
                break;
            default:
                break;

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 201) {
            // Request 201 asks for two permissions and needs both grants at indexes 0 and 1;
            // otherwise a non-cancelable dialog offers to open this app's system settings page.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                android.app.AlertDialog.Builder settingDialog = new android.app.AlertDialog.Builder(this);
                settingDialog.setMessage(R.string.permission_tip).setTitle(R.string.permission_requse)
                        .setCancelable(false)
                        .setPositiveButton(R.string.set, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent().setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                        .setData(Uri.fromParts("package", UpdateUserInfoActivity.this.getPackageName(), null));
                                UpdateUserInfoActivity.this.startActivity(intent);
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // User cancelled the dialog
                                dialog.dismiss();
                            }
                        });
                settingDialog.create().show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the header on every return to the screen.
        refreshUserInfo();
    }

    @Override
    protected void updateContentView() {
        super.updateContentView();
        setContentView(R.layout.activity_update_user_info);
        // app must be assigned here before initView and refreshUserInfo read it.
        app = (VitaPhoneApplication) getApplication();
    }

}
