/*
 * A bottom navigation bar that keeps one item view per entry of a MenuBuilder and lays them out in
 * a row. buildMenu recreates the item views, reusing ones parked in a small pool, while
 * updateMenuView only re-initialises existing views and animates a change of selection. Clicks go
 * through the MenuBuilder together with the presenter. With more than three items the bar is in
 * shifting mode, where onMeasure gives the selected item a wider slot. setPresenter and initialize
 * must be called before buildMenu or updateMenuView, which use both.
 */
package com.draralor.view.naviagtion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuView;
import androidx.core.util.Pools.Pool;
import androidx.core.util.Pools.SynchronizedPool;
import androidx.core.view.ViewCompat;
import androidx.transition.TransitionManager;

import com.google.android.material.internal.TextScale;
import com.google.android.material.R;

@SuppressLint("RestrictedApi")
public class CustomBottomNavigationMenuView extends ViewGroup implements MenuView {

  /**
   * Holds up to five released item views for reuse by getNewItem; views released beyond that are
   * dropped.
   */
  private final Pool<CustomBottomNavigationItemView> itemPool =
      new SynchronizedPool<>(5);

  private CustomBottomNavigationItemView[] items; //底部菜单item list
  private int activeItemMaxWidth; //最大的选中宽度
  private int itemHeight;  //item高度
  private ColorStateList iconTintList; //selector icon list
  private int itemMaxWidth; //item最大宽度
  private int itemMinWidth; //item最小宽度
  private int itemBackgroundRes; //item 背景资源
  /**
   * selectedItemId and selectedPosition point to the checked entry; onMeasure uses
   * selectedPosition to choose the wide slot.
   */
  private int selectedItemId = 0;
  private int selectedPosition = 0;
  /**
   * Scratch widths for onMeasure, one per child; with five slots the bar assumes at most five
   * items.
   */
  private int[] childWidths;
  private androidx.transition.TransitionSet transition; //item 的过渡动画
  private ColorStateList itemTextColor; //item title color selector list
  private boolean shiftingMode = true; //切换模式 默认true

  private MenuBuilder menuBuilder;

  private CustomBottomNavigationPresenter presenter;

  private OnClickListener itemClickListener;

  public CustomBottomNavigationMenuView(Context context) {
    this(context, null);
  }

  public CustomBottomNavigationMenuView(Context context, AttributeSet attrs) {
    super(context, attrs);
    Resources res = getResources();
    itemMaxWidth = res.getDimensionPixelSize(R.dimen.design_bottom_navigation_item_max_width);
    itemMinWidth = res.getDimensionPixelSize(R.dimen.design_bottom_navigation_item_min_width);
    activeItemMaxWidth =
        res.getDimensionPixelSize(R.dimen.design_bottom_navigation_active_item_max_width);
    itemHeight = res.getDimensionPixelSize(R.dimen.design_bottom_navigation_height);
    // AutoTransition plus TextScale, with ordering 0 running all parts together for 115 ms when
    // the selection changes.
    transition = new androidx.transition.AutoTransition();
    transition.setOrdering(0);
    transition.setDuration(115L);
    transition.setInterpolator(new androidx.interpolator.view.animation.FastOutSlowInInterpolator());
    transition.addTransition(new TextScale());
    itemClickListener =
        new OnClickListener() {
          @Override
          public void onClick(View v) {
            CustomBottomNavigationItemView itemView = (CustomBottomNavigationItemView) v;
            final MenuItem item = itemView.getItemData();
            // When no handler consumes the click, the item is checked directly so the selection
            // still moves.
            if (!menuBuilder.performItemAction(item, presenter, 0)) {
              item.setChecked(true);
            }
          }
        };
    childWidths = new int[5]; //bottomMenu 最多5个
  }

  /**
   * Takes a pooled view if one is available, otherwise creates a new one.
   */
  private CustomBottomNavigationItemView getNewItem() {
    CustomBottomNavigationItemView item = itemPool.acquire();
    if (item == null) {
      item = new CustomBottomNavigationItemView(getContext());
    }
    return item;
  }

