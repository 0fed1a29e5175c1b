/*
 * Runs at app launch. It sets the static network flag and, only when the network is enabled, asks
 * the server for the current app version. It then fades in the slogan for one second and chooses
 * the next screen when the fade ends. Without a stored login, it goes to AddUserActivity when the
 * network is disabled and to LoginActivity otherwise. With a login, it loads the user from the
 * local database and either fills UserUtils and opens MainSlidingActivity, or opens
 * UserEditActivity in register mode. onResume applies the language stored in the "shared_data"
 * preferences.
 */
package com.dorrivio.android.airscale;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import bean.SettingItems;
import bean.User;

import com.loopj.android.http.JsonHttpResponseHandler;

import data.DatabaseOperator;

import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import utils.UserUtils;
import utils.WarnUtils;
import utils.YHCloudServiceClient;
import utils.YHConstants;

/**
 * This is the splash screen at the entry of the application
 */
public class SplashScreenActivity extends Activity {
	public static final String TAG = "DEBUG_INFO";  

	/**
	 * Sent to the next screen as the "isLatestVersion" extra. It stays true unless the version
	 * response shows that the installed version is older.
	 */
	private boolean isLatestVersion = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);
		checkNetworkDisabled();
		if(!YHConstants.networkDisabled) {
			// The request is asynchronous. Its handler sets isLatestVersion whenever the response
			// arrives, while goToNextActivity reads the field when the fade ends.
			isLatestVersion();
		} else { // network disabled, do not check for the versions
			isLatestVersion = true;
		}
		// Read once, before the animation starts. It is final so that the listener's
		// onAnimationEnd can pass it to goToNextActivity.
		final Boolean isLogin = getSharedPreferences("shared_data", MODE_PRIVATE).getBoolean("key_is_login", false);
			
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		// The next screen opens only from onAnimationEnd, so the splash screen stays up for at
		// least this 1000 ms fade.
		animation.setDuration(1000); 
		animation.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				animation.setFillAfter(true);
				goToNextActivity(isLogin);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}		
		});
		View sloganView = findViewById(R.id.splash_slogan);
		sloganView.startAnimation(animation);	
	
	}
	
	/*
	 * Set the app language in onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		// The locale is applied on every resume, so the stored language also takes effect when the
		// activity comes back to the front.
		setAppLanguage();
	}
	
	private void checkNetworkDisabled() {
		// Sets the shared static flag to true unconditionally. onCreate, goToNextActivity and
		// SettingsFragment all read this same flag.
		YHConstants.networkDisabled = true;
	}
	
	/**
	 * Returns the field as it is when the request is sent. The server's answer only reaches
	 * isLatestVersion later, through the handler.
	 */
	private boolean isLatestVersion() {
		YHCloudServiceClient.getAppVersion(new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				
				try {
					if(statusCode == 200){//check response ok
						// Expects a response body whose rep.data.version field holds the server
						// version string.
						JSONObject rep = response.getJSONObject("rep");
						JSONObject data = rep.getJSONObject("data");//Get data from repsonse content
						String serverVersion = data.get("version").toString();

						// Get installed version
						PackageManager manager = getPackageManager();
						PackageInfo info = null;
						try {
							info = manager.getPackageInfo(getPackageName(), 0);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						String userVersion = info.versionName;
						//Compare app version
						if(compare(userVersion,serverVersion) < 0){  //Less than newest version
							isLatestVersion = false;
							WarnUtils.AlertDialog(SplashScreenActivity.this,
									getString(R.string.is_not_latest_version), true,
									new WarnUtils.AlertDialogCallBack() {
										@Override
										public void alertDialogCallback() {
											//Direct to related browser to download app from website
											Intent intent = new Intent();
											intent.setAction(Intent.ACTION_VIEW);
											Uri content_url = Uri.parse("http://www.scale-vendor.example");
											intent.setData(content_url);
											startActivity(intent);
										}
									});
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		return isLatestVersion;
	}

	private void goToNextActivity(boolean isLogin) {
		Intent nextActivityIntent = new Intent();
		// Set on every path, including the logged-out ones.
		nextActivityIntent.putExtra("isLatestVersion", isLatestVersion);
		if(!isLogin) {
			if(YHConstants.networkDisabled) {
				nextActivityIntent.setClass(this, AddUserActivity.class);
			} else {
				nextActivityIntent.setClass(this, LoginActivity.class);
			}


		} else {
			//Read user info from local database
			SharedPreferences sharedPreferences = getSharedPreferences("shared_data", MODE_PRIVATE);
			String currentUserEmail = sharedPreferences.getString("key_current_user_email", null);
			// The token is stored under the current user's email as its key; SettingsFragment
			// removes this same key on logout.
			String token = sharedPreferences.getString(currentUserEmail, null);
			DatabaseOperator databaseOperator = new DatabaseOperator(this);
			User user = databaseOperator.getCurrentUser();
			// The login flag is set but there is no current user in the database, so the user is
			// sent to create a profile in register mode.
			if(user == null){
				//Show user edit activity in register mode, when there is not login user info in database
				nextActivityIntent.setClass(this, UserEditActivity.class);
				nextActivityIntent.putExtra("edit_mode", UserEditActivity.EditMode.EDIT_MODE_REGISTER);
			}else {
				// Fills the singleton before MainSlidingActivity starts, so the screens after this
				// one can read the email, token and user from it.
				UserUtils userUtils = UserUtils.getInstance();
				userUtils.setEmail(currentUserEmail);
				userUtils.setToken(token);
				userUtils.setUser(user);
				//User login already, show weighing activity
				nextActivityIntent.setClass(this, MainSlidingActivity.class);
			}
		}
		startActivity(nextActivityIntent);
		finish();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from ever being shown on the splash screen.
		return false;
	}
	
	private void setAppLanguage() {
		SharedPreferences sharedPreferences = getSharedPreferences("shared_data", MODE_PRIVATE);
		
		// The value stays -1 only if getInt throws, for example when the key holds a value of
		// another type. A missing key gives 0. Any value that matches none of the three cases
		// keeps Locale.getDefault().
		int currentLanguage = -1;
		try {
			currentLanguage = sharedPreferences.getInt("current_language", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Resources resources = getResources();
		Configuration config = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		Locale locale = Locale.getDefault();
	
		switch(currentLanguage) {
		case SettingItems.LANGUAGE_SIMPLE_CHINESE:
			locale = Locale.SIMPLIFIED_CHINESE;
			break;
		case SettingItems.LANGUAGE_ENGLISH:
			locale = Locale.ENGLISH;
			break;
		case SettingItems.LANGUAGE_FRENCH:
			locale = Locale.FRENCH;
			break;
		default:
			break;
		}
		config.locale = locale;
		// Changes the JVM default locale as well as the resource configuration, so Locale-based
		// formatting follows the chosen language too.
		Locale.setDefault(locale);
		resources.updateConfiguration(config, dm);
	}
	
	/**
	 * Compare 2 versions
	 * **/
	private static int compare(String v1, String v2) {
	    String s1 = normalisedVersion(v1);
	    String s2 = normalisedVersion(v2);
	    // Plain string comparison of the padded forms. A version with fewer parts compares lower
	    // when the shared parts are equal: "1.2" pads to "   1   2", which is a prefix of "   1
	    // 2   0" for "1.2.0".
	    int cmp = s1.compareTo(s2);
	    String cmpStr = cmp < 0 ? "<" : cmp > 0 ? ">" : "==";
	    System.out.printf("'%s' %s '%s'%n", v1, cmpStr, v2);
	    return cmp;
	}

	public static String normalisedVersion(String version) {
	    return normalisedVersion(version, ".", 4);
	}

	public static String normalisedVersion(String version, String sep, int maxWidth) {
	    // Pattern.LITERAL makes the "." separator match only a dot, not any character as it would
	    // in a regex.
	    String[] split = Pattern.compile(sep, Pattern.LITERAL).split(version);
	    StringBuilder sb = new StringBuilder();
	    for (String s : split) {
	        // Right-aligns each part to maxWidth characters. Parts longer than the width are not
	        // cut, so a five-character part breaks the alignment.
	        sb.append(String.format("%" + maxWidth + 's', s));
	    }
	    return sb.toString();
	}
}
