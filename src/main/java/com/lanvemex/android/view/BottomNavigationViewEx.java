/*
 * Reaches into the menu view, which is the BottomNavigationView's first child, and into its item
 * views. It hides or rescales their icon and label children, and writes some private fields by
 * reflection through setField. After changes to the menu view it calls updateMenuView so the items
 * lay themselves out again from the new state.
 */
package com.lanvemex.android.view;

import android.content.Context;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

/**
 * BottomNavigationView with switches for its icons, labels and shifting, and the checked tab as
 * an index.
 */
public class BottomNavigationViewEx extends BottomNavigationView {

    public BottomNavigationViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private BottomNavigationMenuView menuView() {
        // Every helper works on the item views of this first child.
        return (BottomNavigationMenuView) getChildAt(0);
    }

    public void setIconVisibility(boolean visible) {
        for (int i = 0; i < menuView().getChildCount(); i++) {
            View item = menuView().getChildAt(i);
            // Looks up the support library's own icon id inside each item view.
            item.findViewById(android.support.design.R.id.icon).setVisibility(visible ? VISIBLE : GONE);
        }
    }

    /**
     * Hides both labels, or gives them back to the tabs' own checked / unchecked handling.
     */
    public void setTextVisibility(boolean visible) {
        if (visible) {
            menuView().updateMenuView();
            return;
        }
        for (int i = 0; i < menuView().getChildCount(); i++) {
            View item = menuView().getChildAt(i);
            item.findViewById(android.support.design.R.id.smallLabel).setVisibility(GONE);
            item.findViewById(android.support.design.R.id.largeLabel).setVisibility(GONE);
        }
    }

    /**
     * The label switch animates through the large label's scale; without animation both labels
     * keep one size.
     */
    public void enableAnimation(boolean enable) {
        if (enable) return;
        for (int i = 0; i < menuView().getChildCount(); i++) {
            ViewGroup item = (ViewGroup) menuView().getChildAt(i);
            // Scale factors of 1 make the checked and unchecked labels the same size.
            setField(BottomNavigationItemView.class, item, "mScaleUpFactor", 1f);
            setField(BottomNavigationItemView.class, item, "mScaleDownFactor", 1f);
            for (int label : new int[]{android.support.design.R.id.largeLabel, android.support.design.R.id.smallLabel}) {
                // The fields only hold factors, so the labels' current scale is also set back to 1
                // directly.
                item.findViewById(label).setScaleX(1f);
                item.findViewById(label).setScaleY(1f);
            }
        }
    }

    public void enableShiftingMode(boolean enable) {
        // The private flag is written by reflection; updateMenuView then lays the items out again
        // in the new mode.
        setField(BottomNavigationMenuView.class, menuView(), "mShiftingMode", enable);
        menuView().updateMenuView();
    }

    public void enableItemShiftingMode(boolean enable) {
        // Each item's own shifting flag decides how it moves when checked; all are set first, then
        // the menu view is refreshed once.
        for (int i = 0; i < menuView().getChildCount(); i++) {
            ((BottomNavigationItemView) menuView().getChildAt(i)).setShiftingMode(enable);
        }
        menuView().updateMenuView();
    }

    /**
     * Index of the checked tab. While the selection listener runs it is still the previous tab.
     */
    public int getCurrentItem() {
        // Returns the position of the first checked item, or -1 when no item is checked.
        for (int i = 0; i < getMenu().size(); i++) {
            if (getMenu().getItem(i).isChecked()) return i;
        }
        return -1;
    }

    /**
     * Checks the tab without calling the selection listener.
     */
    public void setCurrentItem(int index) {
        // An index outside the menu throws.
        getMenu().getItem(index).setChecked(true);
        // Checking the menu item does not repaint the item views by itself; updateMenuView brings
        // them in line.
        menuView().updateMenuView();
    }

    /**
     * Looks the field up on the given class rather than on the target's runtime class, so subclass
     * instances work too. Any lookup or access failure is rethrown as IllegalStateException.
     */
    private static void setField(Class<?> type, Object target, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
