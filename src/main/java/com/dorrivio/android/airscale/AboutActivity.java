/*
 * Shows the installed version name on the about screen, and closes with a slide-out animation when
 * the back control is tapped.
 */
package com.dorrivio.android.airscale;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the app's name and its version.
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		try {
			// Reads versionName from this package's own info; the NameNotFoundException branch
			// only logs, so the version text keeps whatever the layout set.
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.about_version)).setText(getString(R.string.version, versionName));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		findViewById(R.id.setting_return_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Called right after finish so that closing uses these animations instead of the
				// default ones.
				overridePendingTransition(R.anim.slide_stay, R.anim.slide_out_right);
			}
		});
	}
}
