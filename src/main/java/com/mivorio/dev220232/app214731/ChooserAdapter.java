/*
 * Adapts a ResolveInfoRanker to a list. It registers an observer on the model so model changes
 * refresh the list, and every setter that changes what is shown calls notifyDataSetChanged.
 * getCount, getItem and getItemViewType share one index mapping: activity rows come first, shifted
 * by one when the default activity is hidden, and the footer, when shown, is always the last row.
 * measureContentWidth reuses getView to size the popup to its widest row.
 */
package com.mivorio.dev220232.app214731;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The rows of the chooser popup: the activities of the data model, at most maxActivityCount of
 * them, then a "See all" row when the footer is shown. Without the default activity, row i is
 * model entry i + 1.
 */
final class ChooserAdapter extends BaseAdapter {
    static final int ITEM_VIEW_TYPE_ACTIVITY = 0;
    static final int ITEM_VIEW_TYPE_FOOTER = 1;

    private final Context context;
    /**
     * Forwards model changes to the list views bound to this adapter.
     */
    private final DataSetObserver modelObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }
    };
    private ResolveInfoRanker dataModel;
    private int maxActivityCount = 4;
    private boolean showDefaultActivity;
    private boolean showFooterView;

    ChooserAdapter(Context context) {
        this.context = context;
    }

    void setDataModel(ResolveInfoRanker model) {
        // The old model is unregistered first so it stops refreshing this adapter.
        if (this.dataModel != null) {
            this.dataModel.unregisterObserver(this.modelObserver);
        }
        this.dataModel = model;
        if (model != null) {
            model.registerObserver(this.modelObserver);
        }
        notifyDataSetChanged();
    }

    ResolveInfoRanker getDataModel() {
        return this.dataModel;
    }

    /**
     * These delegate straight to the model, so one must be set before they are called.
     */
    ResolveInfo getDefaultActivity() {
        return this.dataModel.getDefaultActivity();
    }

    int getActivityCount() {
        return this.dataModel.getActivityCount();
    }

    boolean getShowDefaultActivity() {
        return this.showDefaultActivity;
    }

    void setShowDefaultActivity(boolean show) {
        // Only a real change calls notifyDataSetChanged, so repeating a value costs nothing.
        if (this.showDefaultActivity != show) {
            this.showDefaultActivity = show;
            notifyDataSetChanged();
        }
    }

    void setMaxActivityCount(int count) {
        if (this.maxActivityCount != count) {
            this.maxActivityCount = count;
            notifyDataSetChanged();
        }
    }

    void setShowFooterView(boolean show) {
        if (this.showFooterView != show) {
            this.showFooterView = show;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 activity rows plus the footer, getCount is 4 and position 3 is the footer.
        return (this.showFooterView && position == getCount() - 1) ? ITEM_VIEW_TYPE_FOOTER : ITEM_VIEW_TYPE_ACTIVITY;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let the list recycle footer rows and activity rows separately.
        return 2;
    }

    @Override
    public int getCount() {
        if (this.dataModel == null) {
            return 0;
        }
        int count = this.dataModel.getActivityCount();
        // For example, 5 activities with the default hidden give 4 rows, the cap of 4 keeps 4, and
        // the footer makes 5.
        if (!this.showDefaultActivity && this.dataModel.getDefaultActivity() != null) {
            count--;
        }
        count = Math.min(count, this.maxActivityCount);
        return this.showFooterView ? count + 1 : count;
    }

    @Override
    public Object getItem(int position) {
        // The footer has no activity behind it, so it returns null before any index shift.
        if (getItemViewType(position) == ITEM_VIEW_TYPE_FOOTER) {
            return null;
        }
        if (!this.showDefaultActivity && this.dataModel.getDefaultActivity() != null) {
            position++;
        }
        return this.dataModel.getActivity(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Both view types share one layout, so any recycled row can be reused for either.
            convertView = LayoutInflater.from(this.context).inflate(R.layout.abs__activity_chooser_view_list_item, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.abs__icon);
        TextView title = (TextView) convertView.findViewById(R.id.abs__title);
        // Both branches set the icon's visibility, so a recycled footer row gets its icon back.
        if (getItemViewType(position) == ITEM_VIEW_TYPE_FOOTER) {
            icon.setVisibility(View.GONE);
            title.setText(R.string.abs__activity_chooser_view_see_all);
        } else {
            PackageManager packageManager = this.context.getPackageManager();
            ResolveInfo activity = (ResolveInfo) getItem(position);
            icon.setVisibility(View.VISIBLE);
            icon.setImageDrawable(activity.loadIcon(packageManager));
            title.setText(activity.loadLabel(packageManager));
        }
        return convertView;
    }

    /**
     * @return the width of the widest row
     */
    int measureContentWidth() {
        int width = 0;
        View row = null;
        // UNSPECIFIED lets each row take its natural width instead of being limited by a parent.
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getCount(); i++) {
            // One row view is reused for every position with no parent, and only its measured
            // width is kept.
            row = getView(i, row, null);
            row.measure(measureSpec, measureSpec);
            width = Math.max(width, row.getMeasuredWidth());
        }
        return width;
    }
}
