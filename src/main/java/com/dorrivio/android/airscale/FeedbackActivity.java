/*
 * Collects a free-text comment from the signed-in user and sends it to the cloud service. onCreate
 * first loads the current user, then attaches a length counter to the input field, and then wires
 * the back and confirm buttons. The confirm handler reads the user's token from preferences keyed
 * by the user's email, refuses an empty comment, and posts the comment while a progress dialog
 * blocks outside touches. The server's rep.code decides which alert follows, and only code 0 leads
 * to closing the screen. Both the back button and the hardware back key finish with the same
 * slide-out animation.
 */
package com.dorrivio.android.airscale;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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

public class FeedbackActivity extends Activity {

	private ImageView buttonReturnBack, buttonConfirm;
	private User mCurrentUser;
	private TextView counterText;
	private EditText editFeedBack;
	private static final String TAG = FeedbackActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		// loadData must run before the confirm handler can fire, because that handler reads
		// mCurrentUser's email to look up the token.
		loadData();
		countComment();
		initView();
	}



	private void initView() {
		buttonReturnBack = (ImageView) findViewById(R.id.setting_return_back);
		buttonReturnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.slide_stay,
						R.anim.slide_out_right);
			}
		});
		buttonConfirm = (ImageView) findViewById(R.id.setting_confirm);
		buttonConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// 隐藏键盘
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (inputMethodManager.isActive()) {
					inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
							.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// 从SharedPreference中抽取出token信息
				SharedPreferences sharedPreferences = getSharedPreferences(
						"shared_data",
						MODE_PRIVATE);
				// The token is stored under the user's email in the private "shared_data"
				// preferences; when nothing is stored, the empty default is passed to
				// sendUserComment unchanged.
				String token = sharedPreferences.getString(mCurrentUser.getEmail(), "");
				editFeedBack = (EditText) findViewById(R.id.feedback_edit_text);
				// 先检验评论是否符合内容要求
				String comment = editFeedBack.getText().toString().trim();
				// The comment is trimmed first, so a comment of only spaces reaches checkComment
				// as empty and is refused; the 200-character limit is not checked here, so a
				// longer comment is still sent.
				if (checkComment(comment) == true) {
					// 发送评论
					final ProgressDialog progressDialog = new ProgressDialog(
							FeedbackActivity.this);
					progressDialog.show();
					// Outside touches cannot dismiss the dialog while the request runs; every
					// response path below restores this setting and dismisses the dialog.
					progressDialog.setCanceledOnTouchOutside(false);
					YHCloudServiceClient.sendUserComment(token, comment,
							new JsonHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode,
										Header[] headers,
										JSONObject response) {
									super.onSuccess(statusCode, headers, response);
									// Other 2xx codes skip the parsing and only close the progress
									// dialog.
									if (statusCode == 200) {
										// 解析服务器端返回的状态码
										try {
											// The code arrives as a string inside the rep object
											// and is parsed to an int; a missing key raises
											// JSONException, which is only printed, and the dialog
											// is still closed below.
											int status_code = Integer.parseInt(response.getJSONObject("rep").getString("code"));
											switch (status_code) {
												case 0:
													// Token有效，评论发送成功
													WarnUtils.AlertDialog(
															FeedbackActivity.this,
															getString(R.string.success_send_comment),
															false,
															new WarnUtils.AlertDialogCallBack() {
																@Override
																public void alertDialogCallback() {
																	// Only the success dialog's callback closes the
																	// screen; the invalid-token and server-error dialogs
																	// leave the user here to retry.
																	finish();
																	overridePendingTransition(
																			R.anim.slide_stay,
																			R.anim.slide_out_right);
																}
															});
													break;
												case 1:
													// Token无效，评论发送失败
													WarnUtils.AlertDialog(
															FeedbackActivity.this,
															getString(R.string.invalid_token),
															false, null);
													break;
												default:
													WarnUtils.AlertDialog(
															FeedbackActivity.this,
															getString(R.string.act_log_txt_server_error),
															false, null);
													break;
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									// 重置属性并且关闭Dialog
									progressDialog.setCanceledOnTouchOutside(true);
									progressDialog.dismiss();
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers,
										Throwable throwable,
										JSONObject errorResponse) {
									super.onFailure(statusCode, headers, throwable, errorResponse);
									if (errorResponse != null) {
										Log.d(TAG, errorResponse.toString());
									}
									// 重置属性并且关闭Dialog
									progressDialog.setCanceledOnTouchOutside(true);
									progressDialog.dismiss();
									// 提示网络异常
									WarnUtils.AlertDialog(FeedbackActivity.this,
											getString(R.string.act_log_txt_net_error),
											false, null);
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers,
										String responseString,
										Throwable throwable) {
									// An error page that is no JSON is handled as the failure above.
									onFailure(statusCode, headers, throwable, (JSONObject) null);
								}
							});
				}
			}
		});
	}

	private void countComment() {
		editFeedBack = (EditText) findViewById(R.id.feedback_edit_text);

		counterText = (TextView) findViewById(R.id.feedback_count_text);

		editFeedBack.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every edit. Example: at 150 characters the counter reads 150/200; at 230
				// an alert appears and the counter stays at 200/200, but the extra text is not
				// removed.
				int feedback_max_length = 200;
				String content = editFeedBack.getText().toString();
				if (content.length() > feedback_max_length) {
					// The alert appears again on each further change while the text stays over the
					// limit.
					WarnUtils.AlertDialog(FeedbackActivity.this,
							getString(R.string.act_feedback_txt_length_alert),
							false, null);

				}
				if(content.length() > feedback_max_length ) {
					counterText.setText("200/" + feedback_max_length);
				} else {
					counterText.setText(content.length() + "/" + feedback_max_length);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	//检查用户的评论。
	private boolean checkComment(String comment) {
		boolean ret = false;
		// Only emptiness is checked; any non-empty text returns true, and the alert is shown as a
		// side effect when the result is false.
		if (comment.equals("")) {
			WarnUtils.AlertDialog(FeedbackActivity.this,
					getString(R.string.act_feedback_txt_cannot_null),
					false, null);

		} else {
			ret = true;
		}
		return ret;
	}

	private void loadData() {
		// 确保当前的活动用户是真实存在的
		BugUtil.checkUser(this);
		mCurrentUser = UserUtils.getInstance().getUser();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first key-down event finishes, so a held key does not call finish repeatedly.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.slide_stay,
					R.anim.slide_out_right);
		}

		// Returns false even after finishing, which leaves the key unconsumed for the default
		// handling.
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.feedback, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed without any action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}
}
