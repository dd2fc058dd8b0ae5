/*
 * Handles clicks, long clicks, list-item clicks and popup dismissal for an ActivityChooserView,
 * reading and writing that view's fields directly. A click on the default-activity button launches
 * the default activity. A long click on it opens the popup in a mode where picking a row sets that
 * row as the default instead of launching it. The overflow button opens the popup in launch mode
 * with initialActivityCount, and the footer row reopens it with Integer.MAX_VALUE. Any other view
 * or row type throws IllegalArgumentException.
 */
package com.mivorio.dev220232.app214731;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;

final class ChooserListener implements View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {
    private ChooserListener(ActivityChooserView chooserView) {
        super();
        this.chooserView = chooserView;
    }

    /**
     * Delegates to the private constructor; the byte value is not read.
     */
    ChooserListener(ActivityChooserView chooserView, byte unused) {
        this(chooserView);
    }

    @Override
    public final void onClick(View view) {
        if (view == this.chooserView.defaultActivityButton) {
            this.chooserView.dismissPopup();
            ResolveInfo defaultActivity = this.chooserView.adapter.getDefaultActivity();
            // Maps the default ResolveInfo to its index in the data model, then asks the model for
            // the intent at that index; a null intent launches nothing.
            Intent intent = this.chooserView.adapter.getDataModel().chooseActivity(this.chooserView.adapter.getDataModel().getActivityIndex(defaultActivity));
            if (intent != null) {
                this.chooserView.context.startActivity(intent);
            }
        } else {
            if (view != this.chooserView.expandActivityOverflowButton) {
                throw new IllegalArgumentException();
            } else {
                // Clearing the flag makes the next row click launch an activity rather than change
                // the default.
                this.chooserView.isSelectingDefaultActivity = false;
                this.chooserView.showPopupUnchecked(this.chooserView.initialActivityCount);
                return;
            }
        }
    }

    @Override
    public final void onDismiss() {
        // Notifies the view's own dismiss listener first, then tells the provider that its sub-UI
        // is hidden.
        if (this.chooserView.onDismissListener != null) {
            this.chooserView.onDismissListener.onDismiss();
        }
        if (this.chooserView.provider != null) {
            this.chooserView.provider.subUiVisibilityChanged(false);
        }
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // View type 0 is an activity row. Type 1 calls showPopupUnchecked with Integer.MAX_VALUE instead
        // of initialActivityCount. Any other type throws.
        switch (((ChooserAdapter) parent.getAdapter()).getItemViewType(position)) {
        case ChooserAdapter.ITEM_VIEW_TYPE_ACTIVITY:
            this.chooserView.dismissPopup();
            if (this.chooserView.isSelectingDefaultActivity) {
                // Position 0 is skipped, so picking the top row in default-selection mode changes
                // nothing.
                if (position > 0) {
                    this.chooserView.adapter.getDataModel().setDefaultActivity(position);
                }
            } else {
                Intent intent;
                // When the default activity is not shown in the list, positions are shifted by one.
                if (this.chooserView.adapter.getShowDefaultActivity()) {
                    intent = this.chooserView.adapter.getDataModel().chooseActivity(position);
                } else {
                    // Example: with the default hidden, list row 0 maps to model index 1.
                    intent = this.chooserView.adapter.getDataModel().chooseActivity(position + 1);
                }
                if (intent != null) {
                    this.chooserView.context.startActivity(intent);
                }
            }
            return;
        case ChooserAdapter.ITEM_VIEW_TYPE_FOOTER:
            this.chooserView.showPopupUnchecked(Integer.MAX_VALUE);
            return;
        }
        throw new IllegalArgumentException();
    }

    @Override
    public final boolean onLongClick(View view) {
        if (view == this.chooserView.defaultActivityButton) {
            // With an empty adapter there is nothing to choose, so the popup stays closed.
            if (this.chooserView.adapter.getCount() > 0) {
                this.chooserView.isSelectingDefaultActivity = true;
                this.chooserView.showPopupUnchecked(this.chooserView.initialActivityCount);
            }
        } else {
            throw new IllegalArgumentException();
        }
        // Returning true consumes the long click even when no popup opened.
        return true;
    }

    final ActivityChooserView chooserView;
}
