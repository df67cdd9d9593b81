/*
 * Mutable pair of a progress value and a state code, passed around as one object; neither number
 * is range-checked.
 */
package com.draralor.update.bean;

public class UpdateProgressValue {



    int progress;
    int state;

    public UpdateProgressValue() {
    }

    public int getProgress() {
        return progress;
    }

    public int getState() {
        return state;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public String toString() {
        return "UpdateProgressValue{" +
                "state=" + state +
                ", progress=" + progress +
                '}';
    }

    /**
     * Sets only progress, so state keeps the default of 0.
     */
    public UpdateProgressValue(int progress) {
        this.progress = progress;
    }

    public UpdateProgressValue(int state, int progress) {
        this.state = state;
        this.progress = progress;
    }
}
