/*
 * Makes sure UserUtils holds a current user. When it has none, checkUser reads the saved email
 * from "shared_data" and loads that user from the database. It then stores the email, token and
 * user in UserUtils. A missing email or an unknown user starts SplashScreenActivity instead.
 */
package com.dorrivio.android.airscale;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import bean.User;

import data.DatabaseOperator;

import utils.UserUtils;

public class BugUtil {
	/**
	 * Restores the current user from the saved login data, or returns to the splash screen.
	 * @param context
	 */
	static void checkUser(Context context) {
		User user = UserUtils.getInstance().getUser();
		if (user == null) {
			SharedPreferences preference = context.getSharedPreferences("shared_data", Context.MODE_PRIVATE);
			String currentEmail = preference.getString("key_current_user_email", "");
			// The token is the value stored under the email itself, the entry AddUserActivity
			// fills with the registration time.
			String token = preference.getString(currentEmail, null);
			if (currentEmail == null || currentEmail.isEmpty() ) {
				gotoSplashActivity(context);
				return;
			}
			DatabaseOperator dbo = new DatabaseOperator(context);
			user = dbo.getUserByEmail(currentEmail);
			// On this path UserUtils keeps no user, so callers must check it again afterwards.
			if (user == null) {
				gotoSplashActivity(context);
			}else{
				UserUtils userUtil = UserUtils.getInstance();
				userUtil.setEmail(currentEmail);
				userUtil.setToken(token);
				userUtil.setUser(user);
			}
		}
	}
	
	private static void gotoSplashActivity(Context context){
		Intent intent = new Intent(context, SplashScreenActivity.class);
		context.startActivity(intent);
	}
}
