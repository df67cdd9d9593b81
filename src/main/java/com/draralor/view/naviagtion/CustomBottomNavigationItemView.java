/*
 * Draws one bottom-bar tab by inflating the Material item layout and mirroring a MenuItemImpl's
 * checked, enabled, icon and title state onto one icon and two labels. initialize copies the item
 * in, and each later setChecked moves the icon and swaps and scales the labels. The shifting flag
 * decides whether unchecked tabs show a label, so it must be set before setChecked for it to
 * count. The checked state also feeds the drawable state, so selector colours for icon, text and
 * background follow it.
 */
package com.draralor.view.naviagtion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

import com.google.android.material.R;

/**
 * One tab of CustomBottomNavigationMenuView: icon above a small and a large label. The checked
 * tab shows the large label; in shifting mode an unchecked tab shows only its icon.
 */
@SuppressLint("RestrictedApi")
public class CustomBottomNavigationItemView extends FrameLayout implements MenuView.ItemView {

    /**
     * This extra state is merged into the drawable state while the item is checked, so colour
     * selectors pick their checked entries.
     */
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private final int defaultMargin;
    private final float shiftAmount;
    private final float scaleUpFactor;
    private final float scaleDownFactor;

    private boolean shiftingMode;
    private ImageView icon;
    private final TextView smallLabel;
    private final TextView largeLabel;
    /**
     * Stays -1 until setItemPosition is called.
     */
    private int itemPosition = -1;
    private MenuItemImpl itemData;
    private ColorStateList iconTint;

    public CustomBottomNavigationItemView(Context context) {
        super(context);
        int inactiveLabelSize = getResources().getDimensionPixelSize(R.dimen.design_bottom_navigation_text_size);
        int activeLabelSize = getResources().getDimensionPixelSize(R.dimen.design_bottom_navigation_active_text_size);
        defaultMargin = getResources().getDimensionPixelSize(R.dimen.design_bottom_navigation_margin);
        // All three values come from the Material text sizes. If the inactive size were 12px and
        // the active size 14px, shiftAmount would be -2, scaleUpFactor about 1.17 and
        // scaleDownFactor about 0.86.
        shiftAmount = inactiveLabelSize - activeLabelSize;
        scaleUpFactor = 1f * activeLabelSize / inactiveLabelSize;
        scaleDownFactor = 1f * inactiveLabelSize / activeLabelSize;

        LayoutInflater.from(context).inflate(R.layout.design_bottom_navigation_item, this, true);
        icon = findViewById(R.id.navigation_bar_item_icon_view);
        smallLabel = findViewById(R.id.navigation_bar_item_small_label_view);
        largeLabel = findViewById(R.id.navigation_bar_item_large_label_view);
    }

    @Override
    public void initialize(MenuItemImpl itemData, int menuType) {
        // itemData is stored first because setCheckable and setChecked refresh the drawable state,
        // and onCreateDrawableState reads itemData.
        this.itemData = itemData;
        setCheckable(itemData.isCheckable());
        setChecked(itemData.isChecked());
        setEnabled(itemData.isEnabled());
        setIcon(itemData.getIcon());
        setTitle(itemData.getTitle());
        // The view id becomes the menu item id, so findViewById with a menu id finds this tab.
        setId(itemData.getItemId());
    }

    public void setItemPosition(int position) {
        itemPosition = position;
    }

    public int getItemPosition() {
        return itemPosition;
    }

    public void setShiftingMode(boolean enabled) {
        shiftingMode = enabled;
    }

    @Override
    public MenuItemImpl getItemData() {
        return itemData;
    }

    @Override
    public void setTitle(CharSequence title) {
        smallLabel.setText(title);
        largeLabel.setText(title);
        setContentDescription(title);
    }

    @Override
    public void setCheckable(boolean checkable) {
        refreshDrawableState();
    }

