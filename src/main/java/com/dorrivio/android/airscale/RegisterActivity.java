/*
 * Checks the entered email and passwords on the device, then sends them to the cloud service and
 * acts on the reply code in the JSON response. checkEdit must pass before any network call is
 * made. A reply with rep.code 0 leads through an alert to the login screen with the email filled
 * in. Code 1 and any other code show an alert and leave the user on this screen. Network failures
 * and non-JSON failures end in the same network error alert.
 */
package com.dorrivio.android.airscale;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import utils.WarnUtils;
import utils.YHCloudServiceClient;

/**
 * Registers a new account with email and password; on success the login screen opens with the
 * email filled in.
 */
public class RegisterActivity extends Activity {

    private EditText mEmailEditText;
    private EditText mPasswordEditText;
    private EditText mPasswordAgainEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mEmailEditText = (EditText) findViewById(R.id.username);
        mPasswordEditText = (EditText) findViewById(R.id.password);
        mPasswordAgainEditText = (EditText) findViewById(R.id.password_again);

        // The extra is optional; without it the email field keeps what the layout gives it.
        CharSequence email = getIntent().getCharSequenceExtra("email");
        if (email != null) {
            mEmailEditText.setText(email);
        }
    }

    /**
     * Takes a View so it can be bound as a click handler; the view itself is not used.
     */
    public void register(View view) {
        // email is final because the success dialog reads it later to fill the login screen. All
        // three inputs are trimmed, so spaces around a password are dropped before the length
        // check and before the request.
        final String email = mEmailEditText.getText().toString().trim();
        String password = mPasswordEditText.getText().toString().trim();
        String passwordAgain = mPasswordAgainEditText.getText().toString().trim();
        if (!checkEdit(email, password, passwordAgain)) {
            return;
        }
        YHCloudServiceClient.registerWithEmailAndPassword(email, password, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    // A reply without a rep object or a code throws JSONException and ends in the
                    // exception alert below.
                    int code = response.getJSONObject("rep").getInt("code");
                    if (code == 0) {
                        WarnUtils.AlertDialog(RegisterActivity.this, getString(R.string.act_reg_txt_register_success),
                                false, new WarnUtils.AlertDialogCallBack() {
                                    @Override
                                    public void alertDialogCallback() {
                                        // FLAG_ACTIVITY_CLEAR_TOP reuses a login screen already in
                                        // the task and closes whatever sits above it; finish then
                                        // removes this screen as well.
                                        Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                                        intent.putExtra("email", email);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                    } else if (code == 1) {
                        // Code 1 means the email is already registered; the form stays filled so
                        // the user can change it.
                        WarnUtils.AlertDialog(RegisterActivity.this, getString(R.string.act_reg_txt_email_registered), false, null);
                    } else {
                        WarnUtils.AlertDialog(RegisterActivity.this, getString(R.string.act_log_txt_server_error), false, null);
                    }
                } catch (JSONException e) {
                    WarnUtils.AlertDialog(RegisterActivity.this, getString(R.string.act_log_txt_exception_error), false, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Any HTTP or connection failure gives this one generic alert, whatever the status
                // code.
                WarnUtils.AlertDialog(RegisterActivity.this, getString(R.string.act_log_txt_net_error), false, null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // An error page that is no JSON is handled as the failure above.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    /**
     * Checks in order: empty email, empty password, email format, password length, both passwords
     * equal; only the first failure is shown.
     */
    private boolean checkEdit(String email, String password, String passwordAgain) {
        // 0 stands for no error, because resource ids are nonzero. For example, a well-formed
        // email with the password "12345" passes the first three checks and stops at the length
        // rule.
        int error = 0;
        if (email.equals("")) {
            error = R.string.act_log_val_username_null;
        } else if (password.equals("")) {
            error = R.string.act_log_val_password_null;
        } else if (!LoginActivity.isEmail(email)) {
            error = R.string.act_log_val_username_format;
        } else if (password.length() < 6) {
            // Length is counted after trimming, so "12345 " counts as five characters and is too
            // short.
            error = R.string.act_reg_val_password_length;
        } else if (!password.equals(passwordAgain)) {
            error = R.string.act_reg_val_password_different;
        }
        if (error != 0) {
            // Only one message is shown, the one from the first failing check in the chain.
            WarnUtils.AlertDialog(this, getString(error), false, null);
        }
        return error == 0;
    }
}
