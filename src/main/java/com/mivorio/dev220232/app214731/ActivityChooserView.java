/*
 * Lays out a default-activity button, an expand button and, once first needed, a popup list, all
 * fed by one ChooserAdapter over a ResolveInfoRanker model. The adapter's observer calls
 * updateAppearance, so each data change refreshes the default button's icon and label and the
 * expand button's enabled state. One ChooserListener receives clicks, long clicks, popup item
 * clicks and popup dismissal. setActivityChooserModel must run before showPopupUnchecked, which
 * throws otherwise. onDetachedFromWindow closes any open popup.
 */
package com.mivorio.dev220232.app214731;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.actionbarsherlock.internal.widget.IcsListPopupWindow;
import com.actionbarsherlock.view.ActionProvider;

/**
 * The share chooser in the action bar: a button that starts the default activity again, an
 * expand button, and a popup list of the other activities. ChooserListener handles all of them.
 */
final class ActivityChooserView extends FrameLayout {
    ChooserAdapter adapter;
    FrameLayout defaultActivityButton;
    FrameLayout expandActivityOverflowButton;
    Context context;
    /**
     * Read only when the popup opens: while true, the default activity is also listed in the
     * popup.
     */
    boolean isSelectingDefaultActivity;
    int initialActivityCount = 4;
    PopupWindow.OnDismissListener onDismissListener;
    ActionProvider provider;
    /**
     * Null until getListPopupWindow first builds it; isShowingPopup treats null as not showing and
     * never builds it.
     */
    IcsListPopupWindow listPopupWindow;
    private final ChooserListener callbacks;
    private final ImageView defaultActivityButtonImage;
    private final ImageView expandActivityOverflowButtonImage;

