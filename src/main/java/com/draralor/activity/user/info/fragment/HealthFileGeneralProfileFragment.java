/*
 * Shows and edits the general part of a health file: name, ID number, sex, birth date, address,
 * job, body measures and lifestyle answers. On init it loads data for the current user's pid, then
 * fills the form from the three beans held in UserInfoCache. The pickers write each pick both into
 * their view and straight into that cache. Saving is driven by a String event on EventBus: the
 * form is checked, copied into the same cached beans and sent with HealthFileSaver. On success the
 * event for HealthFileRelatedDiseaseFragment is posted, so the pages save one after another; a
 * failed send posts "save_failed", while a failed check only shows a tip.
 */
package com.draralor.activity.user.info.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.draralor.R;
import com.draralor.VitaPhoneApplication;
import com.draralor.activity.user.info.ChooseCityActivity;
import com.draralor.activity.user.info.HealthFileActivity;
import com.draralor.activity.user.info.healthfile.GeneralInfoLoader;
import com.draralor.activity.user.info.healthfile.HealthFileSaver;
import com.draralor.activity.user.info.healthfile.UserInfoCache;
import com.draralor.base.LoadingFragment;
import com.draralor.bean.user.GeneralBean;
import com.draralor.bean.user.RelatedDiseaseBean;
import com.draralor.dialog.WheelDialog;
import com.draralor.sdk.listener.CSBaseListener;
import com.draralor.settings.ActivityResultHelper;
import com.draralor.three.bean.CSUserInfo;
import com.draralor.utils.CSDateFormatUtil;
import com.draralor.view.datetime.ScreenInfo;
import com.draralor.view.datetime.WheelDatePicker;
import com.bravitec.frame.ui.widget.wheelview.WheelView;
import com.bravitec.frame.ui.widget.wheelview.adapters.ArrayWheelAdapter;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.util.SsnCodec;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HealthFileGeneralProfileFragment extends LoadingFragment {

    public static final String TAG = HealthFileGeneralProfileFragment.class.getSimpleName();

    /**
     * Person ID of the logged-in user, read in initData and passed to the loader.
     */
    private long pid;
    @BindView(R.id.name_et)
    EditText mNameEt;
    @BindView(R.id.ssn_et)
    EditText mSsnEt;
    @BindView(R.id.male_rb)
    RadioButton mMaleRb;
    @BindView(R.id.female_rb)
    RadioButton mFemaleRb;
    @BindView(R.id.birth_tv)
    TextView mBirthTv;
    @BindView(R.id.city_address_tv)
    TextView mCityAddressTv;
    @BindView(R.id.street_address_tv)
    TextView mStreetAddressTv;
    @BindView(R.id.job_tv)
    TextView mJobTv;
    @BindView(R.id.height_tv)
    TextView mHeightTv;
    @BindView(R.id.weight_et)
    EditText mWeightEt;
    @BindView(R.id.bust_et)
    TextView mBustEt;
    @BindView(R.id.nation_et)
    TextView mNationEt;
    @BindView(R.id.smoke_rg)
    RadioGroup mSmokeRg;
    @BindView(R.id.drink_rg)
    RadioGroup mDrinkRg;
    @BindView(R.id.drink_year_cl)
    ConstraintLayout mDrinkYearCl;
    @BindView(R.id.drink_year_et)
    EditText mDrinkYearEt;
    @BindView(R.id.weak_hand_rg)
    RadioGroup mWeakHandRg;
    @BindView(R.id.high_salt_rg)
    RadioGroup mHighSaltRg;
    @BindView(R.id.high_fat_rg)
    RadioGroup mHighFatRg;
    @BindView(R.id.sport_rg)
    RadioGroup mSportRg;

    @Override
    public void initData() {
        super.initData();
        // Must be set before loadProfile, which sends this pid to the loader.
        pid = VitaPhoneApplication.getInstance().getUserInfo().getPid();
        loadProfile();
    }

    @Override
    protected void initListener(@Nullable Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
    }

    /**
     * Shows the loading page, then asks GeneralInfoLoader for this pid. showProfile reads
     * UserInfoCache, not the object handed to onSuccess.
     */
    private void loadProfile() {
        showPageLoading();
        GeneralInfoLoader loader = new GeneralInfoLoader();
        loader.loadGeneralInfo(pid, new CSBaseListener() {
            @Override
            public void onError(int requestId, int errorId, String message) {
                // The request may finish after the fragment is detached; returning early avoids
                // getString and getActivity calls with no host.
                if (!isAdded()) {
                    return;
                }
                // On failure the retry page is shown and the host's save button is turned off, so
                // no save starts from an empty form. The message is the save error string followed
                // by the code in brackets, for example errorId 12 gives "...[12]".
                showPageError();
                ((HealthFileActivity) getActivity()).setSaveEnabled(false);
                String tipErrorText = getString(R.string.edit_save_war_error) + "[" + errorId + "]";
                showError(tipErrorText);
            }

            @Override
            public void onSuccess(int i, Object o) {
                if (!isAdded()) {
                    return;
                }
                // Save is enabled only after a successful load.
                showPageContent();
                ((HealthFileActivity) getActivity()).setSaveEnabled(true);
                showProfile();
            }
        });
    }

    /**
     * Fills the form from three cached beans, each checked for null on its own, so a missing bean
     * leaves its part of the form untouched. Zero, empty strings and unknown codes also leave the
     * matching view as it was.
     */
    private void showProfile() {

        if (UserInfoCache.getInstance().getUserInfo() != null) {

            CSUserInfo userInfo = UserInfoCache.getInstance().getUserInfo();
            mNameEt.setText(userInfo.getFullName());

            if (!TextUtils.isEmpty(userInfo.getSsn())) {
                mSsnEt.setText(userInfo.getSsn());
            }

            // Sex code 107 checks the male button and 108 the female one; saveForm writes the same
            // two codes back.
            if (107 == userInfo.getSex()) {
                mMaleRb.setChecked(true);
            } else if (108 == userInfo.getSex()) {
                mFemaleRb.setChecked(true);
            }
            // Birth date is in milliseconds; 0 means not set and leaves the view blank.
            if (0 != userInfo.getBirthdate()) {
                mBirthTv.setText(CSDateFormatUtil.format(userInfo.getBirthdate(), "yyyy-MM-dd"));
            }
            if (!TextUtils.isEmpty(userInfo.getLocation())) {
                mCityAddressTv.setText(userInfo.getLocation());
            }
            if (!TextUtils.isEmpty(userInfo.getAddress())) {
                mStreetAddressTv.setText(userInfo.getAddress());
            }
            if (!TextUtils.isEmpty(userInfo.getJob())) {
                mJobTv.setText(userInfo.getJob());
            }
            if (0 != userInfo.getHeight()) {
                mHeightTv.setText(userInfo.getHeight() + "");
            }
            if (0.0f != userInfo.getWeight()) {
                mWeightEt.setText(userInfo.getWeight() + "");
            }
            // A bust of "0" is treated like an empty one and not shown.
            if (!TextUtils.isEmpty(userInfo.getBust()) && !"0".equalsIgnoreCase(userInfo.getBust())) {
                mBustEt.setText(userInfo.getBust());
            }
            if (!TextUtils.isEmpty(userInfo.getNation())) {
                mNationEt.setText(userInfo.getNation());
            }
            // Codes here and below follow button order: 1 is the first button, 2 the second, and
            // so on. This is the same numbering choice() produces on save.
            if (1 == userInfo.getWeakhand()) {
                mWeakHandRg.check(R.id.rb_weak_hand_left);
            } else if (2 == userInfo.getWeakhand()) {
                mWeakHandRg.check(R.id.rb_weak_hand_right);
            }
        }

        if (UserInfoCache.getInstance().getGeneralInfo() != null) {
            GeneralBean generalBean = UserInfoCache.getInstance().getGeneralInfo();
            if (1 == generalBean.getHighsalt()) {
                mHighSaltRg.check(R.id.rb_high_salt_yes);
            } else if (2 == generalBean.getHighsalt()) {
                mHighSaltRg.check(R.id.rb_high_salt_no);
            }

            if (1 == generalBean.getHighfatdiet()) {
                mHighFatRg.check(R.id.rb_high_fat_yes);
            } else if (2 == generalBean.getHighfatdiet()) {
                mHighFatRg.check(R.id.rb_high_fat_no);
            }

            if (1 == generalBean.getExercise()) {
                mSportRg.check(R.id.rb_sport_yes);
            } else if (2 == generalBean.getExercise()) {
                mSportRg.check(R.id.rb_sport_no);
            }
        }

        if (UserInfoCache.getInstance().getRelatedDisease() != null) {
            RelatedDiseaseBean relatedDiseaseBean = UserInfoCache.getInstance().getRelatedDisease();
            //吸烟
            if (0 != relatedDiseaseBean.getSmoke()) {
                // Codes 1 to 4 map to current, past, never and not clear, the same order saveForm
                // passes to choice().
                switch (relatedDiseaseBean.getSmoke()) {
                    case 1:
                        mSmokeRg.check(R.id.rb_smoke_current);
                        break;
                    case 2:
                        mSmokeRg.check(R.id.rb_smoke_past);
                        break;
                    case 3:
                        mSmokeRg.check(R.id.rb_smoke_never);
                        break;
                    case 4:
                        mSmokeRg.check(R.id.rb_smoke_not_clear);
                        break;
                }
            }
            //饮酒
            if (0 != relatedDiseaseBean.getAlcohol()) {
                // The extra text field is cleared and hidden first, so only code 6 ends with it
                // visible, holding alcohol_additional.
                mDrinkYearEt.setText("");
                mDrinkYearEt.setVisibility(View.GONE);
                switch (relatedDiseaseBean.getAlcohol()) {
                    case 1:
                        mDrinkRg.check(R.id.rb_drink_sometimes);
                        break;
                    case 2:
                        mDrinkRg.check(R.id.rb_drink_often);
                        break;
                    case 3:
                        mDrinkRg.check(R.id.rb_drink_everyday);
                        break;
                    case 4:
                        mDrinkRg.check(R.id.rb_drink_not_drink);
                        break;
                    case 5:
                        mDrinkRg.check(R.id.rb_drink_not_clear);
                        break;
                    case 6:
                        mDrinkRg.check(R.id.rb_drink_other);
                        mDrinkYearEt.setText(relatedDiseaseBean.getAlcohol_additional());
                        mDrinkYearEt.setVisibility(View.VISIBLE);
                        break;
                    case 7:
                        mDrinkRg.check(R.id.rb_drink_year);
                        break;
                }
            }
        }
    }

    @Override
    protected int provideContentViewId() {
        return R.layout.fragment_health_file_profile;
    }

    @Override
    protected boolean useLoadSir() {
        return true;
    }

    /**
     * Retry from the error page repeats the whole load.
     */
    @Override
    protected void onPageRetry(View view) {
        super.onPageRetry(view);
        loadProfile();
    }

    /**
     * One handler for the four picker fields. The birth and height pickers start from the cached
     * value, which they also write to, so reopening one shows the last pick.
     */
    @OnClick({R.id.birth_tv, R.id.city_address_tv, R.id.job_tv, R.id.height_tv})
    void doClick(View view) {
        switch (view.getId()) {
            case R.id.city_address_tv:
                openCityChooser();
                break;
            case R.id.birth_tv:
                showBirthPicker(UserInfoCache.getInstance().getUserInfo().getBirthdate());
                break;
            case R.id.job_tv:
                showJobPicker();
                break;
            case R.id.height_tv:
                showHeightPicker(UserInfoCache.getInstance().getUserInfo().getHeight());
                break;
            default:
                break;
        }
    }

    /**
     * Any String posted on the bus reaches this method, so the text is compared first. When
     * isFirst is true the form is neither checked nor sent, and the request goes straight to the
     * next page. A failed check hides the loading view and shows the tip, and no further event is
     * posted, so the chain stops here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiveEvent(String event) {
        if (TextUtils.equals(event, "save_" + TAG)) {
            //保存前校验
            if (isFirst) {
                EventBus.getDefault().post("save_" + HealthFileRelatedDiseaseFragment.TAG);
            } else {
                int tipTextId = validateForm();
                if (-1 != tipTextId) {
                    hideLoading();
                    showError(tipTextId);
                } else {
                    saveForm();
                }
            }
        }
    }

    /** Copies the form into the cache, sends it, and on success passes the save on to the next page. */
    private void saveForm() {
        UserInfoCache cache = UserInfoCache.getInstance();
        CSUserInfo user = cache.getUserInfo();
        // The whole name goes into firstname and surname is cleared; showProfile reads it back
        // through getFullName.
        user.setFirstname(mNameEt.getText().toString().trim());
        user.setSurname("");
        user.setSsn(mSsnEt.getText().toString().trim());
        // If neither sex button is checked, the cached sex is kept.
        user.setSex(mMaleRb.isChecked() ? 107 : mFemaleRb.isChecked() ? 108 : user.getSex());
        // Weight is only set when filled. validateForm has already turned away text that fails to
        // parse, so parseFloat here sees accepted input.
        if (!TextUtils.isEmpty(mWeightEt.getText())) {
            user.setWeight(Float.parseFloat(mWeightEt.getText().toString().trim()));
        }
        user.setBust(mBustEt.getText().toString().trim());
        user.setNation(mNationEt.getText().toString().trim());
        // choice() turns the checked button into its 1-based position; for example
        // rb_weak_hand_right gives 2, the code showProfile maps back to that button, and 0 means
        // nothing checked. The ID order in each call must match the case order in showProfile.
        user.setWeakhand(choice(mWeakHandRg, R.id.rb_weak_hand_left, R.id.rb_weak_hand_right));
        GeneralBean general = cache.getGeneralInfo();
        general.setHighsalt(choice(mHighSaltRg, R.id.rb_high_salt_yes, R.id.rb_high_salt_no));
        general.setHighfatdiet(choice(mHighFatRg, R.id.rb_high_fat_yes, R.id.rb_high_fat_no));
        general.setExercise(choice(mSportRg, R.id.rb_sport_yes, R.id.rb_sport_no));
        RelatedDiseaseBean related = cache.getRelatedDisease();
        related.setSmoke(choice(mSmokeRg, R.id.rb_smoke_current, R.id.rb_smoke_past, R.id.rb_smoke_never, R.id.rb_smoke_not_clear));
        related.setAlcohol(choice(mDrinkRg, R.id.rb_drink_sometimes, R.id.rb_drink_often, R.id.rb_drink_everyday,
                R.id.rb_drink_not_drink, R.id.rb_drink_not_clear, R.id.rb_drink_other, R.id.rb_drink_year));
        // Extra alcohol text is kept only for code 6, the sixth ID rb_drink_other, and cleared
        // otherwise.
        related.setAlcohol_additional(6 == related.getAlcohol() ? mDrinkYearEt.getText().toString().trim() : "");
        // On success the chain moves on to HealthFileRelatedDiseaseFragment; on failure
        // "save_failed" is posted instead.
        new HealthFileSaver().saveGeneral(user, general, related, new CSBaseListener() {
            @Override
            public void onError(int requestId, int errorId, String message) {
                EventBus.getDefault().post("save_failed");
            }

            @Override
            public void onSuccess(int i, Object o) {
                EventBus.getDefault().post("save_" + HealthFileRelatedDiseaseFragment.TAG);
            }
        });
    }

    /** 1 for the first button of the group, 2 for the second, ...; 0 when none is checked. */
    private static int choice(RadioGroup group, int... buttonIds) {
        // Scans in order and returns at the first match; for example a drink group with
        // rb_drink_year checked gives 7.
        for (int i = 0; i < buttonIds.length; i++) {
            if (group.getCheckedRadioButtonId() == buttonIds[i]) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * 表单有效性检查
     *
     * @return -1表示成功，其他失败
     */
    private int validateForm() {

        // Checks run in order and the first failure's string ID is returned, so only one tip is
        // shown at a time. A name of only spaces counts as empty.
        if (TextUtils.isEmpty(mNameEt.getText()) || TextUtils.isEmpty(mNameEt.getText().toString().trim())) {
            return R.string.tip_please_input_name;
        }

        //体重
        if (!TextUtils.isEmpty(mWeightEt.getText())) {
            try {
                // Weight above 200 fails; text that fails to parse falls into the catch below and
                // gives the generic tip.
                if (Float.parseFloat(mWeightEt.getText().toString().trim()) > 200) {
                    return R.string.tip_weight_lt200;
                }
                //小数点部分位数
                if (mWeightEt.getText().toString().trim().contains(".")) {
                    // Length minus the dot index is one more than the digits after the dot. For
                    // "12.34" that is 5 - 2 = 3 > 2, which fails; "12.3" gives 2 and passes, so
                    // one decimal place at most.
                    if (mWeightEt.getText().toString().trim().length() - mWeightEt.getText().toString().trim().indexOf(".") > 2) {
                        //输入的小数点后面不能多于1位
                        return R.string.tip_dot_decimal_2;
                    }
                }
                //当小数点为第一个字符，或者最后一个字符时，不合法
                if (mWeightEt.getText().toString().trim().indexOf(".") == mWeightEt.getText().toString().trim().length() - 1) {
                    return R.string.tip_validate_error;
                }
                // parseFloat accepts both "12." and ".5", so these two checks are what reject a
                // trailing or leading dot.
                if (mWeightEt.getText().toString().trim().indexOf(".") == 0) {
                    return R.string.tip_validate_error;
                }
            } catch (Exception e) {
                return R.string.tip_validate_error;
            }
        }

        //胸围
        if (!TextUtils.isEmpty(mBustEt.getText()) && !TextUtils.isEmpty(mBustEt.getText().toString().trim())) {
            try {
                // Bust above 250 fails; text that is not a number gives the generic tip.
                if (Float.parseFloat(mBustEt.getText().toString().trim()) > 250) {
                    return R.string.tip_bust_lt250;
                }
            } catch (NumberFormatException e) {
                return R.string.tip_validate_error;
            }
        }

        //身份证号码校验
        if (!TextUtils.isEmpty(mSsnEt.getText()) && !TextUtils.isEmpty(mSsnEt.getText().toString().trim())) {
            // The ID number passes only when it equals, ignoring case, what SsnCodec.validate
            // returns for it.
            if (!mSsnEt.getText().toString().trim().equalsIgnoreCase(SsnCodec.validate(mSsnEt.getText().toString().trim()))) {
                return R.string.tip_verify_id_code_error;
            }
        }

        return -1;
    }

    /**
     * Does nothing without a host activity. It starts ChooseCityActivity under a random request
     * code. On RESULT_OK the extras city_info and street_info go both into the cached user and
     * into the two address views; any other result changes nothing.
     */
    public void openCityChooser() {
        ActivityResultHelper activityResultHelper = null;
        if (getActivity() == null) {
            return;
        } else {
            activityResultHelper = new ActivityResultHelper(getActivity());
        }

        activityResultHelper.startWithRandomRequestCode(ChooseCityActivity.class, new ActivityResultHelper.ResultCallback() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    String cityInfo = data.getStringExtra("city_info");
                    String streetInfo = data.getStringExtra("street_info");
                    UserInfoCache.getInstance().getUserInfo().setLocation(cityInfo);
                    UserInfoCache.getInstance().getUserInfo().setAddress(streetInfo);
                    mCityAddressTv.setText(cityInfo);
                    mStreetAddressTv.setText(streetInfo);
                }
            }
        });
    }

    /**
     * Shows a date wheel that starts at the given birth date, or at today minus 20 years when it
     * is 0. Cancel just closes. Confirm writes the picked time to the birth view as yyyy-MM-dd and
     * to the cached user in milliseconds.
     */
    public void showBirthPicker(long birthdate) {
        WheelDialog dialog = new WheelDialog(getActivity());
        dialog.setContentView(R.layout.dialog_wheel_select_birth_highlight);
        final ScreenInfo screenInfo = new ScreenInfo(getActivity());
        final WheelDatePicker datePicker = new WheelDatePicker(dialog.getContainer(), true);
        datePicker.selectedTime = screenInfo.getScreenHeight();
        final Calendar c = Calendar.getInstance();
        if (0 != birthdate) {
            c.setTimeInMillis(birthdate);
        } else {
            //默认为当前时间减去20年
            c.add(Calendar.YEAR, -20);
        }
        datePicker.setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        dialog.show();
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBirthTv.setText(CSDateFormatUtil.format(datePicker.getTimeMillis(), "yyyy-MM-dd"));
                UserInfoCache.getInstance().getUserInfo().setBirthdate(datePicker.getTimeMillis());
                dialog.cancel();

            }
        });
    }


    /**
     * Heights 50 to 300 are offered as 251 strings, so wheel index = height - 50, and a height of
     * 0 becomes 160, index 110. Confirm adds 50 to the index again and stores it in the view and
     * the cache. The wheel is cyclic, so scrolling past 300 wraps to 50.
     */
    public void showHeightPicker(int height) {
        if (height == 0) {
            height = 160;
        }
        String[] datas = new String[251];
        for (int index = 0; index < datas.length; index++) {
            datas[index] = (index + 50) + "";
        }
        WheelDialog dialog = new WheelDialog(getActivity());
        dialog.setContentView(R.layout.dialog_wheel_view);
        final WheelView wheel = (WheelView) dialog.getContainer().findViewById(R.id.setting_menu_wheel_view);
        wheel.setVisibleItems(5);
        wheel.setCyclic(true);
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(getActivity(), datas);
        adapter.setTextColor(R.color.wheel_val);
        adapter.setTextSize(17);
        wheel.setViewAdapter(adapter);
        wheel.setCurrentItem(height - 50);
        WheelView.setCurrentTextSize(20);
        wheel.setTransparencyTextColor(true);

        dialog.show();
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHeightTv.setText((wheel.getCurrentItem() + 50) + "");
                UserInfoCache.getInstance().getUserInfo().setHeight(wheel.getCurrentItem() + 50);
                dialog.cancel();
            }
        });
    }

    /**
     * Lists the job_array strings in a bottom sheet. Tapping a row writes that string to the job
     * view and the cached user and closes the sheet. Nothing happens without a host activity.
     */
    public void showJobPicker() {
        if (getActivity() == null) return;
        final List<String> types = Arrays.asList(getActivity().getResources().getStringArray(R.array.job_array));
        final BottomSheetDialog sheetDialog = new BottomSheetDialog(getActivity());
        sheetDialog.setContentView(R.layout.bottom_dialog_choose_job);
        sheetDialog.show();
        ListView lv = sheetDialog.findViewById(R.id.lv_job);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1, types);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mJobTv.setText(types.get(position));
                UserInfoCache.getInstance().getUserInfo().setJob(types.get(position));
                sheetDialog.cancel();
            }
        });
        sheetDialog.findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheetDialog.cancel();
            }
        });
        TextView tv = sheetDialog.findViewById(R.id.tvTitle);
        tv.setText(R.string.text_job);
    }
}
