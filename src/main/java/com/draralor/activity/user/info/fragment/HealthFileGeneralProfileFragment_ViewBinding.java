package com.draralor.activity.user.info.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingClickListener;
import butterknife.internal.Utils;

/**
 * Binds the profile fragment's fields by ID. Four views also send clicks to doClick.
 */
public class HealthFileGeneralProfileFragment_ViewBinding implements Unbinder {
    private HealthFileGeneralProfileFragment target;

    /**
     * The clickable views are kept so unbind can remove their listeners.
     */
    private View viewBirth;
    private View viewCityAddress;
    private View viewJob;
    private View viewHeight;

    public HealthFileGeneralProfileFragment_ViewBinding(final HealthFileGeneralProfileFragment target, View source) {
        this.target = target;

        View view;
        // Each lookup requires its view. The quoted text names the field in the error raised if it
        // is missing.
        target.mNameEt = Utils.findRequiredViewAsType(source, 2131296620, "field 'mNameEt'", EditText.class);
        target.mSsnEt = Utils.findRequiredViewAsType(source, 2131296618, "field 'mSsnEt'", EditText.class);
        target.mMaleRb = Utils.findRequiredViewAsType(source, 2131297202, "field 'mMaleRb'", RadioButton.class);
        target.mFemaleRb = Utils.findRequiredViewAsType(source, 2131297201, "field 'mFemaleRb'", RadioButton.class);
        view = Utils.findRequiredView(source, 2131297634, "field 'mBirthTv' and method 'doClick'");
        target.mBirthTv = Utils.castView(view, 2131297634, "field 'mBirthTv'", TextView.class);
        viewBirth = view;
        // Birth, city, job and height all send their clicks to the single doClick, which switches
        // on the view ID. DebouncingClickListener drops rapid repeat clicks.
        view.setOnClickListener(new DebouncingClickListener() {
            @Override
            public void doClick(View v) {
                target.doClick(v);
            }
        });
        view = Utils.findRequiredView(source, 2131297662, "field 'mCityAddressTv' and method 'doClick'");
        target.mCityAddressTv = Utils.castView(view, 2131297662, "field 'mCityAddressTv'", TextView.class);
        viewCityAddress = view;
        view.setOnClickListener(new DebouncingClickListener() {
            @Override
            public void doClick(View v) {
                target.doClick(v);
            }
        });
        target.mStreetAddressTv = Utils.findRequiredViewAsType(source, 2131296619, "field 'mStreetAddressTv'", TextView.class);
        view = Utils.findRequiredView(source, 2131297825, "field 'mJobTv' and method 'doClick'");
        target.mJobTv = Utils.castView(view, 2131297825, "field 'mJobTv'", TextView.class);
        viewJob = view;
        view.setOnClickListener(new DebouncingClickListener() {
            @Override
            public void doClick(View v) {
                target.doClick(v);
            }
        });
        view = Utils.findRequiredView(source, 2131297799, "field 'mHeightTv' and method 'doClick'");
        target.mHeightTv = Utils.castView(view, 2131297799, "field 'mHeightTv'", TextView.class);
        viewHeight = view;
        view.setOnClickListener(new DebouncingClickListener() {
            @Override
            public void doClick(View v) {
                target.doClick(v);
            }
        });
        target.mWeightEt = Utils.findRequiredViewAsType(source, 2131296626, "field 'mWeightEt'", EditText.class);
        target.mBustEt = Utils.findRequiredViewAsType(source, 2131296582, "field 'mBustEt'", TextView.class);
        target.mNationEt = Utils.findRequiredViewAsType(source, 2131296607, "field 'mNationEt'", TextView.class);
        target.mSmokeRg = Utils.findRequiredViewAsType(source, 2131297283, "field 'mSmokeRg'", RadioGroup.class);
        target.mDrinkRg = Utils.findRequiredViewAsType(source, 2131297263, "field 'mDrinkRg'", RadioGroup.class);
        target.mDrinkYearCl = Utils.findRequiredViewAsType(source, 2131296464, "field 'mDrinkYearCl'", ConstraintLayout.class);
        target.mDrinkYearEt = Utils.findRequiredViewAsType(source, 2131296590, "field 'mDrinkYearEt'", EditText.class);
        target.mWeakHandRg = Utils.findRequiredViewAsType(source, 2131297289, "field 'mWeakHandRg'", RadioGroup.class);
        target.mHighSaltRg = Utils.findRequiredViewAsType(source, 2131297266, "field 'mHighSaltRg'", RadioGroup.class);
        target.mHighFatRg = Utils.findRequiredViewAsType(source, 2131297265, "field 'mHighFatRg'", RadioGroup.class);
        target.mSportRg = Utils.findRequiredViewAsType(source, 2131297286, "field 'mSportRg'", RadioGroup.class);
    }

    @Override
    public void unbind() {
        HealthFileGeneralProfileFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The fields are nulled and the listeners removed, so the views no longer call into the
        // fragment after unbinding.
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
