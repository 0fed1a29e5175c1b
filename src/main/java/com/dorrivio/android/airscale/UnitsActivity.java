/*
 * Lets the user choose between kg and lb as the weight unit. The choice is kept in the currentUnit
 * field and shown by making only the matching check icon visible. onCreate loads the stored value
 * from the "shared_data" preferences, where it is kept as a string under "currentUnit". Tapping a
 * row changes only the field and the icons. Leaving through the return button or the Back key
 * saves the field, starts MainSlidingActivity and finishes this activity with a slide-out.
 */
package com.dorrivio.android.airscale;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import utils.ActivityUtils;
import utils.YHConstants;

public class UnitsActivity extends Activity implements View.OnClickListener{
	private static final String TAG = UnitsActivity.class.getSimpleName();
	private ImageView kgButton, lbButton, goBackButton;
	private LinearLayout kgMenu, lbMenu;
	/**
	 * Starts as KG and is overwritten by loadCurrentUnit only when a stored value exists.
	 */
	private int currentUnit = YHConstants.WeightUnit.WEIGHT_UNIT_KG; // default unit is KG
	
	public void initView(){
		goBackButton = (ImageView) findViewById(R.id.setting_return_back);
		kgButton = (ImageView) findViewById(R.id.kg_check_icon);
		lbButton = (ImageView) findViewById(R.id.lb_check_icon);
		kgMenu = (LinearLayout) findViewById(R.id.unit_kg);
		lbMenu = (LinearLayout) findViewById(R.id.unit_lbs);
		kgButton.setOnClickListener(this);
		lbButton.setOnClickListener(this);
		goBackButton.setOnClickListener(this);
		kgMenu.setOnClickListener(this);
		lbMenu.setOnClickListener(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_units);
		ActivityUtils.addActivity(this);
		initView();
		
		// read data
		loadCurrentUnit();
		// Must run after loadCurrentUnit so that the icons show the stored unit and not the
		// default.
		showOrHideIcon();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.units, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.setting_return_back:
			//Save current unit
			saveCurrentUnit();
			finish();
			overridePendingTransition(R.anim.slide_stay, R.anim.slide_out_right);
			break;
		case R.id.unit_kg:
			// Only the row changes the unit. Nothing is written to preferences until this screen
			// is left.
			currentUnit = YHConstants.WeightUnit.WEIGHT_UNIT_KG;
			showOrHideIcon();
			break;
		case R.id.unit_lbs:
			currentUnit = YHConstants.WeightUnit.WEIGHT_UNIT_LB;
			showOrHideIcon();
			break;
		default: break;
		}
	}
	
	/**
	 * Show kg icon when user select KG unit
	 * Show lb icon when user select lb unit
	 * **/
	private void showOrHideIcon(){
		if(currentUnit == YHConstants.WeightUnit.WEIGHT_UNIT_KG){
			kgButton.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps each row's layout the same size whichever unit is
			// checked.
			lbButton.setVisibility(View.INVISIBLE);
		}else if(currentUnit == YHConstants.WeightUnit.WEIGHT_UNIT_LB){
			kgButton.setVisibility(View.INVISIBLE);
			lbButton.setVisibility(View.VISIBLE);
		}
	}
	
	private void loadCurrentUnit(){
		SharedPreferences sharedPreferences = getSharedPreferences("shared_data", MODE_PRIVATE);
		// When no value is stored, an error is logged and the KG default stays in place.
		if(sharedPreferences.getString("currentUnit", null) != null){
			// The value is stored as a string, so it is parsed back to the int unit constant here.
			currentUnit = Integer.parseInt(sharedPreferences.getString("currentUnit", null));
		}else{
			Log.e(TAG, "Error of loading unit.");
		}
	}
	
	/**
	 * Save current unit to shared preferences
	 * The unit is stored as a String
	 * **/
	private void saveCurrentUnit(){
		SharedPreferences sharedPre = getSharedPreferences("shared_data", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        // Stored as the decimal string of the unit constant, which is the form loadCurrentUnit
        // parses.
        editor.putString("currentUnit", String.valueOf(currentUnit));
        editor.commit();
        // Every save, from either the return button or Back, also opens the main screen.
        Intent intent = new Intent(this,MainSlidingActivity.class);
		startActivity(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back saves the unit, starts the main screen and closes this one, as the return button does.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			saveCurrentUnit();
			finish();
			overridePendingTransition(R.anim.slide_stay, R.anim.slide_out_right);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
}