  @Override
  public void initialize(MenuBuilder menu) {
    menuBuilder = menu;
  }

  /**
   * Old views go back to the pool first so getNewItem can reuse them; an empty menu clears
   * selection and items and stops. The stored position is clamped to the new size, e.g. position 4
   * with three entries becomes 2, and that entry is checked.
   */
  public void buildMenu() {
    removeAllViews();
    if (items != null) {
      for (CustomBottomNavigationItemView item : items) {
        itemPool.release(item);
      }
    }
    if (menuBuilder.size() == 0) {
      selectedItemId = 0;
      selectedPosition = 0;
      items = null;
      return;
    }
    items = new CustomBottomNavigationItemView[menuBuilder.size()];
    // e.g. four or five items shift, three or fewer share the width equally.
    shiftingMode = menuBuilder.size() > 3;
    for (int i = 0; i < menuBuilder.size(); i++) {
      // 修改item时暂停presenter更新
      presenter.setUpdateSuspended(true);
      menuBuilder.getItem(i).setCheckable(true);
      presenter.setUpdateSuspended(false);
      CustomBottomNavigationItemView child = getNewItem();
      items[i] = child;
      child.setIconTintList(iconTintList);
      child.setTextColor(itemTextColor);
      child.setItemBackground(itemBackgroundRes);
      child.setShiftingMode(shiftingMode);
      child.initialize((MenuItemImpl) menuBuilder.getItem(i), 0);
      child.setItemPosition(i);
      child.setOnClickListener(itemClickListener);
      addView(child);
    }
    selectedPosition = Math.min(menuBuilder.size() - 1, selectedPosition);
    menuBuilder.getItem(selectedPosition).setChecked(true);
  }

  @Override
  public int getWindowAnimations() {
    return 0;
  }

  /**
   * Linear search by id; an unknown id changes nothing. Only the state and the checked flag
   * change, the views are not rebuilt here.
   */
  void selectItemById(int id) {
    final int size = menuBuilder.size();
    for (int i = 0; i < size; i++) {
      final MenuItem item = menuBuilder.getItem(i);
      if (id == item.getItemId()) {
        selectedItemId = id;
        selectedPosition = i;
        item.setChecked(true);
        break;
      }
    }
  }

  public void updateMenuView() {
    final int menuSize = menuBuilder.size();
    // Missing items or a different menu size means the views cannot be reused, so everything is
    // rebuilt.
    if (items == null || menuSize != items.length) {
      // The size has changed. Rebuild menu view from scratch.
      buildMenu();
      return;
    }
    // The last checked entry found wins; the transition starts only when its id differs from the
    // previous one, and it is begun before the views are re-initialised so their changes are
    // animated.
    int previousSelectedId = selectedItemId;
    for (int i = 0; i < menuSize; i++) {
      MenuItem item = menuBuilder.getItem(i);
      if (item.isChecked()) {
        selectedItemId = item.getItemId();
        selectedPosition = i;
      }
    }
    if (previousSelectedId != selectedItemId) {
      TransitionManager.beginDelayedTransition(this, transition); //选中的item发生变化时执行过度动画
    }
    for (int i = 0; i < menuSize; i++) {
      // 修改item时暂停presenter更新
      presenter.setUpdateSuspended(true);
      items[i].initialize((MenuItemImpl) menuBuilder.getItem(i), 0);
      presenter.setUpdateSuspended(false);
    }
  }

  public ColorStateList getIconTintList() {
    return iconTintList;
  }

  public int getItemBackgroundRes() {
    return itemBackgroundRes;
  }

  public ColorStateList getItemTextColor() {
    return itemTextColor;
  }