    ActivityChooserView(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.abs__activity_chooser_view, this, true);
        // A single listener object serves every button and the popup, so they share its view of
        // this chooser.
        this.callbacks = new ChooserListener(this, (byte) 0);
        this.defaultActivityButton = (FrameLayout) findViewById(R.id.abs__default_activity_button);
        this.defaultActivityButton.setOnClickListener(this.callbacks);
        this.defaultActivityButton.setOnLongClickListener(this.callbacks);
        this.defaultActivityButtonImage = (ImageView) this.defaultActivityButton.findViewById(R.id.abs__image);
        this.expandActivityOverflowButton = (FrameLayout) findViewById(R.id.abs__expand_activities_button);
        this.expandActivityOverflowButton.setOnClickListener(this.callbacks);
        this.expandActivityOverflowButtonImage = (ImageView) this.expandActivityOverflowButton.findViewById(R.id.abs__image);
        this.adapter = new ChooserAdapter(context);
        // Registered once for the life of the view, so every change the adapter reports redraws
        // the buttons.
        this.adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                updateAppearance();
            }
        });
    }

    void setActivityChooserModel(ResolveInfoRanker model) {
        this.adapter.setDataModel(model);
    }

    void setProvider(ActionProvider provider) {
        this.provider = provider;
    }

    void setExpandActivityOverflowButtonDrawable(Drawable drawable) {
        this.expandActivityOverflowButtonImage.setImageDrawable(drawable);
    }

    /**
     * Shows the popup with at most maxActivityCount rows; more activities add a "See all" row.
     */
    void showPopupUnchecked(int maxActivityCount) {
        // Precondition: the model must be set, or nothing can be counted or listed.
        if (this.adapter.getDataModel() == null) {
            throw new IllegalStateException("No data model. Call setActivityChooserModel first.");
        }
        boolean defaultActivityButtonShown = this.defaultActivityButton.getVisibility() == VISIBLE;
        // The offset counts the row the visible default button stands for, so the footer appears
        // only when the list really overflows. With max 4 and the button shown, 5 activities fit
        // without a footer, while 6 need one.
        int offset = defaultActivityButtonShown ? 1 : 0;
        // Integer.MAX_VALUE means show everything, so no footer is ever added for it.
        if (maxActivityCount != Integer.MAX_VALUE && this.adapter.getActivityCount() > maxActivityCount + offset) {
            this.adapter.setShowFooterView(true);
            // One row goes to the "See all" footer, so the popup still has maxActivityCount rows
            // in total: with 6 activities and max 4, 3 activities plus the footer.
            this.adapter.setMaxActivityCount(maxActivityCount - 1);
        } else {
            this.adapter.setShowFooterView(false);
            this.adapter.setMaxActivityCount(maxActivityCount);
        }
        IcsListPopupWindow popup = getListPopupWindow();
        // The footer and row limit above reach the adapter even if the popup is already open, but
        // width, contents and listing of the default are set only when it opens.
        if (!popup.isShowing()) {
            // The default activity is listed when it is being chosen or has no button of its own.
            this.adapter.setShowDefaultActivity(this.isSelectingDefaultActivity || !defaultActivityButtonShown);
            // The width fits the widest row but is capped at the larger of half the screen and the
            // dialog-width dimension. A 720 px screen gives 360, so with a 320 px dimension a 500
            // px row is cut to 360.
            int maxWidth = Math.max(getResources().getDisplayMetrics().widthPixels / 2,
                    getResources().getDimensionPixelSize(R.dimen.abs__config_prefDialogWidth));
            popup.setContentWidth(Math.min(this.adapter.measureContentWidth(), maxWidth));
            popup.show();
            // The provider is optional; it is told the sub-UI became visible only when one was
            // set.
            if (this.provider != null) {
                this.provider.subUiVisibilityChanged(true);
            }
            popup.getListView().setContentDescription(this.context.getString(R.string.abs__activitychooserview_choose_application));
        }
    }

    boolean dismissPopup() {
        if (isShowingPopup()) {
            getListPopupWindow().dismiss();
        }
        // Returns true whether or not a popup was open.
        return true;
    }

    boolean isShowingPopup() {
        return this.listPopupWindow != null && this.listPopupWindow.isShowing();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Closes the popup so it does not stay anchored to a detached view.
        dismissPopup();
    }

    private IcsListPopupWindow getListPopupWindow() {
        // Built once and anchored to this view. It is modal and uses the shared adapter and
        // listener, so later calls return the same window.
        if (this.listPopupWindow == null) {
            this.listPopupWindow = new IcsListPopupWindow(this.context);
            this.listPopupWindow.setAdapter(this.adapter);
            this.listPopupWindow.setAnchorView(this);
            this.listPopupWindow.setModal(true);
            this.listPopupWindow.setOnItemClickListener(this.callbacks);
            this.listPopupWindow.setOnDismissListener(this.callbacks);
        }
        return this.listPopupWindow;
    }

    /**
     * Shows the default activity's button once a choice was recorded (or when it is the only
     * activity), and enables the expand button while the popup has rows.
     */
    private void updateAppearance() {
        // Enabled whenever the adapter has any row at all, footer included.
        this.expandActivityOverflowButton.setEnabled(this.adapter.getCount() > 0);
        int activityCount = this.adapter.getActivityCount();
        int historySize = this.adapter.getDataModel().getHistorySize();
        // One activity always gets the button. With several, a recorded choice is needed: 3
        // activities with history size 0 hide it, 3 with history size 2 show it, and 0 activities
        // hide it.
        if (activityCount == 1 || (activityCount > 1 && historySize > 0)) {
            this.defaultActivityButton.setVisibility(VISIBLE);
            // The icon and the accessibility description both come from the adapter's default
            // activity, loaded through the package manager.
            ResolveInfo activity = this.adapter.getDefaultActivity();
            PackageManager packageManager = this.context.getPackageManager();
            this.defaultActivityButtonImage.setImageDrawable(activity.loadIcon(packageManager));
            this.defaultActivityButton.setContentDescription(this.context.getString(
                    R.string.abs__shareactionprovider_share_with_application, activity.loadLabel(packageManager)));
        } else {
            this.defaultActivityButton.setVisibility(GONE);
        }
    }
}
