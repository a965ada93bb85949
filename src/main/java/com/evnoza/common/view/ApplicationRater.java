/*
 * Shows a "rate this app" dialog once the app has been launched enough times over enough days.
 * showRaterDialog is meant to be called on each launch: it keeps a launch count, the first-launch
 * time and a "dont_show_again" flag in the private "app_rater" preferences, and calls
 * showRateDialog when both thresholds are met. showRateDialog builds the three-button dialog in
 * code, and its "No, thanks" button writes the flag that makes later showRaterDialog calls return
 * at once.
 */
package com.evnoza.common.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnoza.common.R;

public class ApplicationRater {
	/**
	 * Added to the first-launch time as 1 * 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an
	 * int.
	 */
	private final static int DAYS_UNTIL_PROMPT = 1;
	private final static int LAUNCHES_UNTIL_PROMPT = 2;

	public static void showRaterDialog(final Context context, final String appName, final String package_name) {
		final SharedPreferences prefs = context.getSharedPreferences("app_rater", Context.MODE_PRIVATE);
		// Once the user has chosen "No, thanks", no further launches are counted.
		if (prefs.getBoolean("dont_show_again", false)) {
			return;
		}

		SharedPreferences.Editor editor = prefs.edit();

		// Increment launch counter
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);

		// Get date of first launch
		Long date_firstLaunch = prefs.getLong("date_first_launch", 0);
		// A stored 0 means no first launch has been recorded yet, so this call records the current
		// time.
		if (date_firstLaunch == 0) {
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_first_launch", date_firstLaunch);
		}

		// Wait at least n days before opening
		if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
			if (System.currentTimeMillis() >= date_firstLaunch +
					(DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
				showRateDialog(context, appName, package_name);
			}
		}

		// The writes are committed after the dialog is shown, so this call's new count is saved
		// whether or not it prompted.
		editor.commit();
	}

	public static void showRateDialog(final Context context, final String appName, final String package_name) {
		final SharedPreferences.Editor editor = context.getSharedPreferences("app_rater", Context.MODE_PRIVATE).edit();

		final AppCompatDialog dialog = new AppCompatDialog(context, R.style.AppDialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setTitle("Rate " + appName);
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		TextView tv = new TextView(context);
		tv.setText("If you enjoy using " + appName + ", please take a moment to rate it. Thanks for your support!");
		tv.setWidth(240);
		tv.setPadding(20, 20, 20, 20);
		ll.addView(tv);
		Button b1 = new Button(context);
		b1.setText("Rate " + appName);
		b1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the store page for the given package through a market URI.
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name)));
				dialog.dismiss();
			}
		});
		ll.addView(b1);
		Button b2 = new Button(context);
		// Only dismisses the dialog, so the next qualifying launch shows it again.
		b2.setText("Remind me later");
		b2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ll.addView(b2);
		Button b3 = new Button(context);
		b3.setText("No, thanks");
		b3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// This is the only button that stores "dont_show_again".
				if (editor != null) {
					editor.putBoolean("dont_show_again", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		ll.addView(b3);
		dialog.setContentView(ll);
		dialog.show();
	}
}
