/*
 * A MenuItem whose only meaningful value is the id android.R.id.home; each setter stores nothing
 * and returns this, and each getter gives a fixed empty answer. Code that compares getItemId()
 * with home can treat it like the real Up item, while anything reading its title, icon, intent or
 * action view gets null. It holds no state, so one instance can be passed any number of times.
 */
package com.ebay.app.common.utils;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

/**
 * The Up (home) menu item, handed to onOptionsItemSelected when the toolbar's navigation icon is
 * tapped, so Up takes the same path as the action bar's home item.
 */
public class UpNavigationEvent implements MenuItem {

    /**
     * The value handlers read: matching android.R.id.home routes this object to an options-item
     * switch's Up branch.
     */
    @Override public int getItemId() { return android.R.id.home; }
    @Override public int getGroupId() { return 0; }
    @Override public int getOrder() { return 0; }
    /**
     * Setters keep nothing, so setTitle("x").getTitle() still returns null.
     */
    @Override public MenuItem setTitle(CharSequence title) { return this; }
    @Override public MenuItem setTitle(int title) { return this; }
    @Override public CharSequence getTitle() { return null; }
    @Override public MenuItem setTitleCondensed(CharSequence title) { return this; }
    @Override public CharSequence getTitleCondensed() { return null; }
    @Override public MenuItem setIcon(Drawable icon) { return this; }
    @Override public MenuItem setIcon(int iconRes) { return this; }
    @Override public Drawable getIcon() { return null; }
    @Override public MenuItem setIntent(Intent intent) { return this; }
    @Override public Intent getIntent() { return null; }
    @Override public MenuItem setShortcut(char numericChar, char alphaChar) { return this; }
    @Override public MenuItem setNumericShortcut(char numericChar) { return this; }
    @Override public char getNumericShortcut() { return 0; }
    @Override public MenuItem setAlphabeticShortcut(char alphaChar) { return this; }
    @Override public char getAlphabeticShortcut() { return 0; }
    @Override public MenuItem setCheckable(boolean checkable) { return this; }
    /**
     * Reports unchecked and uncheckable, so code toggling checked state sees no change.
     */
    @Override public boolean isCheckable() { return false; }
    @Override public MenuItem setChecked(boolean checked) { return this; }
    @Override public boolean isChecked() { return false; }
    @Override public MenuItem setVisible(boolean visible) { return this; }
    /**
     * Visible and enabled are both true, so handlers that skip hidden or disabled items still act
     * on it.
     */
    @Override public boolean isVisible() { return true; }
    @Override public MenuItem setEnabled(boolean enabled) { return this; }
    @Override public boolean isEnabled() { return true; }
    @Override public boolean hasSubMenu() { return false; }
    @Override public SubMenu getSubMenu() { return null; }
    /**
     * The listener is discarded, so selecting this item runs only what the caller's
     * onOptionsItemSelected does with it.
     */
    @Override public MenuItem setOnMenuItemClickListener(OnMenuItemClickListener listener) { return this; }
    @Override public ContextMenu.ContextMenuInfo getMenuInfo() { return null; }
    @Override public void setShowAsAction(int actionEnum) { }
    @Override public MenuItem setShowAsActionFlags(int actionEnum) { return this; }
    @Override public MenuItem setActionView(View view) { return this; }
    @Override public MenuItem setActionView(int resId) { return this; }
    @Override public View getActionView() { return null; }
    @Override public MenuItem setActionProvider(ActionProvider actionProvider) { return this; }
    @Override public ActionProvider getActionProvider() { return null; }
    /**
     * No action view exists, so expand and collapse both report false.
     */
    @Override public boolean expandActionView() { return false; }
    @Override public boolean collapseActionView() { return false; }
    @Override public boolean isActionViewExpanded() { return false; }
    @Override public MenuItem setOnActionExpandListener(OnActionExpandListener listener) { return this; }
}
