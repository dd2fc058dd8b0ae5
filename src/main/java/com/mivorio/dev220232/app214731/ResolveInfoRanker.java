/*
 * setIntent asks the package manager for the activities that take the intent, merges the history
 * file into the weight map and sorts. chooseActivity and setDefaultActivity both go through
 * addWeight, which rereads the file, adds to one activity's weight, writes the whole map back and
 * sorts again. Every sort ends with notifyChanged, so registered observers see the new order. The
 * history map is only added to or overwritten, never cleared. The index-based methods index the
 * sorted list, so they need setIntent first.
 */
package com.mivorio.dev220232.app214731;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The data model of the share chooser: the activities that take the share intent, highest weight
 * first. Each choice adds to its activity's weight; the weights are kept in the history file in
 * the app's files dir.
 */
final class ResolveInfoRanker extends DataSetObservable {
    private static final String TAG = "ResolveInfoRanker";
    private static final String TAG_RECORDS = "historical-records";
    private static final String TAG_RECORD = "historical-record";
    private static final String ATTRIBUTE_ACTIVITY = "activity";
    private static final String ATTRIBUTE_WEIGHT = "weight";

    private final Context context;
    private final String historyFileName;
    /**
     * Re-sorted by weight after every change, so index 0 is the default activity, and an index
     * obtained before a choice may point elsewhere afterwards.
     */
    private final List<WeightedResolveInfo> activities = new ArrayList<WeightedResolveInfo>();
    /** Weight per flattened component name, as read from and written to the history file. */
    private final Map<String, Float> history = new HashMap<String, Float>();
    /**
     * Null until setIntent is given one, or after it is given null; chooseActivity returns null in
     * that state.
     */
    private Intent intent;

    ResolveInfoRanker(Context context, String historyFileName) {
        this.context = context;
        this.historyFileName = historyFileName;
    }

    /**
     * Sets the intent to choose an activity for and lists the activities that take it.
     */
    void setIntent(Intent intent) {
        this.intent = intent;
        // The old list is cleared first, so a null intent leaves no activities.
        this.activities.clear();
        if (intent != null) {
            List<ResolveInfo> infos = this.context.getPackageManager().queryIntentActivities(intent, 0);
            for (ResolveInfo info : infos) {
                this.activities.add(new WeightedResolveInfo(this, info));
            }
        }
        // The history is reread on every setIntent, which picks up weights written by another
        // ranker that uses the same file.
        readHistory();
        sortActivities();
    }

    int getActivityCount() {
        return this.activities.size();
    }

    ResolveInfo getActivity(int index) {
        return this.activities.get(index).resolveInfo;
    }

    /**
     * @return the index of the activity, or -1 if it isn't listed
     */
    int getActivityIndex(ResolveInfo activity) {
        for (int i = 0; i < this.activities.size(); i++) {
            // Compares by identity, so only a ResolveInfo taken from this ranker's list is found;
            // an equal object from a separate query gives -1.
            if (this.activities.get(i).resolveInfo == activity) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @return the highest weighted activity, or null when none takes the intent
     */
    ResolveInfo getDefaultActivity() {
        return this.activities.isEmpty() ? null : this.activities.get(0).resolveInfo;
    }

    int getHistorySize() {
        return this.history.size();
    }

    /**
     * Records the choice of an activity and returns the intent that starts it.
     *
     * @return an explicit copy of the intent, or null while no intent is set
     */
    Intent chooseActivity(int index) {
        if (this.intent == null) {
            return null;
        }
        ActivityInfo info = this.activities.get(index).resolveInfo.activityInfo;
        ComponentName chosen = new ComponentName(info.packageName, info.name);
        // The shared intent is copied before the component is set, so the stored intent stays
        // implicit for later choices.
        Intent choiceIntent = new Intent(this.intent);
        choiceIntent.setComponent(chosen);
        addWeight(this.activities.get(index), 1f);
        return choiceIntent;
    }

    /**
     * Raises the activity's weight just above the current default's, so it becomes the default.
     */
    void setDefaultActivity(int index) {
        WeightedResolveInfo newDefault = this.activities.get(index);
        WeightedResolveInfo oldDefault = this.activities.get(0);
        // Adds just enough to pass the old default by one. With weight 5 on the default and 2 on
        // the chosen activity, 4 is added, giving 6; choosing the current default adds 1. The
        // amount comes from the weights in memory before addWeight rereads the file.
        float weight = (newDefault == oldDefault) ? 1f : oldDefault.weight - newDefault.weight + 1f;
        addWeight(newDefault, weight);
    }

    private void addWeight(WeightedResolveInfo activity, float weight) {
        String key = getKey(activity.resolveInfo);
        // Another screen's provider may have written the file since it was last read.
        readHistory();
        Float old = this.history.get(key);
        // A missing key counts as weight 0, so a first choice adding 1 stores 1.0.
        this.history.put(key, (old == null ? 0f : old.floatValue()) + weight);
        // Saves before sorting, so the file already holds the new weight when observers are
        // notified.
        writeHistory();
        sortActivities();
    }

    private static String getKey(ResolveInfo info) {
        return new ComponentName(info.activityInfo.packageName, info.activityInfo.name).flattenToString();
    }

    private void sortActivities() {
        for (WeightedResolveInfo activity : this.activities) {
            // Activities with no record get weight 0.
            Float weight = this.history.get(getKey(activity.resolveInfo));
            activity.weight = (weight == null) ? 0f : weight.floatValue();
        }
        // The sort is stable, so activities of equal weight keep the package manager's order.
        Collections.sort(this.activities);
        notifyChanged();
    }

    private void readHistory() {
        FileInputStream in = null;
        try {
            in = this.context.openFileInput(this.historyFileName);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                // Only historical-record start tags are read, and the root element is passed over;
                // a record overwrites a key already in the map.
                if (type == XmlPullParser.START_TAG && TAG_RECORD.equals(parser.getName())) {
                    String activity = parser.getAttributeValue(null, ATTRIBUTE_ACTIVITY);
                    // A missing or non-numeric weight throws here, and the catch below logs it
                    // while keeping the records read before it.
                    float weight = Float.parseFloat(parser.getAttributeValue(null, ATTRIBUTE_WEIGHT));
                    this.history.put(activity, weight);
                }
            }
        } catch (FileNotFoundException e) {
            // No choice was made yet.
        } catch (Exception e) {
            Log.e(TAG, "Error reading share history " + this.historyFileName, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
        }
    }

    private void writeHistory() {
        FileOutputStream out = null;
        try {
            // Without MODE_APPEND the file is replaced, which is why the whole map is written each
            // time.
            out = this.context.openFileOutput(this.historyFileName, Context.MODE_PRIVATE);
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out, "UTF-8");
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, TAG_RECORDS);
            for (Map.Entry<String, Float> entry : this.history.entrySet()) {
                serializer.startTag(null, TAG_RECORD);
                serializer.attribute(null, ATTRIBUTE_ACTIVITY, entry.getKey());
                serializer.attribute(null, ATTRIBUTE_WEIGHT, String.valueOf(entry.getValue()));
                serializer.endTag(null, TAG_RECORD);
            }
            serializer.endTag(null, TAG_RECORDS);
            serializer.endDocument();
        } catch (Exception e) {
            Log.e(TAG, "Error writing share history " + this.historyFileName, e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
