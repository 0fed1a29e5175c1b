/*
 * Lets the user pick English, Simplified Chinese or French for the app. Clicking a language row
 * applies its locale to the app resources, stores a language code in the shared_data preferences,
 * passes it to the application object and starts the main screen again so it is drawn with the new
 * strings. The check icons reflect the stored code; they are set in onCreate and again on every
 * onResume, and clicking an icon only moves the check mark without changing the language.
 */
package com.dorrivio.android.airscale;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import bean.SettingItems;

import java.util.Locale;

import utils.ActivityUtils;
import utils.AirscaleApplication;

public class MultilingualActivity extends Activity implements View.OnClickListener{
	private static final String TAG = MultilingualActivity.class.getSimpleName();
	private LinearLayout englishMenu;
	private LinearLayout simpleChineseMenu;
	private LinearLayout frenchMenu;
	private ImageView goBackMask;
	private ImageView englishCheckIcon;
	private ImageView simpleChineseCheckIcon;
	private ImageView frenchCheckIcon;
	
	/**
	 * Finds the views and routes all seven clicks to onClick; because it runs from both onCreate
	 * and onResume, calling it again rebinds the same listeners and re-reads the stored language.
	 */
	private void initView() {
		// initialize layout
		englishMenu = (LinearLayout)findViewById(R.id.language_english);
		simpleChineseMenu = (LinearLayout)findViewById(R.id.language_simple_chinese);
		frenchMenu = (LinearLayout)findViewById(R.id.language_french);
		goBackMask = (ImageView)findViewById(R.id.setting_return_back);
		englishCheckIcon = (ImageView)findViewById(R.id.english_check_icon);
		simpleChineseCheckIcon = (ImageView)findViewById(R.id.simple_chinese_check_icon);
		frenchCheckIcon = (ImageView)findViewById(R.id.french_check_icon);
		
		// add listener
		englishMenu.setOnClickListener(this);
		simpleChineseMenu.setOnClickListener(this);
		frenchMenu.setOnClickListener(this);
		goBackMask.setOnClickListener(this);
		englishCheckIcon.setOnClickListener(this);
		simpleChineseCheckIcon.setOnClickListener(this);
		frenchCheckIcon.setOnClickListener(this);
		
		// init check icon
		initCheckIcon();
	} 
	
	@Override
	protected void onResume() {
		super.onResume();
		initView();
	}
	
	/**
	 * Shows the mark for the stored language; an absent or unknown code falls back to English.
	 */
	private void initCheckIcon() {
		int current_language = SettingItems.LANGUAGE_ENGLISH;
		SharedPreferences sharedPreferences = getSharedPreferences("shared_data", MODE_PRIVATE);
		// getInt throws ClassCastException when the key holds a non-int value; the catch then
		// keeps the English default.
		try {
			current_language = sharedPreferences.getInt("current_language", SettingItems.LANGUAGE_ENGLISH);
		} catch (Exception e) {
			e.printStackTrace();
		}
		switch (current_language) {
		case SettingItems.LANGUAGE_SIMPLE_CHINESE:
			showOrHideIcon(R.id.simple_chinese_check_icon);
			break;
		case SettingItems.LANGUAGE_ENGLISH:
			showOrHideIcon(R.id.english_check_icon);
			break;
		case SettingItems.LANGUAGE_FRENCH:
			showOrHideIcon(R.id.french_check_icon);
			break;
		default:
			showOrHideIcon(R.id.english_check_icon);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multilingual);
		// Registers with ActivityUtils, whose clearAll MainSlidingActivity calls each time it
		// resumes.
		ActivityUtils.addActivity(this);
		initView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.multilingual, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		// The settings item is consumed but does nothing.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		// Rows change the language; icon clicks only move the check mark and store nothing, so the
		// mark can differ from the stored language until initCheckIcon runs on the next resume.
		switch (v.getId()) {
		case R.id.setting_return_back:
			finish();
			// Called right after finish so the slide-out animation replaces the default exit
			// transition.
			overridePendingTransition(R.anim.slide_stay,	R.anim.slide_out_right);
			break;
		case R.id.language_english:
			updateView(Locale.ENGLISH, SettingItems.LANGUAGE_ENGLISH);
			break;
		case R.id.english_check_icon:
			showOrHideIcon(R.id.english_check_icon);
			break;
		case R.id.language_french:
			updateView(Locale.FRENCH, SettingItems.LANGUAGE_FRENCH);
			break;
		case R.id.french_check_icon:
			showOrHideIcon(R.id.french_check_icon);
			break;
		case R.id.language_simple_chinese:
			updateView(Locale.SIMPLIFIED_CHINESE, SettingItems.LANGUAGE_SIMPLE_CHINESE);
			break;
		case R.id.simple_chinese_check_icon:
			showOrHideIcon(R.id.simple_chinese_check_icon);
			break;	
		}
	}
	
	/* 
	 * show or hide the language check icon, according to the checked language 
	 */
	private void showOrHideIcon(int viewId) {
		// Exactly one icon ends up visible; an unknown id leaves all three unchanged.
		if (viewId == R.id.english_check_icon) {
			englishCheckIcon.setVisibility(View.VISIBLE);
			simpleChineseCheckIcon.setVisibility(View.INVISIBLE);
			frenchCheckIcon.setVisibility(View.INVISIBLE);
		} else if (viewId == R.id.simple_chinese_check_icon) {
			englishCheckIcon.setVisibility(View.INVISIBLE);
			simpleChineseCheckIcon.setVisibility(View.VISIBLE);
			frenchCheckIcon.setVisibility(View.INVISIBLE);
		} else if (viewId == R.id.french_check_icon) {
			englishCheckIcon.setVisibility(View.INVISIBLE);
			simpleChineseCheckIcon.setVisibility(View.INVISIBLE);
			frenchCheckIcon.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Applies the locale to the running resources and the JVM default, then persists the code and
	 * tells the application.
	 */
	private void updateView(Locale locale, int currentLanguage) {
		Resources resources = getResources();
		Configuration config = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		// The Configuration returned by getResources is changed in place and then passed to
		// updateConfiguration, which makes later resource lookups use the new locale.
		config.locale = locale;
		Locale.setDefault(locale); 
		resources.updateConfiguration(config, dm);
	
		SharedPreferences sharedPre = getSharedPreferences("shared_data", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.putInt("current_language", currentLanguage);
		// commit writes before returning, so the stored code is in place before the next screen
		// starts.
		editor.commit();
		// The application applies its stored language again on each configuration change.
		((AirscaleApplication) getApplication()).setLanguage(currentLanguage);
		
		// Starts MainSlidingActivity so its views are built with the new strings; this activity is
		// not finished here.
		Intent intent = new Intent(MultilingualActivity.this, MainSlidingActivity.class);
		startActivity(intent); 
	}
}
