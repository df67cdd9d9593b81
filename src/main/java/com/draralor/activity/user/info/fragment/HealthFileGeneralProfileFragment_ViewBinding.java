/*
 * Connects HealthFileGeneralProfileFragment to its layout. The constructor looks up every view by
 * ID in source, stores it in the matching fragment field, and attaches click listeners to the
 * birth, city, job and height views. Each lookup names the field it fills, so a missing or wrongly
 * typed view fails with that name in the message. unbind clears the fields and listeners and may
 * run once; a second call throws.
 */
package com.draralor.activity.user.info.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.draralor.R;

public class HealthFileGeneralProfileFragment_ViewBinding implements Unbinder {
    private HealthFileGeneralProfileFragment target;

    /**
     * Held only so unbind can remove the click listener from each of these four views after the
     * fragment's own fields are nulled.
     */
    private View viewBirth;
    private View viewCityAddress;
    private View viewJob;
    private View viewHeight;

    public HealthFileGeneralProfileFragment_ViewBinding(final HealthFileGeneralProfileFragment target, View source) {
        this.target = target;

        // Reused for each clickable view: found once, cast into the field, remembered, then given
        // a listener.
        View view;
        target.mNameEt = Utils.findRequiredViewAsType(source, R.id.name_et, "field 'mNameEt'", EditText.class);
        target.mSsnEt = Utils.findRequiredViewAsType(source, R.id.ssn_et, "field 'mSsnEt'", EditText.class);
        target.mMaleRb = Utils.findRequiredViewAsType(source, R.id.male_rb, "field 'mMaleRb'", RadioButton.class);
        target.mFemaleRb = Utils.findRequiredViewAsType(source, R.id.female_rb, "field 'mFemaleRb'", RadioButton.class);
        view = Utils.findRequiredView(source, R.id.birth_tv, "field 'mBirthTv' and method 'doClick'");
        target.mBirthTv = Utils.castView(view, R.id.birth_tv, "field 'mBirthTv'", TextView.class);
        viewBirth = view;
        // Birth, city, job and height all send their clicks to the single doClick, which switches
        // on the view ID. DebouncingOnClickListener drops rapid repeat clicks.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.doClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.city_address_tv, "field 'mCityAddressTv' and method 'doClick'");
        target.mCityAddressTv = Utils.castView(view, R.id.city_address_tv, "field 'mCityAddressTv'", TextView.class);
        viewCityAddress = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.doClick(v);
            }
        });
        target.mStreetAddressTv = Utils.findRequiredViewAsType(source, R.id.street_address_tv, "field 'mStreetAddressTv'", TextView.class);
        view = Utils.findRequiredView(source, R.id.job_tv, "field 'mJobTv' and method 'doClick'");
        target.mJobTv = Utils.castView(view, R.id.job_tv, "field 'mJobTv'", TextView.class);
        viewJob = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.doClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.height_tv, "field 'mHeightTv' and method 'doClick'");
        target.mHeightTv = Utils.castView(view, R.id.height_tv, "field 'mHeightTv'", TextView.class);
        viewHeight = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.doClick(v);
            }
        });
        target.mWeightEt = Utils.findRequiredViewAsType(source, R.id.weight_et, "field 'mWeightEt'", EditText.class);
        target.mBustEt = Utils.findRequiredViewAsType(source, R.id.bust_et, "field 'mBustEt'", TextView.class);
        target.mNationEt = Utils.findRequiredViewAsType(source, R.id.nation_et, "field 'mNationEt'", TextView.class);
        target.mSmokeRg = Utils.findRequiredViewAsType(source, R.id.smoke_rg, "field 'mSmokeRg'", RadioGroup.class);
        target.mDrinkRg = Utils.findRequiredViewAsType(source, R.id.drink_rg, "field 'mDrinkRg'", RadioGroup.class);
        target.mDrinkYearCl = Utils.findRequiredViewAsType(source, R.id.drink_year_cl, "field 'mDrinkYearCl'", ConstraintLayout.class);
        target.mDrinkYearEt = Utils.findRequiredViewAsType(source, R.id.drink_year_et, "field 'mDrinkYearEt'", EditText.class);
        target.mWeakHandRg = Utils.findRequiredViewAsType(source, R.id.weak_hand_rg, "field 'mWeakHandRg'", RadioGroup.class);
        target.mHighSaltRg = Utils.findRequiredViewAsType(source, R.id.high_salt_rg, "field 'mHighSaltRg'", RadioGroup.class);
        target.mHighFatRg = Utils.findRequiredViewAsType(source, R.id.high_fat_rg, "field 'mHighFatRg'", RadioGroup.class);
        target.mSportRg = Utils.findRequiredViewAsType(source, R.id.sport_rg, "field 'mSportRg'", RadioGroup.class);
    }

    /**
     * Clears target first, so a second call finds null and throws. Listeners are set to null so
     * the views stop calling into the fragment once it is unbound.
     */
    @Override
    public void unbind() {
        HealthFileGeneralProfileFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mNameEt = null;
        target.mSsnEt = null;
        target.mMaleRb = null;
        target.mFemaleRb = null;
        target.mBirthTv = null;
        target.mCityAddressTv = null;
        target.mStreetAddressTv = null;
        target.mJobTv = null;
        target.mHeightTv = null;
        target.mWeightEt = null;
        target.mBustEt = null;
        target.mNationEt = null;
        target.mSmokeRg = null;
        target.mDrinkRg = null;
        target.mDrinkYearCl = null;
        target.mDrinkYearEt = null;
        target.mWeakHandRg = null;
        target.mHighSaltRg = null;
        target.mHighFatRg = null;
        target.mSportRg = null;

        viewBirth.setOnClickListener(null);
        viewBirth = null;
        viewCityAddress.setOnClickListener(null);
        viewCityAddress = null;
        viewJob.setOnClickListener(null);
        viewJob = null;
        viewHeight.setOnClickListener(null);
        viewHeight = null;
    }
}
