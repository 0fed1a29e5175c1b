/*
 * Lets the logged-in user change their password. onCreate restores the user through loadData and
 * BugUtil before initView wires the screen. The confirm button runs checkPassWord and then sends
 * the old and new passwords to YHCloudServiceClient.changePassword, together with the token stored
 * for the user's email. A progress dialog blocks the screen until the reply arrives. The reply's
 * result code picks a success, token or old-password alert, and a network failure shows a network
 * alert. The back key and the back button both close the screen with a slide-out animation.
 */
package com.dorrivio.android.airscale;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import bean.User;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import utils.UserUtils;
import utils.WarnUtils;
import utils.YHCloudServiceClient;

public class ChangePassWordActivity extends Activity {

	private static final String TAG = ChangePassWordActivity.class
			.getSimpleName();

	/**
	 * Set only in loadData from UserUtils; null means no user could be restored.
	 */
	private User mCurrentUser;
	private TextView currentUserEmail;
	private EditText oldPassWordEdit;
	private EditText newPassWordEdit;
	private EditText checkPassWordEdit;
	private ImageView imageViewReturnBack;
	private ImageView imageViewConfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pass_word);
		// This must run before initView, because initView reads the email of mCurrentUser.
		loadData();
		// Without a saved user BugUtil.checkUser has started the splash screen.
		if (mCurrentUser == null) {
			finish();
			return;
		}
		initView();
	}

	private void initView() {
		imageViewReturnBack = (ImageView) findViewById(R.id.setting_return_back);
		imageViewReturnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_stay, R.anim.slide_out_right);
			}
		});
		
		currentUserEmail = (TextView) findViewById(R.id.setting_user_email);
		
		oldPassWordEdit = (EditText) findViewById(R.id.setting_old_password);
		newPassWordEdit = (EditText)findViewById(R.id.setting_new_password);
		checkPassWordEdit = (EditText)findViewById(R.id.setting_check_new_password);
		
		// Final so the confirm listener can capture it; the same email is also shown on screen.
		final String userEmail = mCurrentUser.getEmail();
		currentUserEmail.setText(userEmail);
		
		imageViewConfirm = (ImageView)findViewById(R.id.setting_confirm);
		imageViewConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String oldPassWord = oldPassWordEdit.getText().toString().trim();
				final String newPassWord = newPassWordEdit.getText().toString().trim();
				final String checkNewPassWord = checkPassWordEdit.getText().toString().trim();
				
				// Only a password set that passes every local check reaches the server.
				if (checkPassWord(oldPassWord, newPassWord, checkNewPassWord)) {
					SharedPreferences preference = getSharedPreferences("shared_data", MODE_PRIVATE);
					// Falls back to an empty token when nothing is stored under this email.
					String token = preference.getString(mCurrentUser.getEmail(), "");
					final ProgressDialog pd = new ProgressDialog(ChangePassWordActivity.this);
					pd.show();
					// Outside touches cannot cancel the dialog while the request is pending; both
					// callbacks allow them again right before dismissing it.
					pd.setCanceledOnTouchOutside(false);
					
					YHCloudServiceClient.changePassword(userEmail, oldPassWord, newPassWord, token, new JsonHttpResponseHandler(){
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							// Any other success status skips parsing and only dismisses the
							// dialog.
							if (statusCode == 200) {
								int code;
								try {
									// The server returns its result as a string in rep.code. For
									// example, "0" means changed, "1" means token rejected, and
									// any other number is reported as a wrong old password.
									code = Integer.parseInt(response.getJSONObject("rep").getString("code"));
									switch (code) {
									case 0:
										// On success the screen closes only after the user
										// confirms the alert.
										WarnUtils.AlertDialog(ChangePassWordActivity.this, getString(R.string.success_change_password), false, new WarnUtils.AlertDialogCallBack() {
											
											@Override
											public void alertDialogCallback() {
												finish();
												overridePendingTransition(R.anim.slide_stay, R.anim.slide_out_right);
											}
										});
										
										break;
									case 1:
										WarnUtils.AlertDialog(ChangePassWordActivity.this, getString(R.string.error_token), false, null);
										break;

									default:
										WarnUtils.AlertDialog(ChangePassWordActivity.this, getString(R.string.error_old_password), false, null);
										break;
									}
								} catch (JSONException e) {
									// A reply without rep.code only prints the trace; the dialog
									// is still dismissed below.
									e.printStackTrace();
								}
							}
							pd.setCanceledOnTouchOutside(true);
							pd.dismiss();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
							// The error body is logged only when the server sent JSON.
							if (errorResponse != null)
								Log.d(TAG, errorResponse.toString());
							
							pd.setCanceledOnTouchOutside(true);
							pd.dismiss();
							WarnUtils.AlertDialog(ChangePassWordActivity.this,
									getString(R.string.act_log_txt_net_error),
									false, null);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								String responseString, Throwable throwable) {
							// An error page that is no JSON is handled as the failure above.
							onFailure(statusCode, headers, throwable, (JSONObject) null);
						}
					});
				}
			}
		});
	}

	/**
	 * Runs its checks in a fixed order and shows the first one that fails: each field filled, new
	 * password equal to its confirmation, all three at least 6 characters, and old different from
	 * new. For example, old "abc123" with new and confirmation "abc12" passes the match check but
	 * fails the length check. Returns true only when every check passes.
	 */
	private boolean checkPassWord(String old, String newPass, String checkNewPass){
		boolean pass = false;
		
		if (old.equals("")) {
			WarnUtils.AlertDialog(this, getString(R.string.old_password_cannot_empty), false, null);
		}else if (newPass.equals("")) {
			WarnUtils.AlertDialog(this, getString(R.string.new_password_cannot_empty), false, null);
		}else if (checkNewPass.equals("")) {
			WarnUtils.AlertDialog(this, getString(R.string.check_new_password_cannot_empty), false, null);
		}else{
			if (!checkNewPass.equals(newPass)) {
				WarnUtils.AlertDialog(this, getString(R.string.new_password_different), false, null);
			}else if(old.length() < 6 || newPass.length() < 6 || checkNewPass.length()<6){
				WarnUtils.AlertDialog(this, getString(R.string.act_reg_val_password_length), false, null);
			}else{
				if (old.equals(newPass)) {
					WarnUtils.AlertDialog(this, getString(R.string.old_new_password_same), false, null);
				}else{
					pass = true;
				}
			}
		}
		
		return pass;
	}
	
	private void loadData() {
		// This may start the splash screen and leave UserUtils without a user, which onCreate then
		// checks.
		BugUtil.checkUser(this);
		mCurrentUser = UserUtils.getInstance().getUser();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 reacts only to the first press of a held key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			finish();
			overridePendingTransition(R.anim.slide_stay, R.anim.slide_out_right);
		}
		// Returns false for every key, so the default handling still runs afterwards.
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.change_pass_word, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Returning false keeps the options menu from being shown.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}
}
