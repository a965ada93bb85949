/*
 * Static helpers for an Android app. They cover a two-hour cache timer, JSON syntax checks, hiding
 * the soft keyboard, foreground and top-activity lookups, a case-insensitive category lookup, and
 * sizing a ListView to fit its rows. The cache check reads and rewrites the timestamp kept by
 * PreferenceUtil, so calling it has a side effect: whenever it reports the interval as reached, it
 * also restarts the timer. The other helpers are independent and act only on the Context, activity
 * or view passed in.
 */
package com.evnoza.common.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evnoza.common.helper.ApplicationHelper;
import com.evnoza.common.model.Category;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationUtil {

	/**
	 * Returns true while fewer than two whole hours have passed since the stored timestamp, and
	 * false otherwise. Each false result also stamps the current time, so a second call within two
	 * hours returns true.
	 */
	public static boolean isValidCacheInterval(Context context) {
		boolean status = true;
		Long sysTime = System.currentTimeMillis();
		Long interval = PreferenceUtil.getCacheInterval(context);
		// getCacheInterval gives 0 when nothing is stored, so a first run lands here, records now
		// and asks for a refresh.
		if (interval == null || interval <= 0) {
			PreferenceUtil.setCacheInterval(context);
			status = false;
			Log.d("appdebug", "interval reached update catalog");

		} else {
			Long diff = sysTime - interval;
			// Integer division truncates to whole hours. A gap of 7,199,999 ms gives 1 and is
			// still fresh, while 7,200,000 ms gives 2 and triggers a refresh. A stored time later
			// than now gives a negative diff, which also counts as fresh.
			diff = diff / (60 * 60 * 1000);
			if (diff < 2) {
				status = true;
				Log.d("appdebug", "interval not reached yet no need to update catalog");

			} else {
				PreferenceUtil.setCacheInterval(context);
				status = false;
				Log.d("appdebug", "interval reached update catalog");

			}
		}
		return status;
	}

	/**
	 * Accepts only text that parses as a JSON object; a top-level array or bare value yields
	 * false.
	 */
	public static boolean isValidJSON(String json) {
		try {
			new JSONObject(json);
		} catch (JSONException ex) {
			return false;
		}
		return true;
	}

	/**
	 * Counterpart that accepts only a top-level JSON array.
	 */
	public static boolean isValidJSONArray(String json) {
		try {
			new JSONArray(json);
		} catch (JSONException ex) {
			return false;
		}
		return true;
	}

	/**
	 * The window token comes from the focused view, so nothing happens when no view in the
	 * activity has focus.
	 */
	public static void hideView(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * True only if a process named exactly like the app package is reported at foreground
	 * importance; a null process list counts as not in the foreground.
	 */
	public static boolean isAppOnForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses == null) {
			return false;
		}
		final String packageName = context.getPackageName();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
				return true;
			}
		}
		return false;
	}

	public static String getActivityName(Context context) {
		String currentRunningActivityName = null;
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Above LOLLIPOP_MR1 this reads the first of this app's own tasks, returning null when
		// there is no task or its top activity is unknown.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
			Iterator<ActivityManager.AppTask> iterator = manager.getAppTasks().iterator();
			if (iterator.hasNext()) {
				ActivityManager.AppTask task = iterator.next();

				if (task.getTaskInfo().topActivity != null) {
					currentRunningActivityName = task.getTaskInfo().topActivity.getClassName();
				} else {
					return null;
				}
			} else {
				return null;
			}
		} else {
			// Lollipop MR1 and below
			currentRunningActivityName = manager.getRunningTasks(1).get(0).topActivity.getClassName();
		}
		return currentRunningActivityName;
	}

	/**
	 * Scans the categories from ApplicationHelper and returns the first whose name matches
	 * ignoring case, so "Books" finds "books". Returns null when nothing matches or the list is
	 * null or empty.
	 */
	public static Category getCategoryByName(Context context, String name) {
		Category category = null;
		List<Category> categories = ApplicationHelper.getInstance().getCategories(context);
		if (categories != null && categories.size() > 0) {
			for (Category c : categories) {
				if (c.getName().equalsIgnoreCase(name)) {
					category = c;
					break;
				}
			}
		}
		return category;
	}

	/**
	 * Measures every row with unspecified specs to get its natural height, then sets the list
	 * height to the sum plus one divider between each pair of rows. For example, three 50 px rows
	 * with a 2 px divider give 150 + 2 * 2 = 154.
	 */
	public static void setListViewHeight(ListView mListView) {
		ListAdapter mListAdapter = mListView.getAdapter();
		int totalHeight = 0;
		for (int i = 0; i < mListAdapter.getCount(); i++) {
			View mView = mListAdapter.getView(i, null, mListView);
			mView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += mView.getMeasuredHeight();
		}
		// resize the list view to fit all its items and dividers
		ViewGroup.LayoutParams params = mListView.getLayoutParams();
		params.height = totalHeight + (mListView.getDividerHeight() * (mListAdapter.getCount() - 1));
		mListView.setLayoutParams(params);
		// requestLayout makes the new height take effect on the next layout pass.
		mListView.requestLayout();

	}

}