    @Override
    public void setChecked(boolean checked) {
        // Pivots at the horizontal centre and the text baseline make each label scale in place
        // over its baseline.
        largeLabel.setPivotX(largeLabel.getWidth() / 2f);
        largeLabel.setPivotY(largeLabel.getBaseline());
        smallLabel.setPivotX(smallLabel.getWidth() / 2f);
        smallLabel.setPivotY(smallLabel.getBaseline());
        LayoutParams iconParams = (LayoutParams) icon.getLayoutParams();
        iconParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        if (shiftingMode) {
            // Only the checked tab carries a label; the others show their icon centred.
            if (checked) {
                iconParams.topMargin = defaultMargin;
                largeLabel.setVisibility(VISIBLE);
                largeLabel.setScaleX(1f);
                largeLabel.setScaleY(1f);
            } else {
                iconParams.gravity = Gravity.CENTER;
                iconParams.topMargin = defaultMargin;
                largeLabel.setVisibility(INVISIBLE);
                largeLabel.setScaleX(0.5f);
                largeLabel.setScaleY(0.5f);
            }
            smallLabel.setVisibility(INVISIBLE);
        } else {
            iconParams.topMargin = defaultMargin;
            if (checked) {
                // A checked tab's top margin moves by the size difference. With the example -2 the
                // icon sits 2px higher, which leaves room for the larger label.
                iconParams.topMargin = (int) (defaultMargin + shiftAmount);
                largeLabel.setVisibility(VISIBLE);
                smallLabel.setVisibility(INVISIBLE);
                largeLabel.setScaleX(1f);
                largeLabel.setScaleY(1f);
                // The hidden small label is enlarged to the large size, and in the other branch
                // the hidden large label is shrunk to the small size. Both labels therefore always
                // match the size of the one that is visible.
                smallLabel.setScaleX(scaleUpFactor);
                smallLabel.setScaleY(scaleUpFactor);
            } else {
                largeLabel.setVisibility(INVISIBLE);
                smallLabel.setVisibility(VISIBLE);
                largeLabel.setScaleX(scaleDownFactor);
                largeLabel.setScaleY(scaleDownFactor);
                smallLabel.setScaleX(1f);
                smallLabel.setScaleY(1f);
            }
        }
        // Setting the params again requests a new layout, so the changed gravity and margin take
        // effect; editing the object alone does not.
        icon.setLayoutParams(iconParams);
        // This re-runs onCreateDrawableState, which adds or drops the checked state.
        refreshDrawableState();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The children are disabled too, so their own selectors show disabled colours.
        super.setEnabled(enabled);
        smallLabel.setEnabled(enabled);
        largeLabel.setEnabled(enabled);
        icon.setEnabled(enabled);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested for the checked state, and mergeDrawableStates writes into
        // that free space.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (itemData != null && itemData.isCheckable() && itemData.isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void setShortcut(boolean showShortcut, char shortcutKey) {
    }

    @Override
    public void setIcon(Drawable iconDrawable) {
        if (iconDrawable != null) {
            // The constant state gives a fresh drawable, so wrapping, mutating and tinting do not
            // change the menu item's own drawable or others that share its state. If there is no
            // constant state, the item's drawable itself is wrapped.
            Drawable.ConstantState state = iconDrawable.getConstantState();
            iconDrawable = DrawableCompat.wrap(state == null ? iconDrawable : state.newDrawable()).mutate();
            // A null tint (MainActivity passes null) keeps the icon's own selector colours.
            DrawableCompat.setTintList(iconDrawable, iconTint);
        }
        icon.setImageDrawable(iconDrawable);
    }

    @Override
    public boolean prefersCondensedTitle() {
        return false;
    }

    @Override
    public boolean showsIcon() {
        return true;
    }

    /**
     * The icon is set again so the new tint reaches the current drawable. Before initialize the
     * tint is only stored, and it is applied at the next setIcon.
     */
    public void setIconTintList(ColorStateList tint) {
        iconTint = tint;
        if (itemData != null) {
            setIcon(itemData.getIcon());
        }
    }

    public void setTextColor(ColorStateList color) {
        // A null colour list leaves the current text colours as they are.
        if (color != null) {
            smallLabel.setTextColor(color);
            largeLabel.setTextColor(color);
        }
    }

    public void setItemBackground(int background) {
        // Resource id 0 clears the background; any other id is loaded from this view's context.
        ViewCompat.setBackground(this, background == 0 ? null : getContext().getDrawable(background));
    }
}
