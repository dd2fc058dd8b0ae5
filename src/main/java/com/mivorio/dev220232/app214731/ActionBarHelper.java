package com.mivorio.dev220232.app214731;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import junit.framework.Assert;

/**
 * A class to help with ActionBar initialization and 
 * options menu handling.
 *  
 */
final class ActionBarHelper 
{
	/**
	 * If the specified activity has a title bar navigation mode 
	 * that lists named activities, this method will attempt to 
	 * provide the zero-based index of the current activity 
	 * within the list.  
	 * @param context The target activity to query for its index.
	 * @return The index, or -1 if it isn't listed.
	 */
	static int getActivityIndex(Context context)
	{
		// Entries are class names relative to the application package: entry "X" matches a class
		// named package + ".X". The first matching entry wins.
		String [] classNames = context.getResources().getStringArray(R.array.activity_classes);
		String contextClassName = context.getClass().getName();
		String packageName = context.getPackageName();

		int size = classNames.length;
		int counter;
		for (counter = 0; counter < size; ++counter)
		{
			String className = packageName + "." + classNames[counter];
			if (contextClassName.equals(className))
				return counter;
		}

		return -1;
	}

	static String getActivityTitle(Context context, int index)
	{
		// Indexes line up with activity_classes. Any out-of-range index, including -1 from
		// getActivityIndex, gives an empty title.
		String [] titles = context.getResources().getStringArray(R.array.activity_titles);
		if ((titles != null) && (index >= 0) && (index < titles.length))
			return titles[index];
	
		return "";
	}
	
	static void selectNavigationItem(ActionBar bar, int index)
	{
		// A null bar is ignored, as in the other setters here.
		if (bar != null)
			bar.setSelectedNavigationItem(index);
	}

	static void setActionBarTitle(ActionBar bar, String title)
	{
		if (bar != null)
			bar.setTitle(title);
	}
	
	/**
	 * Sets the appropriate home button settings on the specified 
	 * action bar.  
	 * @param bar The action bar that should be updated.
	 * @param showTitle Whether the title should be shown.
	 */
	static void configureHomeButton(ActionBar bar, boolean showTitle)
	{
		// Does nothing for a null bar.
		if (bar != null)
		{
			bar.setDisplayShowHomeEnabled(true);
			bar.setHomeButtonEnabled(true);
			bar.setDisplayShowCustomEnabled(false);
			bar.setDisplayHomeAsUpEnabled(true);
			bar.setDisplayHomeAsUpEnabled(false);
			bar.setDisplayShowTitleEnabled(showTitle);
		}
	}


	/**
	 * Inflates the Mivorio preferences and default options menus 
	 * into the specified menu instance.
	 * @param inflater
	 * @param menu
	 */
	static void inflateOptionsMenus(MenuInflater inflater, Menu menu)
	{
		// Preference items are inflated into the same menu before the default items.
		inflater.inflate(R.menu.mivorio_preferences_options_menu, menu);
		inflater.inflate(R.menu.default_options_menu, menu);
	}

	/**
	 * Handles selection on the various menu items that the other 
	 * template methods provide, per the specified activity.
	 * @param activity The target activity that requested a menu action.
	 * @param item The menu item that was selected.
	 * @return True if the specified item was handled by this method.
	 */
	static boolean handleOptionsItem(Activity activity, MenuItem item)
	{
		// Unknown ids return false so the caller can fall back to its own handling.
		boolean handled = true;

		switch (item.getItemId())
		{
		case R.id.preferences:
			Intent intent = new Intent(activity, MivorioPreferencesActivity.class);
			// CLEAR_TOP finishes any activities above an existing instance of the target instead
			// of stacking a new copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
			break;

		case android.R.id.home:
			Intent launcherIntent = getLauncherIntent(activity);
			if (launcherIntent != null)
			{
				activity.startActivity(launcherIntent);
			}
			else
			{
				// Home is reported as unhandled when there is no launcher to go to, for example
				// when this activity is the launcher.
				handled = false;
			}
			break;

		case R.id.about:
			activity.showDialog(0);
			break;

		default:
			handled = false;
			break;
		}

		return handled;
	}

	/**
	 * Returns an Intent that will navigate to the activity 
	 * named by the activity_launcher_name string resource.  
	 * @return An Intent with the specified activity's class, 
	 * or null if the specified class is the same as the 
	 * current activity for this instance.
	 */
	private static Intent getLauncherIntent(Context context)
	{
		String packageName = context.getPackageName();
		String className = context.getClass().getName();
		String launcherName = context.getResources().getString(R.string.activity_launcher_name);

		// An empty resource means no launcher is configured, and null is returned.
		if (!launcherName.equals(""))
		{
			Intent intent = null;
			Class<?> launcher = null;

			try
			{
				launcher = Class.forName(packageName + "." + launcherName);
				// The class must be an Activity and must differ from the current one, so Home on
				// the launcher itself yields null.
				if (Activity.class.isAssignableFrom(launcher) &&
						!className.equals(launcher.getName()))
				{
					intent = new Intent(context, launcher);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					return intent;
				}
			}
			catch (ClassNotFoundException ex) 
			{ 
				// A name that doesn't resolve is logged and treated as no launcher.
				ex.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Sets up list navigation on the ActionBar.
	 * This method uses the activity_titles array as the set of titles 
	 * to show in the dropdown, so it must be listed in the same order as the 
	 * corresponding activity classes in R.array.activity_classes.
	 * @param bar The ActionBar that should be customized.
	 * @param selectedIndex The initial selected index in the dropdown list.
	 */
	static void setupTitleDropdown(ActionBar bar, int selectedIndex)
	{
		// Throws AssertionFailedError for a negative index, so a -1 from getActivityIndex must not
		// be passed here.
		Assert.assertTrue(selectedIndex >= 0);

		if (bar != null)
		{
			// The themed context makes the dropdown match the action bar's theme.
			Context barContext = bar.getThemedContext();
			ArrayAdapter<CharSequence> adapter = 
					ArrayAdapter.createFromResource(
							barContext, 
							R.array.activity_titles, 
							R.layout.sherlock_spinner_dropdown_item);
			adapter.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
			
			// List mode is set before the callbacks are attached.
			bar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
			bar.setListNavigationCallbacks(adapter, new NavigationListener(
					barContext, 
					selectedIndex, 
					bar));
		}
	}
}
