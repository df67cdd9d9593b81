/*
 * Builds a bottom tab bar from a MenuBuilder, a CustomBottomNavigationPresenter and a
 * CustomBottomNavigationMenuView, wired together in the constructor. Styled NavigationBarView
 * attributes set the icon tint, text colour, item background and the menu to inflate. Taps and
 * setSelectedItemId both go through MenuBuilder.performItemAction, which calls the callback
 * installed here. The callback's answer decides whether the chosen item becomes checked.
 */
package com.draralor.view.naviagtion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;

import com.google.android.material.R;

/**
 * Bottom tab bar of the main screens. The tabs come from the menu resource named by the layout's
 * app:menu attribute; selecting a tab asks the OnNavigationItemSelectedListener, which may refuse
 * it by returning false.
 */
@SuppressLint("RestrictedApi")
public class CustomBottomNavigationView extends FrameLayout {

    private static final int MENU_PRESENTER_ID = 1;

    private final MenuBuilder menu;
    private final CustomBottomNavigationMenuView menuView;
    private final CustomBottomNavigationPresenter presenter = new CustomBottomNavigationPresenter();
    private OnNavigationItemSelectedListener selectedListener;

    public CustomBottomNavigationView(Context context) {
        this(context, null);
    }

    public CustomBottomNavigationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomBottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        menu = new MenuBuilder(context);
        menuView = new CustomBottomNavigationMenuView(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        menuView.setLayoutParams(params);

        // The presenter must know the menu view before initForMenu. It must also be registered
        // with the menu, so later menu changes reach its updateMenuView.
        presenter.setBottomNavigationMenuView(menuView);
        presenter.setId(MENU_PRESENTER_ID);
        menuView.setPresenter(presenter);
        menu.addMenuPresenter(presenter);
        presenter.initForMenu(getContext(), menu);

        // The Material NavigationBarView styleable is used, so layouts give the same app:
        // attribute names as the library bottom bar.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NavigationBarView, defStyleAttr, 0);
        if (a.hasValue(R.styleable.NavigationBarView_itemIconTint)) {
            menuView.setIconTintList(a.getColorStateList(R.styleable.NavigationBarView_itemIconTint));
        }
        if (a.hasValue(R.styleable.NavigationBarView_itemTextColor)) {
            menuView.setItemTextColor(a.getColorStateList(R.styleable.NavigationBarView_itemTextColor));
        }
        // With no itemBackground attribute, the resource id passed on is 0.
        menuView.setItemBackgroundRes(a.getResourceId(R.styleable.NavigationBarView_itemBackground, 0));
        if (a.hasValue(R.styleable.NavigationBarView_menu)) {
            // The menu is inflated before addView, so the tabs already exist when the menu view is
            // added.
            inflateMenu(a.getResourceId(R.styleable.NavigationBarView_menu, 0));
        }
        a.recycle();

        addView(menuView, params);
        menu.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                // Returning true tells MenuBuilder the selection was handled, which here means it
                // was refused. With no listener the result is false, and setSelectedItemId goes on
                // to check the item. A listener returning false makes the result true, and the
                // item stays unchecked.
                return selectedListener != null && !selectedListener.onNavigationItemSelected(item);
            }

            @Override
            public void onMenuModeChange(MenuBuilder menu) {
            }
        });
    }

    public void setOnNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        selectedListener = listener;
    }

    public Menu getMenu() {
        return menu;
    }

    public void inflateMenu(int resId) {
        // Updates are suspended while the inflater adds items one by one. A single cleared update
        // then rebuilds all tabs once.
        presenter.setUpdateSuspended(true);
        new SupportMenuInflater(getContext()).inflate(resId, menu);
        presenter.setUpdateSuspended(false);
        presenter.updateMenuView(true);
    }

    public void setItemIconTintList(ColorStateList tint) {
        menuView.setIconTintList(tint);
    }

    public int getSelectedItemId() {
        return menuView.getSelectedItemId();
    }

    /** Selects the tab with this id as if it had been tapped, so the listener runs too. */
    public void setSelectedItemId(int itemId) {
        MenuItem item = menu.findItem(itemId);
        if (item != null) {
            // performItemAction returns false when the callback did not refuse, and only then is
            // the item checked. A refused id, or one not in the menu, leaves the selection
            // unchanged.
            if (!menu.performItemAction(item, presenter, 0)) {
                item.setChecked(true);
            }
        }
    }

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }
}
