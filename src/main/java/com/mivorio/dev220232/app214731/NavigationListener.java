/*
 * Reacts to picks in the action bar's navigation list by starting the activity whose class name
 * sits at the same position in R.array.activity_classes, ignoring the screen's own entry.
 */
package com.mivorio.dev220232.app214731;

import android.content.Context;
import android.content.Intent;

import com.actionbarsherlock.app.ActionBar;

/**
 * Starts the soundboard picked in the action bar's title list.
 */
final class NavigationListener implements ActionBar.OnNavigationListener {
    private final Context context;
    private final int selectedIndex;

    /**
     * The bar is not kept: each screen selects its own entry again in onStart.
     */
    NavigationListener(Context barContext, int selectedIndex, ActionBar bar) {
        this.context = barContext;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // The list reports the current screen's own entry when it is selected in onStart; that
        // pick starts nothing.
        if (itemPosition == this.selectedIndex) {
            // Returning false reports the pick as not handled.
            return false;
        }
        // Entries are class names relative to the application package, as in ActionBarHelper.
        String[] classNames = this.context.getResources().getStringArray(R.array.activity_classes);
        Intent intent = new Intent();
        // Example: with package p and entry "Foo", the class started is "p.Foo", so the entries
        // must line up with the list positions.
        intent.setClassName(this.context, this.context.getPackageName() + "." + classNames[itemPosition]);
        // CLEAR_TOP brings an existing instance of that activity forward and closes the activities
        // above it, instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.context.startActivity(intent);
        return true;
    }
}
