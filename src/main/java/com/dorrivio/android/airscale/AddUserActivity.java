/*
 * Lets a new user enter a name and checks it before registration. An empty entry or a name already
 * stored in the local database is rejected with an alert. Otherwise onClick has saveLoginInfo mark
 * that name as the logged-in user in the "shared_data" preferences, opens UserEditActivity in
 * register mode and finishes this screen.
 */
package com.dorrivio.android.airscale;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import bean.User;

import data.DatabaseOperator;

import utils.WarnUtils;

public class AddUserActivity extends Activity implements View.OnClickListener {

	private EditText mUserEdit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_user);
		Button btnReg = (Button) findViewById(R.id.create_user);
		btnReg.setOnClickListener(this);

		mUserEdit = (EditText) findViewById(R.id.username);
	}

	@Override
	public void onClick(View v) {
		// Trimming makes an entry of only spaces count as empty.
		String username = mUserEdit.getText().toString().trim();
		if(username.length() < 1){
			WarnUtils.AlertDialog(this, getString(R.string.user_info_not_completed), false, null);
		}else{
			DatabaseOperator dbo = new DatabaseOperator(this);
			// The entered name is looked up as an email, so a taken name shows the "exists" alert.
			User u = dbo.getUserByEmail(username);
			if(u != null){
				WarnUtils.AlertDialog(this, getString(R.string.act_add_user_exist), false, null);
			}else{
				Intent intent = new Intent();
				String reg_time = Long.toString(System.currentTimeMillis());
				// The login data is committed before the next screen starts, so it can read the
				// new current user.
				saveLoginInfo(username, reg_time);
				intent.setClass(this, UserEditActivity.class);
				intent.putExtra("edit_mode", UserEditActivity.EditMode.EDIT_MODE_REGISTER);
				startActivity(intent);
				finish();
			}	
		}
	}
	
	/**
	 * 存储用户的登录信息
	 * @param email
	 * @param reg_time
	 * @return void
	 */
	public void saveLoginInfo(String email, String reg_time){
		SharedPreferences preference = getSharedPreferences("shared_data",MODE_PRIVATE);
		SharedPreferences.Editor editor = preference.edit();
		editor.putString("key_current_user_email", email);
		// The email itself is the key for the registration time. BugUtil.checkUser and
		// ChangePassWordActivity read this same entry back as the token.
		editor.putString(email, reg_time);
		editor.putBoolean("key_is_login", true);
		editor.commit();
	}
}
