/*
 * A text label paired with a mutable selected flag; the text is fixed at construction while the
 * flag changes through setSelected.
 */
package com.draralor.activity.user.login.event;

public class SelectableItem {

    private String text;
    private boolean selected;

    public SelectableItem(boolean selected, String text) {
        this.selected = selected;
        this.text = text;
    }



    public String getText() {
        return text;
    }


    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }


}
