/*
 * Lets a user view and edit profile details (name, sex, birthdate, height, weight, a drug flag, a
 * height flag and an avatar). The screen mode comes from the launching Intent's "flag" extra.
 * Depending on it, the screen saves each edit at once, submits on a button press and moves to the
 * next screen, or logs the user out. onCreate reads the mode and the application's current
 * CSUserInfo, bindViews fills the labels from that profile, and each picker dialog writes its
 * field only on confirm. Saves go through the presenter, which reports back through showProgress,
 * showUpdateError and onUpdateSuccess, while avatar changes run camera or gallery, then crop, then
 * a direct upload whose resulting path is posted on EventBus when the screen is destroyed.
 */
package com.draralor.activity.user.register;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.main.MainActivity;
import com.draralor.activity.measure.CalibrateTipActivity;
import com.draralor.activity.measure.NibpMeasureActivity;
import com.draralor.activity.user.info.ClipImageActivity;
import com.draralor.activity.user.info.TextJoiner;
import com.draralor.activity.user.info.UserInfoChangedEvent;
import com.draralor.activity.user.login.AccountPasswordLoginActivity;
import com.draralor.base.BaseTitleActivity;
import com.draralor.base.ClickableListAdapter;
import com.draralor.bean.device.CSDeviceInfo;
import com.draralor.dialog.BottomDialog;
import com.draralor.dialog.MiddleDialog;
import com.draralor.dialog.WheelDialog;
import com.draralor.network.bean.CSBaseNetResponse;
import com.draralor.network.bean.CSOkHttpError;
import com.draralor.network.bean.CSRequest;
import com.draralor.phone.CodeConstants;
import com.draralor.settings.PreferenceStore;
import com.draralor.test.ProductMainActivity;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.three.sdk.CSConnectDeviceManager;
import com.draralor.three.sdk.DraraLorBase;
import com.draralor.utils.CSDateFormatUtil;
import com.draralor.utils.CSLOG;
import com.draralor.utils.file.CSFileUtils;
import com.draralor.utils.photo.GlideUtil;
import com.draralor.utils.photo.TakePhoto;
import com.draralor.view.datetime.ScreenInfo;
import com.draralor.view.datetime.WheelDatePicker;
import com.bravitec.frame.ui.BasePresenterActivity;
import com.bravitec.frame.ui.widget.wheelview.WheelView;
import com.bravitec.frame.ui.widget.wheelview.adapters.ArrayWheelAdapter;

import es.dmoral.toasty.Toasty;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import app.AppComponent;
import app.util.DisplayUtils;
import app.util.permission.PermissionRequester;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the view for RegisterUserInfoPresenter and as its own click, permission and picker
 * listener. The fields sex, birthdate, height, weight, isHeight and drug hold the edited values
 * that the submit paths read, while the TextViews mirror them and the name is read back from
 * nameView.
 */
public class RegisterUserInfoActivity extends BaseTitleActivity<RegisterUserInfoPresenter> implements RegisterUserInfoView, View.OnClickListener, CompoundButton.OnCheckedChangeListener, ClickableListAdapter.OnItemClickListener, PermissionRequester.PermissionCallback {
    TextView nameView;
    TextView sexView;
    TextView birthdateView;
    TextView weightView;
    TextView heightView;
    TextView heightFlagView;
    TextView drugView;
    ImageView avatarView;
    Button submitButton;
    private WheelDialog birthdateDialog;
    BottomDialog photoDialog;
    private static final String logTag = RegisterUserInfoActivity.class.getSimpleName();
    /**
     * Profile taken from the application in init. Its pid is copied into every submitted
     * CSUserInfo and its login name names the photo file, so those paths need it to be non-null.
     */
    private CSUserInfo userInfo;
    private String mode = null;
    private String fullName;
    private int sex;
    /**
     * Milliseconds since the epoch, where 0 means unset. That is why bindViews leaves the label
     * empty for 0 and the birthdate picker stores 1 instead of 0.
     */
    private long birthdate;
    /**
     * 0 means unset; showHeightPicker then starts at 160 and keeps that default in this field even
     * if the dialog is cancelled.
     */
    private int height;
    /**
     * 0 means unset; showWeightPicker then starts at 70 and keeps that default here even if
     * cancelled.
     */
    private int weight;
    /**
     * Path of the image moving through crop and upload; uploadTempAvatar repoints it at the temp
     * copy, so the upload success handler shows the file that was sent.
     */
    private String imagePath;
    /**
     * Assigned only in the upload success handler, so it stays null unless an upload succeeded;
     * onDestroy posts whatever it holds.
     */
    private String avatarPath;
    /**
     * Working choice while the sex dialog is open: it is copied from sex when the dialog opens and
     * written back only on confirm, so cancelling discards it.
     */
    int tempSex;
    /**
     * Null when the profile has no value; the label then stays blank and updateUserInfo leaves the
     * field unset on the request.
     */
    private Integer isHeight;
    /**
     * Working choice for the height-flag dialog, with -1 standing for no choice yet when isHeight
     * is null.
     */
    int tempIsHeight;
    private int drug;
    /**
     * Working choice for the drug dialog, copied into drug only on confirm.
     */
    int tempDrug;
    View heightRow;

