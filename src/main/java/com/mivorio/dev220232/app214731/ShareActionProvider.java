/*
 * Holds the share intent and the history file name, and builds the ResolveInfoRanker lazily on
 * first need. setShareIntent passes the intent to that model. onCreateActionView hands the same
 * model to a new ActivityChooserView, along with the share icon taken from the theme.
 */
package com.mivorio.dev220232.app214731;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;

/**
 * The share action of the menu: its action view is the chooser of the activities that take the
 * share intent, ranked by the choices kept in the history file.
 */
public final class ShareActionProvider extends ActionProvider {
    public static final String DEFAULT_SHARE_HISTORY_FILE_NAME = "share_history.xml";

    private final Context context;
    private String shareHistoryFileName = DEFAULT_SHARE_HISTORY_FILE_NAME;
    private ResolveInfoRanker dataModel;
    private Intent shareIntent;

    /**
     * Built by the menu inflater from the menu item's actionProviderClass.
     */
    public ShareActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Names the file in the app's files dir that keeps the choices. Call it before the other
     * methods.
     */
    public void setShareHistoryFileName(String shareHistoryFile) {
        this.shareHistoryFileName = shareHistoryFile;
        // Dropping the model makes the next getDataModel build one on the new file; a view already
        // created keeps the old model.
        this.dataModel = null;
    }

    public void setShareIntent(Intent shareIntent) {
        this.shareIntent = shareIntent;
        getDataModel().setIntent(shareIntent);
    }

    @Override
    public View onCreateActionView() {
        ActivityChooserView view = new ActivityChooserView(this.context);
        view.setActivityChooserModel(getDataModel());
        TypedValue outTypedValue = new TypedValue();
        // Resolves the theme attribute to a drawable resource id; the true argument makes
        // resolveAttribute follow references to their final value.
        this.context.getTheme().resolveAttribute(R.attr.actionModeShareDrawable, outTypedValue, true);
        view.setExpandActivityOverflowButtonDrawable(this.context.getResources().getDrawable(outTypedValue.resourceId));
        view.expandActivityOverflowButton.setContentDescription(this.context.getString(R.string.abs__shareactionprovider_share_with));
        view.setProvider(this);
        return view;
    }

    private ResolveInfoRanker getDataModel() {
        if (this.dataModel == null) {
            this.dataModel = new ResolveInfoRanker(this.context, this.shareHistoryFileName);
            if (this.shareIntent != null) {
                // Carries the last intent over into a model rebuilt after the file name changed.
                this.dataModel.setIntent(this.shareIntent);
            }
        }
        return this.dataModel;
    }
}
