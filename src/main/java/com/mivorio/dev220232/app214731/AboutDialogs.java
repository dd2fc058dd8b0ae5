/*
 * Builds the app's About dialog from an inflated layout and refreshes its analytics notice
 * afterwards. createAboutDialog wraps the context in the AboutDialog style, fills each optional
 * view that the layout provides, records an analytics event, and returns an unshown AlertDialog.
 * updateAnalyticsNotice works on a dialog that createAboutDialog has already built. It finds the
 * notice by the same id and sets its visibility again from the same AnalyticsHelper check.
 */
package com.mivorio.dev220232.app214731;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * Static helpers only; the class is final and is never instantiated by the shown code.
 */
final class AboutDialogs {
	
	/**
	 * Each view lookup is null-checked, so a layout variant without some of these ids still
	 * produces a working dialog with those parts left out.
	 */
	static AlertDialog createAboutDialog(Context context) {		
		String dialogTitle = String.format("About %s", context.getString(R.string.app_name));
		// The themed wrapper is passed to both the inflater and the AlertDialog.Builder, so the
		// content and the dialog frame take the same style.
		ContextThemeWrapper theme = new ContextThemeWrapper(context, R.style.AboutDialog);
		LayoutInflater inflater = LayoutInflater.from(theme);
		// A null parent means the root's layout params are not applied here; setView on the
		// builder attaches the view later.
		View contentView = inflater.inflate(R.layout.about_dialog, null);
		TextView appVersion = (TextView) contentView.findViewById(R.id.app_version);
		if (appVersion != null) {
			// If the package lookup fails, versionName is an empty string and the format argument
			// is blank rather than null.
			String versionName = getVersionName(context);
			String dialogVersion = context.getString(R.string.about_dialog_app_version, versionName);
			appVersion.setText(Html.fromHtml(dialogVersion));
		}
		TextView developedBy = (TextView) contentView.findViewById(R.id.app_developer);
		if (developedBy != null) {
			// LinkMovementMethod is needed for links produced by Html.fromHtml to react to taps;
			// without it they show as styled text only.
			developedBy.setMovementMethod(LinkMovementMethod.getInstance());
			CharSequence developedByText = context.getString(R.string.about_dialog_developed_by_as_link);
			developedBy.setText(Html.fromHtml(developedByText.toString()));
			developedBy.setVisibility(View.VISIBLE);
		}
		// One listener instance is shared by the logo and the banner, so a tap on either runs the
		// same handler.
		View.OnClickListener clickListener = new MivorioLinkListener(contentView, R.id.mivorio_banner);
		View separator = contentView.findViewById(R.id.about_separator);
		if (separator != null) {
			separator.setVisibility(View.GONE);
		}
		TextView poweredBy = (TextView) contentView.findViewById(R.id.about_mivorio);
		if (poweredBy != null) {
			poweredBy.setMovementMethod(LinkMovementMethod.getInstance());
			poweredBy.setText(Html.fromHtml(context.getString(R.string.about_dialog_mivorio_blurb)));
		}
		View logo = contentView.findViewById(R.id.mivorio_logo);
		if (logo != null) {
			logo.setOnClickListener(clickListener);
		}
		View banner = contentView.findViewById(R.id.mivorio_banner);
		if (banner != null) {
			banner.setOnClickListener(clickListener);
		}
		View analyticsNotice = contentView.findViewById(R.id.analytics_notice);
		if (analyticsNotice != null) {
			// Hidden views use GONE rather than INVISIBLE, so they take no space in the layout.
			int visibility = AnalyticsHelper.isAnalyticsEnabled(context) ? View.VISIBLE : View.GONE;
			analyticsNotice.setVisibility(visibility);
		}
		// Recorded each time the dialog is built, before the caller shows it.
		AnalyticsHelper.trackEvent("About Dialog", "Shown");
		// A null listener on the positive button still closes the dialog, because AlertDialog
		// dismisses itself after any button click.
		AlertDialog dlg = new AlertDialog.Builder(theme)
		.setTitle(dialogTitle)
		.setView(contentView)
		.setPositiveButton(android.R.string.ok, null)
		.setIcon(R.drawable.ic_launcher_icon)
		.create();
		return dlg;
	}
	
	/**
	 * Does nothing unless tracking is enabled, and leaves the notice as it is when the dialog's
	 * content has no view with that id.
	 */
	static void updateAnalyticsNotice(Dialog dlg) {
		if (AnalyticsHelper.isTrackingEnabled()) {
			View notice = dlg.findViewById(R.id.analytics_notice);
			if (notice != null) {
				int visibility = AnalyticsHelper.isAnalyticsEnabled(dlg.getContext()) ? View.VISIBLE : View.GONE;
				notice.setVisibility(visibility);
			}
		}
	}
	
	/**
	 * Returns the manifest version name for this package, or an empty string when PackageManager
	 * reports the package as not found.
	 */
	private static String getVersionName(Context context) {
		String versionName = "";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}
}