    private int defaultSex = 109;

    private void setTitleStyle() {
        setTitle(R.string.user_info);
    }

    @Override
    protected int providerStatusBarColor() {
        return NOT_USE_STATUSBAR_COLOR;
    }

    /**
     * Reads the profile held by the application. A null result leaves every label empty, but the
     * photo, crop and submit paths need it non-null.
     */
    protected void init() {
        userInfo = VitaPhoneApplication.getInstance().getUserInfo();

    }

    /**
     * Builds the dialogs, wires the click targets, adapts the title and submit button to mode,
     * then copies userInfo into the fields and labels so that later edits start from stored
     * values. It relies on mode and userInfo being set first.
     */
    private void bindViews() {
        // The photo sheet is built once here and reused by every showPhotoOptions call.
        photoDialog = new BottomDialog(this);
        photoDialog.setContentView(R.layout.item_user_set_head);
        submitButton = findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        heightRow = findViewById(R.id.include_height);

        // Each known mode sets its own title and button text; only measure and calibrate hide the
        // height row, and a null or unknown mode leaves the button as the layout defines it.
        if ("update".equalsIgnoreCase(mode)) {
            submitButton.setVisibility(View.VISIBLE);
            submitButton.setText(R.string.update);
            setTitle(R.string.edit_info);
        } else if ("register".equalsIgnoreCase(mode)) {
            setTitle(R.string.user_info);
            submitButton.setText(R.string.login_title);
            submitButton.setVisibility(View.VISIBLE);
        } else if ("measure".equalsIgnoreCase(mode)) {
            heightRow.setVisibility(View.GONE);
            submitButton.setText(R.string.start_measure);
            submitButton.setVisibility(View.VISIBLE);
            setTitle(R.string.edit_info);
        } else if ("calibrate".equalsIgnoreCase(mode)) {
            heightRow.setVisibility(View.GONE);
            // Devices with data source 454 or 476 show a different button text
            if (CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource() == CSDeviceInfo.DEVICE_SOURCE_JIAHE_WATCH
                    || CSConnectDeviceManager.getInstance().getConnectCSDeviceInfo().getDataSource() == CSDeviceInfo.DEVICE_SOURCE_SUANHUA_TAG) {
                submitButton.setText(R.string.next);
            } else {
                submitButton.setText(R.string.calibrate);
            }
            submitButton.setVisibility(View.VISIBLE);
            setTitle(R.string.edit_info);
        }

        // One birthdate dialog is created here and reused by every showBirthdatePicker call.
        birthdateDialog = new WheelDialog(this);
        birthdateDialog.setContentView(R.layout.layout_picker_date);

        findViewById(R.id.rl_head).setOnClickListener(this);
        findViewById(R.id.editname_rl).setOnClickListener(this);
        findViewById(R.id.height_edit_rl).setOnClickListener(this);
        findViewById(R.id.weight_edit_rl).setOnClickListener(this);
        findViewById(R.id.model_edit_rl).setOnClickListener(this);
        findViewById(R.id.sexedit_tv).setOnClickListener(this);
        findViewById(R.id.drug_include).setOnClickListener(this);
        findViewById(R.id.edit_height_flag).setOnClickListener(this);

        avatarView = findViewById(R.id.iv_avatar);
        birthdateView = findViewById(R.id.tv_birthday);
        nameView = findViewById(R.id.tv_title_center);
        weightView = findViewById(R.id.weight_edit_tv);
        heightView = findViewById(R.id.model_edit_tv);
        heightFlagView = findViewById(R.id.can_measure_height);
        drugView = findViewById(R.id.drug_tv);
        sexView = findViewById(R.id.sex_tv);
        // With no profile, every label keeps its layout text and the edited fields stay 0 or null.
        if (userInfo != null) {
            // Seeds the name editor; surname and first name are concatenated with no separator.
            this.fullName = userInfo.getSurname() + userInfo.getFirstname();
            nameView.setText(this.fullName);

            this.birthdate = userInfo.getBirthdate();

            if (userInfo.getBirthdate() != 0) {
                birthdateView.setText(CSDateFormatUtil.format(userInfo.getBirthdate(), "yyyy-MM-dd"));
            }

            this.sex = userInfo.getSex();
            // Only 107 and 108 get a label. Any other stored value leaves the sex label as laid
            // out, though the value is still kept in sex.
            if (107 == userInfo.getSex()) {
                sexView.setText(R.string.man);
            } else if (108 == userInfo.getSex()) {
                sexView.setText(R.string.woman);
            }

            if (userInfo.getHeight() > 0) {
                heightView.setText(userInfo.getHeight() + "");
            }

            this.height = userInfo.getHeight();
            // The float weight is truncated, so a stored 70.9 becomes 70 here and is shown and
            // resent as 70.
            this.weight = (int) userInfo.getWeight();
            this.isHeight = userInfo.getIsHeight();
            this.drug = userInfo.getDrug();
            // Any nonzero drug value shows the has_drug text.
            if (drug == 0) {
                drugView.setText(R.string.no);
            } else {
                drugView.setText(R.string.has_drug);
            }
            if (isHeight != null) {
                if (isHeight == 0) {
                    heightFlagView.setText(R.string.no);
                } else {
                    heightFlagView.setText(R.string.has_drug);
                }
            }
            if (weight > 0) {
                weightView.setText(weight + "");
            }

            userInfo = VitaPhoneApplication.getInstance().getUserInfo();
            if (userInfo != null) {
                // The avatar URL comes from formatting the avatar_url string resource with the
                // pid.
                String value = getResources().getString(R.string.avatar_url, userInfo.getPid() + "");
                String joinName = TextJoiner.joinText(userInfo.getSurname().trim(), userInfo.getFirstname().trim());
                String realName = "";
                if (!TextUtils.isEmpty(joinName)) {
                    // Takes the last character of the joined name as the text to draw, so a joined
                    // name "AB" gives "B".
                    realName = joinName.substring(joinName.length() - 1, joinName.length());
                    nameView.setText(userInfo.getSurname().concat(userInfo.getFirstname()));
                }
                // Without a name character fall back to the default icon, otherwise draw the character
                if (TextUtils.isEmpty(realName)) {
                    // Sex 108 picks the female icon; every other value, including unset, gets the
                    // male icon.
                    if (userInfo.getSex() == 108)
                        GlideUtil.showCircleIcon(this, value, avatarView, R.drawable.icon_female_normal, userInfo.getUpdatets());
                    else
                        GlideUtil.showCircleIcon(this, value, avatarView, R.drawable.icon_male_normal, userInfo.getUpdatets());
                } else {
                    // Draws realName into a 43dp square with 36dp text and passes that drawable to
                    // showCircleIcon in place of a default icon resource.
                    Drawable tempDrawable = GlideUtil.createTextImageByUserInfo(this,
                            DisplayUtils.dpToPx(43.0F), DisplayUtils.dpToPx(43.0F), DisplayUtils.dpToPx(36.0F), realName, userInfo);
                    GlideUtil.showCircleIcon(this, value, avatarView, tempDrawable, userInfo.getUpdatets());
                }

            }
        }
    }