  public int getSelectedItemId() {
    return selectedItemId;
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    // Children sit side by side at full height, from the left or, in right-to-left layout, from
    // the right; GONE children take no room.
    final int count = getChildCount();
    final int width = r - l;
    final int height = b - t;
    int used = 0;
    for (int i = 0; i < count; i++) {
      final View child = getChildAt(i);
      if (child.getVisibility() == GONE) {
        continue;
      }
      if (ViewCompat.getLayoutDirection(this) == View.LAYOUT_DIRECTION_RTL) {
        child.layout(
            width - used - child.getMeasuredWidth(),
            0,
            width - used,
            height);
      } else {
        child.layout(
            used,
            0,
            child.getMeasuredWidth() + used,
            height);
      }
      used += child.getMeasuredWidth();
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    final int width = MeasureSpec.getSize(widthMeasureSpec);
    final int count = getChildCount();
    final int heightSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
    // Shifting example: width 1000, four items, min width 100, active max 300, item max 250: the
    // active slot gets min(700, 300) = 300, the others min(700 / 3, 250) = 233, leaving 1 pixel
    // that goes to the first child. Each child gets at most one leftover pixel, handed out in
    // index order.
    if (shiftingMode) {
      // The selected item gets the active width, the others share the rest.
      final int inactiveCount = count - 1;
      final int activeMaxAvailable = width - inactiveCount * itemMinWidth;
      final int activeWidth = Math.min(activeMaxAvailable, activeItemMaxWidth);
      int inactiveMaxAvailable = (width - activeWidth);
      final int inactiveWidth = Math.min(inactiveMaxAvailable / (inactiveCount), itemMaxWidth);
      inactiveMaxAvailable -= inactiveWidth * inactiveCount;
      for (int i = 0; i < count; i++) {
        childWidths[i] = (i == selectedPosition) ? activeWidth : inactiveWidth;
        if (inactiveMaxAvailable > 0) {
          childWidths[i]++;
          inactiveMaxAvailable--;
        }
      }
    } else {
      // Equal split capped at activeItemMaxWidth, e.g. width 800 and three items give 266 each,
      // with the 2 leftover pixels on the first two: 267, 267, 266.
      final int maxAvailable = width / (count == 0 ? 1 : count);
      final int childWidth = Math.min(maxAvailable, activeItemMaxWidth);
      int extra = width - childWidth * count;
      for (int i = 0; i < count; i++) {
        childWidths[i] = childWidth;
        if (extra > 0) {
          childWidths[i]++;
          extra--;
        }
      }
    }

    int totalWidth = 0;
    for (int i = 0; i < count; i++) {
      final View child = getChildAt(i);
      if (child.getVisibility() == GONE) {
        continue;
      }
      child.measure(
          MeasureSpec.makeMeasureSpec(childWidths[i], MeasureSpec.EXACTLY),
          heightSpec);
      // The bar reports the sum of child widths as its own exact width and itemHeight as its
      // height; each child's layout params take its measured width.
      child.getLayoutParams().width = child.getMeasuredWidth();
      totalWidth += child.getMeasuredWidth();
    }
    setMeasuredDimension(
        resolveSizeAndState(
            totalWidth, MeasureSpec.makeMeasureSpec(totalWidth, MeasureSpec.EXACTLY), 0),
        resolveSizeAndState(itemHeight, heightSpec, 0));
  }

  /**
   * Each of these setters stores the value for future builds and pushes it to the current item
   * views, if any.
   */
  public void setIconTintList(ColorStateList tint) {
    iconTintList = tint;
    if (items == null) return;
    for (CustomBottomNavigationItemView item : items) {
      item.setIconTintList(tint);
    }
  }

  public void setItemBackgroundRes(int background) {
    itemBackgroundRes = background;
    if (items == null) return;
    for (CustomBottomNavigationItemView item : items) {
      item.setItemBackground(background);
    }
  }

  public void setItemTextColor(ColorStateList color) {
    itemTextColor = color;
    if (items == null) return;
    for (CustomBottomNavigationItemView item : items) {
      item.setTextColor(color);
    }
  }

  public void setPresenter(CustomBottomNavigationPresenter presenter) {
    this.presenter = presenter;
  }
}
