// Stand-in for the UTE watch SDK (com.yc.utesdk, vendor AAR not on Maven Central): the user and device
// parameters the app sends. A value left unset is -1 and leaves the device's earlier value in place.
package com.yc.utesdk.bean;

public class DeviceParametersInfo {
    public static final int UNSET = -1;

    private int bodyAge = UNSET;
    private int bodyGender = UNSET;
    private int bodyHeight = UNSET;
    private int bodyWeight = UNSET;
    private int stepTask = UNSET;
    private int raiseHandBrightScreenSwitch = UNSET;

    public void setBodyAge(int bodyAge) {
        this.bodyAge = bodyAge;
    }

    public void setBodyGender(int bodyGender) {
        this.bodyGender = bodyGender;
    }

    public void setBodyHeight(int bodyHeight) {
        this.bodyHeight = bodyHeight;
    }

    public void setBodyWeight(int bodyWeight) {
        this.bodyWeight = bodyWeight;
    }

    public void setStepTask(int stepTask) {
        this.stepTask = stepTask;
    }

    public void setRaiseHandBrightScreenSwitch(int raiseHandBrightScreenSwitch) {
        this.raiseHandBrightScreenSwitch = raiseHandBrightScreenSwitch;
    }

    /** Copies every value that is set here onto {@code target}. */
    public void mergeInto(DeviceParametersInfo target) {
        if (bodyAge != UNSET) target.bodyAge = bodyAge;
        if (bodyGender != UNSET) target.bodyGender = bodyGender;
        if (bodyHeight != UNSET) target.bodyHeight = bodyHeight;
        if (bodyWeight != UNSET) target.bodyWeight = bodyWeight;
        if (stepTask != UNSET) target.stepTask = stepTask;
        if (raiseHandBrightScreenSwitch != UNSET) target.raiseHandBrightScreenSwitch = raiseHandBrightScreenSwitch;
    }

    /** True when raise-hand-to-light-screen has been set on. */
    public boolean isRaiseHandBrightScreenOn() {
        return raiseHandBrightScreenSwitch == 1;
    }
}