    /**
     * Shows the avatar source sheet. Both choices ask for permission through PermissionRequester
     * with request codes 201 and 202, and onGranted maps those same codes back to takePhoto or
     * openGallery, so the two places must agree.
     */
    private void showPhotoOptions() {
        photoDialog.setCanceledOnTouchOutside(true);
        TextView cameraCM = photoDialog.findViewById(R.id.tv_camera_cm);
        TextView chooseGR = photoDialog.findViewById(R.id.tv_choose_gr);
        TextView cancelTV = photoDialog.findViewById(R.id.tv_cancel);

        photoDialog.show();
        cameraCM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionRequester.request(RegisterUserInfoActivity.this, 201, getString(R.string.permission_camera_msg),
                        RegisterUserInfoActivity.this);
            }
        });

        chooseGR.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("InlinedApi")
            @Override
            public void onClick(View v) {
                PermissionRequester.request(RegisterUserInfoActivity.this, 202, getString(R.string.permission_storage_msg),
                        RegisterUserInfoActivity.this);
            }
        });

        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoDialog.cancel();
            }
        });
    }

    /**
     * Points the camera at imageFolder/<login name>.jpg under request code 1. onActivityResult
     * then crops that same path, so the two path expressions must stay identical.
     */
    private void takePhoto() {
        String imageFolder = CSFileUtils.getInternalFileDirPath(this, getResources().getString(R.string.folder_image));
        File fileDirectory = new File(imageFolder);
        // Creates the folder first so that the target path can be written.
        if (!fileDirectory.exists()) {
            fileDirectory.mkdirs();
        }
        String filePath = imageFolder + "/" + userInfo.getLoginname() + ".jpg";
        TakePhoto takePhoto = new TakePhoto(filePath);
        Intent intent = takePhoto.createIntent(this);
        startActivityForResult(intent, 1);
        photoDialog.cancel();
    }

    /**
     * Starts a picker for any image type under request code 0; the chosen content is copied into
     * the image folder only later, in onActivityResult.
     */
    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, 0);
        String imageFolder = CSFileUtils.getInternalFileDirPath(this, getResources().getString(R.string.folder_image));
        File fileDirectory = new File(imageFolder);
        if (!fileDirectory.exists()) {
            fileDirectory.mkdirs();
        }
        photoDialog.cancel();
    }

    @Override
    protected void setupActivityComponent(AppComponent appActivity) {
        // Builds the Dagger component from the app component and a module given this activity,
        // then injects into this activity.
        DaggerRegisterUserInfoComponent.builder().appComponent(appActivity).module(new RegisterUserInfoModule(this)).build().inject(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here: the layout must exist before bindViews looks up views, and mode and
        // userInfo must be set before bindViews branches on them and fills the labels.
        setContentView(R.layout.activity_userinfo_edit);
        // Screen mode: update, register, measure or calibrate
        mode = getIntent().getStringExtra("flag");
        // Sets the default title; bindViews replaces it for the update, measure and calibrate
        // modes.
        setTitleStyle();

        init();
        bindViews();
    }

    @Override
    public void onGranted(int requestCode) {
        // The codes come from showPhotoOptions; any other code is ignored.
        switch (requestCode) {
            case 201:
                takePhoto();
                break;
            case 202:
                openGallery();
                break;
        }
    }

    @Override
    public void onDenied(int requestCode) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result code of 0 is Activity.RESULT_CANCELED, so a cancelled camera, gallery or crop
        // screen does nothing here.
        if (resultCode != 0) {

            String imageFolder = CSFileUtils.getInternalFileDirPath(this, getResources().getString(R.string.folder_image));
            File fileDirectory = new File(imageFolder);
            if (!fileDirectory.exists()) {
                fileDirectory.mkdirs();
            }

            switch (requestCode) {
                // Gallery result: copies the picked content to <login name>.jpg, stops if no file
                // appeared, then crops that file in place to a 1:1 square under request code 2.
                case 0:
                    imagePath = imageFolder + "/" + userInfo.getLoginname() + ".jpg";
                    CSFileUtils.copyFile(CSFileUtils.getPath(this, data.getData()), imagePath);
                    File file1 = new File(imagePath);
                    if (!file1.exists()) {
                        break;
                    }
                    ClipImageActivity.prepare().aspectX(1).aspectY(1)
                            .inputPath(imagePath)
                            .outputPath(imagePath).startForResult(this, 2);
                    break;
                // Camera result: the photo is already at the path given in takePhoto, so it goes
                // straight to cropping.
                case 1:
                    imagePath = imageFolder + "/" + userInfo.getLoginname() + ".jpg";
                    ClipImageActivity.prepare().aspectX(1).aspectY(1)
                            .inputPath(imagePath)
                            .outputPath(imagePath).startForResult(this, 2);
                    break;
                // Crop result: the cropped file at imagePath is uploaded.
                case 2:
                    CSLOG.i(logTag, "显示图片");
                    uploadTempAvatar();
                    break;
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Copies the cropped image to a name formed by appending temp.jpg to the image folder path,
     * repoints imagePath at the copy, and uploads it with the application's current pid. The
     * loader shown afterwards is hidden by the upload's response or error handler.
     */
    private void uploadTempAvatar() {
        String avatarPath = CSFileUtils.getInternalFileDirPath(this, getString(R.string.folder_image));
        String newavatarPath = avatarPath + "temp.jpg";
        CSFileUtils.copyFile(imagePath, newavatarPath);
        imagePath = newavatarPath;
        uploadAvatar(VitaPhoneApplication.getInstance().getUserInfo().getPid() + "", imagePath);
        showLoading(getString(R.string.loading));

    }

    @Override
    public void onClick(View view) {
        // Routes taps on the rows wired in bindViews to their dialogs; the submit button behaves
        // according to mode.
        switch (view.getId()) {
            case R.id.btn_submit:
                // Outside measure, register and calibrate the button does not save. Update mode
                // just closes, because its dialogs have already saved each edit, and any other
                // mode, including null, logs out.
                if (!"measure".equalsIgnoreCase(mode) && !"register".equalsIgnoreCase(mode) && !"calibrate".equalsIgnoreCase(mode)) {
                    if ("update".equalsIgnoreCase(mode)) {
                        this.finish();
                    } else {
                        // Logout clears the activity stack, opens the login screen, drops the
                        // device connection, wipes the stored profile and password, then finishes.
                        VitaPhoneApplication.getInstance().finishAllActivity();
                        startActivity(new Intent(this, AccountPasswordLoginActivity.class));
                        CSConnectDeviceManager.getInstance().disConnect();
                        VitaPhoneApplication.getInstance().getUserInfo().cleanUserInfo();
                        PreferenceStore.setPassword(null);
                        this.finish();
                    }
                } else {
                    // A name is required only when CodeConstants.APP_MODE is 1; the break skips
                    // the submit.
                    if (CodeConstants.APP_MODE == 1 && TextUtils.isEmpty(nameView.getText().toString())) {
                        showMsg(getString(R.string.please_enter_name));
                        break;
                    }
                    // The name goes in as the first name with an empty surname, and the pid ties
                    // the request to the loaded profile. The result arrives in onUpdateSuccess or
                    // showUpdateError.
                    CSUserInfo updateUserInfo = new CSUserInfo();
                    updateUserInfo.setFirstname(nameView.getText().toString());
                    updateUserInfo.setSurname("");
                    updateUserInfo.setSex(defaultSex);
                    updateUserInfo.setBirthdate(this.birthdate);
                    updateUserInfo.setAge(updateUserInfo.getAge());
                    updateUserInfo.setHeight(this.height);
                    updateUserInfo.setWeight(this.weight);
                    updateUserInfo.setSex(sex);
                    updateUserInfo.setPid(userInfo.getPid());
                    presenter.submitUserInfo(updateUserInfo);
                }
                break;
            case R.id.editname_rl:
                showNameEditor();
                break;
            case R.id.drug_include:
                showDrugPicker();
                break;
            case R.id.sexedit_tv:
                showSexPicker();
                break;
            case R.id.model_edit_rl:
                showBirthdatePicker();
                break;
            case R.id.height_edit_rl:
                showHeightPicker();
                break;
            case R.id.weight_edit_rl:
                showWeightPicker();
                break;
            case R.id.edit_height_flag:
                showHeightFlagPicker();
                break;
            case R.id.rl_head:
                showPhotoOptions();
                break;
        }
    }

    /**
     * Called by dialog confirms in update mode. It shows the loader and sends a full snapshot of
     * the edited fields, so a single edit resends every value. The register check keeps it from
     * submitting in register mode, where saving waits for the button.
     */
    private void updateUserInfo() {
        if (!"register".equalsIgnoreCase(mode)) {
            showLoading(getString(R.string.loading));
            CSUserInfo updateUserInfo = new CSUserInfo();
            updateUserInfo.setFirstname(nameView.getText().toString());
            updateUserInfo.setSurname("");
            updateUserInfo.setSex(defaultSex);
            updateUserInfo.setBirthdate(this.birthdate);
            updateUserInfo.setAge(updateUserInfo.getAge());
            updateUserInfo.setHeight(this.height);
            updateUserInfo.setWeight(this.weight);
            updateUserInfo.setSex(sex);
            updateUserInfo.setPid(userInfo.getPid());
            // isHeight is sent only once it has a value, so a profile without one is not given
            // one.
            if (isHeight != null) {
                updateUserInfo.setIsHeight(isHeight);
            }
            updateUserInfo.setDrug(drug);
            presenter.submitUserInfo(updateUserInfo);
        }
    }

    @Override
    public void onItemClick(int position) {

    }

    @Override
    public void showProgress() {
        // Called by the presenter while a submit runs.
        showLoading(getString(R.string.loading));
    }

    @Override
    public void showUpdateError(String msg) {
        // Hides the loader opened by updateUserInfo or showProgress before showing the presenter's
        // message.
        hideLoading();
        showMsg(msg);
    }

    @Override
    public void onUpdateSuccess() {
        hideLoading();

        if ("update".equalsIgnoreCase(mode)) {
            Toasty.normal(this, "更新成功").show();
        } else if ("register".equalsIgnoreCase(mode)) {

            if (CodeConstants.APP_MODE == 1) {
                startActivity(new Intent(RegisterUserInfoActivity.this, ProductMainActivity.class));
                this.finish();
            } else {
                Intent intent = new Intent(RegisterUserInfoActivity.this, MainActivity.class);
                // CLEAR_TOP brings an existing MainActivity forward and removes the activities
                // above it in the task.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                this.finish();
            }

        } else if ("measure".equalsIgnoreCase(mode)) {
            startActivity(new Intent(RegisterUserInfoActivity.this, NibpMeasureActivity.class));
            this.finish();
        } else if ("calibrate".equalsIgnoreCase(mode)) {
            startActivity(new Intent(RegisterUserInfoActivity.this, CalibrateTipActivity.class));
            this.finish();
        }
    }

    /**
     * Opens a radio dialog seeded from sex. Checking a button sets tempSex to 107 or 108, and only
     * confirm copies it into sex, so cancelling leaves sex untouched.
     */
    public void showSexPicker() {
        this.tempSex = sex;
        final MiddleDialog mMiddleDialog = new MiddleDialog(this);
        mMiddleDialog.setContentView(R.layout.dialog_sex_edit);
        RadioGroup group = mMiddleDialog.getContainer().findViewById(R.id.rg_drug);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_man) {
                    tempSex = 107;
                } else if (checkedId == R.id.rb_woman) {
                    tempSex = 108;
                }
            }
        });
        // Pre-checks the stored choice, which also fires the listener above with the same value.
        // For any other value nothing is checked, and confirm keeps the old value.
        if (tempSex == 108) {
            ((RadioButton) mMiddleDialog.getContainer().findViewById(R.id.rb_woman)).setChecked(true);
        } else if (tempSex == 107) {
            ((RadioButton) mMiddleDialog.getContainer().findViewById(R.id.rb_man)).setChecked(true);
        }

        mMiddleDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMiddleDialog.cancel();
            }
        });

        mMiddleDialog.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sex = tempSex;
                if (107 == sex) {
                    sexView.setText(R.string.man);
                } else if (108 == sex) {
                    sexView.setText(R.string.woman);
                }
                mMiddleDialog.cancel();
                if ("update".equalsIgnoreCase(mode)) {
                    updateUserInfo();
                }
            }
        });
        mMiddleDialog.show();
    }

    /**
     * Prefills the editor with fullName and puts the cursor at the end. Confirm stores the text,
     * even if empty, into fullName and the label.
     */
    public void showNameEditor() {
        final MiddleDialog mMiddleDialog = new MiddleDialog(this);
        mMiddleDialog.setContentView(R.layout.dialog_name_edit);
        final EditText editText = mMiddleDialog.getContainer().findViewById(R.id.et_input);

        editText.setText(fullName);
        editText.setSelection(editText.getText().length());

        mMiddleDialog.show();
        mMiddleDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMiddleDialog.cancel();
            }
        });

        mMiddleDialog.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fullName = editText.getText().toString();
                nameView.setText(fullName);
                mMiddleDialog.cancel();
                if ("update".equalsIgnoreCase(mode)) {
                    updateUserInfo();
                }
            }
        });
    }

    /**
     * Uses the same confirm-or-cancel pattern as the sex dialog, with 0 for no and 1 for has.
     */
    public void showDrugPicker() {


        this.tempDrug = drug;
        final MiddleDialog mMiddleDialog = new MiddleDialog(this);
        mMiddleDialog.setContentView(R.layout.layout_picker_drug);
        RadioGroup rg_drug = mMiddleDialog.getContainer().findViewById(R.id.rg_drug);

        rg_drug.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_no) {
                    tempDrug = 0;
                } else if (checkedId == R.id.rb_has) {
                    tempDrug = 1;
                }
            }
        });

        if (tempDrug == 0) {
            ((RadioButton) mMiddleDialog.getContainer().findViewById(R.id.rb_no)).setChecked(true);
        } else if (tempDrug == 1) {
            ((RadioButton) mMiddleDialog.getContainer().findViewById(R.id.rb_has)).setChecked(true);
        }

        mMiddleDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMiddleDialog.cancel();
            }
        });
        mMiddleDialog.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drug = tempDrug;
                if (drug == 0) {
                    drugView.setText(R.string.no);
                } else if (1 == drug) {
                    drugView.setText(R.string.has_drug);
                }
                mMiddleDialog.cancel();
                if ("update".equalsIgnoreCase(mode)) {
                    updateUserInfo();
                }
            }
        });
        mMiddleDialog.show();
    }

    /**
     * The wheel holds 251 strings, with item i showing i+50. The current height maps to index
     * height-50 (160 gives 110), and confirm maps back with +50, so this assumes a stored height
     * within the listed range.
     */
    public void showHeightPicker() {
        if (this.height == 0) {
            this.height = 160;
        }

        // Heights 50..300
        String[] heightArray = new String[251];
        for (int i = 0; i < heightArray.length; i++) {
            heightArray[i] = (i + 50) + "";
        }

        final MiddleDialog mMiddleDialog = new MiddleDialog(this);
        mMiddleDialog.setContentView(R.layout.layout_picker_height);
        final WheelView heightWheelView = mMiddleDialog.getContainer().findViewById(R.id.wva_height);

        ArrayWheelAdapter<String> heightWheelAdapter = new ArrayWheelAdapter<>(this, heightArray);
        heightWheelAdapter.setTextColor(ContextCompat.getColor(this, R.color.wheel_center_view_color));
        heightWheelAdapter.setTextSize(17);
        heightWheelView.setViewAdapter(heightWheelAdapter);
        heightWheelView.setCurrentItem(this.height - 50);
        heightWheelView.setTransparencyTextColor(true);
        WheelView.setCurrentTextSize(20);
        heightWheelView.setCyclic(true);
        ScreenInfo screenInfo = new ScreenInfo(this);
        int itemHeight = screenInfo.getScreenHeight() / 100;


        mMiddleDialog.show();
        mMiddleDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMiddleDialog.cancel();
            }
        });
        mMiddleDialog.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                height = heightWheelView.getCurrentItem() + 50;
                heightView.setText(height + "");
                mMiddleDialog.cancel();
                if ("update".equalsIgnoreCase(mode)) {
                    updateUserInfo();
                }
            }
        });
    }

    /**
     * Uses the same scheme as the height wheel, offset by 30: a weight of 70 opens at index 40,
     * and confirm adds 30 back to the chosen index.
     */
    public void showWeightPicker() {
        if (this.weight == 0) {
            this.weight = 70;
        }

        // Weights 30..280
        String[] weightArray = new String[251];
        for (int i = 0; i < weightArray.length; i++) {
            weightArray[i] = (i + 30) + "";
        }

        final WheelDialog mWheelDialog = new WheelDialog(this);
        mWheelDialog.setContentView(R.layout.layout_picker_weight);
        final WheelView weightWheelView = mWheelDialog.getContainer().findViewById(R.id.wva_weight);

        ArrayWheelAdapter<String> heightWheelAdapter = new ArrayWheelAdapter<>(this, weightArray);
        heightWheelAdapter.setTextColor(ContextCompat.getColor(this, R.color.wheel_center_view_color));
        heightWheelAdapter.setTextSize(17);

        weightWheelView.setViewAdapter(heightWheelAdapter);
        weightWheelView.setCurrentItem(this.weight - 30);
        weightWheelView.setTransparencyTextColor(true);
        WheelView.setCurrentTextSize(20);
        weightWheelView.setCyclic(true);
        ScreenInfo screenInfo = new ScreenInfo(this);
        int itemHeight = screenInfo.getScreenHeight() / 100;

        mWheelDialog.show();
        mWheelDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWheelDialog.cancel();
            }
        });

        mWheelDialog.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weight = weightWheelView.getCurrentItem() + 30;
                weightView.setText(weight + "");
                mWheelDialog.cancel();
                if ("update".equalsIgnoreCase(mode)) {
                    updateUserInfo();
                }
            }
        });
    }

    /**
     * Creates a new WheelDatePicker over the reused dialog's container and seeds it with the
     * stored birthdate. An unset 0 therefore opens at the epoch date in the device's time zone.
     */
    private void showBirthdatePicker() {
        ScreenInfo screenInfo = new ScreenInfo(this);
        final WheelDatePicker datePicker = new WheelDatePicker(birthdateDialog.getContainer(), true);
        datePicker.selectedTime = screenInfo.getScreenHeight();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(this.birthdate);
        datePicker.setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
        birthdateDialog.show();
        ((TextView) birthdateDialog.getContainer().findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                birthdateDialog.cancel();
            }
        });
        ((TextView) birthdateDialog.getContainer().findViewById(R.id.btn_confirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long selectTime = datePicker.getTimeMillis();
                // A picked time of exactly 0 is stored as 1 so it is not read as unset. A time
                // after now is rejected with an error, and the dialog stays open.
                if (selectTime == 0) {
                    selectTime = 1;
                } else if (selectTime > System.currentTimeMillis()) {
                    showError(R.string.error_birthday);
                    return;
                }
                birthdate = selectTime;
                birthdateDialog.cancel();
                birthdateView.setText(datePicker.getDateString());
                if ("update".equalsIgnoreCase(mode)) {
                    updateUserInfo();
                }
            }
        });
    }

    /**
     * Uses -1 when isHeight is null, so no button is pre-checked and confirm refuses until the
     * user picks one.
     */
    public void showHeightFlagPicker() {
        tempIsHeight = isHeight == null ? -1 : isHeight;
        final MiddleDialog mMiddleDialog = new MiddleDialog(this);
        mMiddleDialog.setContentView(R.layout.layout_picker_height_flag);

        RadioGroup rg_drug = mMiddleDialog.getContainer().findViewById(R.id.rg_drug);

        rg_drug.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_no) {
                    tempIsHeight = 0;
                } else if (checkedId == R.id.rb_has) {
                    tempIsHeight = 1;
                }
            }
        });
        if (tempIsHeight == 0) {
            ((RadioButton) mMiddleDialog.getContainer().findViewById(R.id.rb_no)).setChecked(true);
        } else if (tempIsHeight == 1) {
            ((RadioButton) mMiddleDialog.getContainer().findViewById(R.id.rb_has)).setChecked(true);
        }
        mMiddleDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMiddleDialog.cancel();
            }
        });

        mMiddleDialog.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (tempIsHeight == -1) {
                    showError(R.string.please_choose_height);
                    return;
                }

                isHeight = tempIsHeight;
                if (isHeight == 0) {
                    heightFlagView.setText(R.string.no);
                } else if (1 == isHeight) {
                    heightFlagView.setText(R.string.has_drug);
                }
                mMiddleDialog.cancel();
                if ("update".equalsIgnoreCase(mode)) {
                    updateUserInfo();
                }
            }
        });
        mMiddleDialog.show();
    }

    /**
     * An empty path does nothing. Otherwise it POSTs the file, listed under the key "file", to the
     * updateAvatar URL filled with uid, working on the IO scheduler and delivering results on the
     * main thread.
     */
    public void uploadAvatar(String uid, String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Map<String, List<String>> uploadFile = new HashMap<String, List<String>>();
        List<String> listfile = new ArrayList<String>();
        listfile.add(path);
        uploadFile.put("file", listfile);

        DraraLorBase.getInstance().mRxAsyncHttpClient.sendRequest(new CSRequest.RequestBuilder()
                .setRequestType(CSRequest.REQ_POST)
                .setUrlId(R.string.updateAvatar)
                .setIsTimeout(true)
                .setUrlParams(new String[]{uid})
                .setUploadFiles(uploadFile)
                .setConnectionId(0)
                .setResponseType(CSRequest.RES_TYPE_JSON_OBJECT)
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<CSBaseNetResponse>() {
                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        showError(getString(R.string.net_error_try_again));
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(CSBaseNetResponse t) {
                        hideLoading();
                        // Code 0 is success: the path is recorded for onDestroy, the local file is
                        // shown and the image cache is cleared. Another code shows its mapped
                        // error, and a null response is routed to onError.
                        if (t != null && t.getCode() == 0) {
                            avatarPath = imagePath;
                            CSLOG.i("upload", "1");
                            GlideUtil.showCirCleLocalIcon(RegisterUserInfoActivity.this, imagePath, avatarView, true);
                            GlideUtil.getInsatance().clearImageAllCache(RegisterUserInfoActivity.this);
                        } else if (t != null) {
                            BasePresenterActivity activity = RegisterUserInfoActivity.this;
                            activity.showError(CSOkHttpError.getStringResIdByErrorType(activity, t.getCode()));
                        } else {
                            onError(new Exception());
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        UserInfoChangedEvent event = new UserInfoChangedEvent();
        event.setAvatarPath(avatarPath);
        EventBus.getDefault().post(event);
        super.onDestroy();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }
}
