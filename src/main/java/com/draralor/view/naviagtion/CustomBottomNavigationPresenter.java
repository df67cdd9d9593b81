/*
 * Implements the androidx MenuPresenter so that MenuBuilder changes reach a
 * CustomBottomNavigationMenuView. setBottomNavigationMenuView must run before initForMenu, which
 * hands the menu to that view. After that the menu calls updateMenuView, which does nothing while
 * updates are suspended. The other presenter hooks return false or null, or do nothing, so
 * submenus, action items and saved state are not handled here.
 */
package com.draralor.view.naviagtion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.view.menu.MenuView;
import androidx.appcompat.view.menu.SubMenuBuilder;

/**
 * Connects the menu of CustomBottomNavigationView to its CustomBottomNavigationMenuView: a menu
 * change rebuilds or refreshes the tabs unless updates are suspended while the menu view itself
 * changes the items.
 */
@SuppressLint("RestrictedApi")
public class CustomBottomNavigationPresenter implements MenuPresenter {

    private MenuBuilder menu;
    private CustomBottomNavigationMenuView menuView;
    private boolean updateSuspended = false;
    private int id;

    public void setBottomNavigationMenuView(CustomBottomNavigationMenuView menuView) {
        this.menuView = menuView;
    }

    @Override
    public void initForMenu(Context context, MenuBuilder menu) {
        this.menu = menu;
        // menuView must already be set; otherwise this line throws a NullPointerException.
        menuView.initialize(this.menu);
    }

    @Override
    public MenuView getMenuView(ViewGroup root) {
        return menuView;
    }

    @Override
    public void updateMenuView(boolean cleared) {
        // While suspended, a change is dropped rather than queued. The caller must ask for an
        // update itself afterwards, as inflateMenu does with updateMenuView(true).
        if (updateSuspended) return;
        // cleared=true asks the menu view to buildMenu; false asks it to updateMenuView on the
        // existing tabs.
        if (cleared) {
            menuView.buildMenu();
        } else {
            menuView.updateMenuView();
        }
    }

    @Override
    public void setCallback(Callback cb) {
    }

    @Override
    public boolean onSubMenuSelected(SubMenuBuilder subMenu) {
        return false;
    }

    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
    }

    @Override
    public boolean flagActionItems() {
        return false;
    }

    @Override
    public boolean expandItemActionView(MenuBuilder menu, MenuItemImpl item) {
        return false;
    }

    @Override
    public boolean collapseItemActionView(MenuBuilder menu, MenuItemImpl item) {
        return false;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int getId() {
        // CustomBottomNavigationView sets this id to 1 before registering the presenter with the
        // menu.
        return id;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Null means nothing is saved for this presenter, and onRestoreInstanceState ignores
        // whatever it receives.
        return null;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
    }

    public void setUpdateSuspended(boolean updateSuspended) {
        this.updateSuspended = updateSuspended;
    }
}
