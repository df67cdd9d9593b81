package com.bravitec.frame.ui.widget.wheelview;

/**
 * Wheel changed listener interface.
 * <p>The onChanged() method is called whenever the current wheel item is changed.
 */
public interface OnWheelChangedListener {
    /**
     * Callback method to be invoked when the current item changed
     *
     * @param wheel    the wheel view whose state has changed
     * @param oldValue the old value of current item
     * @param newValue the new value of current item
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
