/*
 * Runs the sign-in screen. It checks the typed email and password, sends them through
 * YHCloudServiceClient, stores the returned token in the "shared_data" preferences, loads the user
 * profile and then opens MainSlidingActivity. The login path runs through callbacks: login
 * validates with checkEdit and saves the token, then calls updateInfoFromServer if the email
 * already has a local row or getUserInfoFromServer if it does not. Both profile calls end by
 * copying the email and token into UserUtils. mCurrentUserEmail is the shared state linking these
 * steps, because it is set before the request and later used as the preference key for the token.
 * Side paths start registration, a guest session or a password reset request, and leaving with the
 * back key takes two presses within two seconds.
 */
package com.dorrivio.android.airscale;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import bean.User;

import com.loopj.android.http.JsonHttpResponseHandler;

import data.DatabaseOperator;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ActivityUtils;
import utils.DateUtils;
import utils.UserUtils;
import utils.WarnUtils;
import utils.YHCloudServiceClient;

/**
 * The activity can also be started with an "add_new_user" extra; in that mode guest entry and
 * password reset are hidden, and the back key simply finishes the activity.
 */
public class LoginActivity extends Activity {


    private EditText mUserEmailEditText;
    private EditText mPasswordEditText;
    private Button guestButton;
    /**
     * Email of the login in progress. It is set only after checkEdit accepts the input, and the
     * later callbacks read it as the preference key under which the token is stored.
     */
    private String mCurrentUserEmail;
    private TextView forgotPwd;
    /**
     * Time in milliseconds of the last back press that showed the exit prompt; it starts at 0, so
     * the first press always shows the prompt.
     */
    private long exitTime;
    /**
     * A single toast kept for the reset dialog's format warning, so repeated invalid taps change
     * its text instead of stacking new toasts.
     */
    private Toast mToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        ActivityUtils.addActivity(this);
        mUserEmailEditText = (EditText) findViewById(R.id.username);
        mPasswordEditText = (EditText) findViewById(R.id.password);
        guestButton = (Button) findViewById(R.id.guest);
        forgotPwd= (TextView) findViewById(R.id.forget_password);
        // Fills the email field from the intent before the length watcher is attached, so a
        // prefilled address of 50 characters does not trigger the too-long alert here.
        getUserLoginInfo();
        countEmail();
    }

    @Override
    public void onResume() {
        super.onResume();
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("email")) {
            mUserEmailEditText.setText(intent.getStringExtra("email"));
        }
        // Only the presence of "add_new_user" matters, not its value; addUserFlag applies the same
        // test for the back key.
        if (intent != null && intent.hasExtra("add_new_user")) {
            guestButton.setVisibility(View.GONE);
            forgotPwd.setVisibility(View.GONE);
        }

    }

    public void login(View view) {
        final String username = mUserEmailEditText.getText().toString().trim();
        String password = mPasswordEditText.getText().toString().trim();
        if (checkEdit(username, password)) {
            mCurrentUserEmail = username;
            // Taps outside the dialog cannot close it while the request is pending; both the
            // success and failure callbacks close it.
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            YHCloudServiceClient.loginWithEmailAndPassword(username, password, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // Touch-outside cancelling is turned back on before closing the dialog.
                    progressDialog.setCanceledOnTouchOutside(true);
                    progressDialog.dismiss();
                    // The status is checked again inside onSuccess, and any status other than 200
                    // that reaches this point gets the network error alert.
                    if(statusCode == 200){
                        try {
                            JSONObject rep = response.getJSONObject("rep");
                            int responseCode = rep.getInt("code");
                            // The server's own result is in rep.code: 0 continues the login, 1
                            // shows the email-not-validated text, 2 shows the email-not-found
                            // text, and any other value shows the wrong-password text.
                            switch (responseCode) {
                                case 0:
                                    JSONObject data=rep.getJSONObject("data");
                                    String access_token = data.getString("token");
                                    // The token has to be saved before either profile call,
                                    // because both read it back from preferences under
                                    // mCurrentUserEmail.
                                    saveLoginInfo(username, access_token);
                                    // A stored row decides the path: a known user is refreshed
                                    // with its existing row id, and an unknown one is fetched and
                                    // added.
                                    User localUser = getUserInfoFromLocalDatabaseWithEmail(mCurrentUserEmail);
                                    if (localUser != null) {
                                        updateInfoFromServer();
                                    } else {
                                        getUserInfoFromServer();
                                    }
                                    break;
                                case 1:
                                    WarnUtils.AlertDialog(LoginActivity.this,getString(R.string.act_log_txt_email_not_validation),false,null);
                                    break;
                                case 2:
                                    WarnUtils.AlertDialog(LoginActivity.this,getString(R.string.act_log_txt_email_not_exist),false,null);
                                    break;
                                default:
                                    WarnUtils.AlertDialog(LoginActivity.this,getString(R.string.act_log_txt_wrong_password),false,null);
                            }

                        } catch (JSONException e){
                            // Reached when rep, code, data or token is missing or of the wrong
                            // type in the reply body.
                            WarnUtils.AlertDialog(LoginActivity.this, getString(R.string.act_log_txt_exception_error), false, null);
                        }
                    } else {
                        WarnUtils.AlertDialog(LoginActivity.this, getString(R.string.act_log_txt_net_error), false, null);
                    }
                }

                // Handles non-2xx replies and transport errors, and closes the progress dialog the
                // same way onSuccess does so it is not left open.
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    progressDialog.setCanceledOnTouchOutside(true);
                    progressDialog.dismiss();
                    WarnUtils.AlertDialog(LoginActivity.this, getString(R.string.act_log_txt_net_error), false, null);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    // An error page that is no JSON is handled as the failure above.
                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                }

            });
       }
   }

    /**
     * Opens a new DatabaseOperator on each call; login treats a null result as meaning no row
     * exists for this email.
     */
    private User getUserInfoFromLocalDatabaseWithEmail(String email) {
        DatabaseOperator databaseOperator = new DatabaseOperator(LoginActivity.this);
        User localUser = databaseOperator.getUserByEmail(email);
        return localUser;
    }

   public void saveLoginInfo(String userEmail, String token){
       SharedPreferences sharedPre=getSharedPreferences("shared_data",MODE_PRIVATE);
       SharedPreferences.Editor editor = sharedPre.edit();
       editor.putString("key_current_user_email", mCurrentUserEmail);
       editor.putString(mCurrentUserEmail, token);
       editor.putBoolean("key_is_login",true);
       // commit writes synchronously, so the profile request started right after this can read the
       // token back.
       editor.commit();
    }

    private void updateInfoFromServer() {
        SharedPreferences sharedPreferences = getSharedPreferences("shared_data",
                MODE_PRIVATE);
        // Falls back to an empty string when no token is stored for the email.
        String token = sharedPreferences.getString(mCurrentUserEmail, "");
        YHCloudServiceClient.getUserInfo(token, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if(statusCode == 200){
                    try {
                        // data is read before code is checked, so a reply without a data object
                        // goes to the JSON error alert whatever its code.
                        JSONObject data = response.getJSONObject("rep").getJSONObject("data");
                        // The code is read as text and parsed into an int.
                        int responseCode = Integer.parseInt(response.getJSONObject("rep").getString("code"));
                        switch (responseCode){
                            case 0:
                                String name = data.getString("name");
                                // gender, height and goalWeight also arrive as text and are
                                // parsed, and the goalWeight value fills the User's weight
                                // position.
                                int gender = Integer.parseInt(data.getString("gender"));
                                Date birthday = DateUtils.getDateFromString(
                                        data.getString("birthday"), "yyyy-MM-dd");
                                float height = Float.parseFloat(data.getString("height"));
                                float weight = Float.parseFloat(data.getString("goalWeight"));
                                DatabaseOperator databaseOperator = new DatabaseOperator(LoginActivity.this);
                                User localUser = databaseOperator.getUserByEmail(mCurrentUserEmail);
                                // Passes the local row's id, so the refreshed User keeps the
                                // identity of the stored record for this email.
                                User user = new User(localUser.getId(), mCurrentUserEmail, name, gender, birthday, height, weight);
                                UserUtils.getInstance().updateUser(LoginActivity.this, user);
                                // The profile, email and token are all placed in UserUtils before
                                // MainSlidingActivity is started.
                                UserUtils.getInstance().setUser(user);
                                setGlobalEmailAndToken();
                                Intent intent = new Intent(LoginActivity.this, MainSlidingActivity.class);
                                startActivity(intent);
                                break;
                            case 1:
                                WarnUtils.AlertDialog(LoginActivity.this, getString(R.string.invalid_token), false, null);
                                break;
                            default:
                                WarnUtils.AlertDialog(LoginActivity.this, getString(R.string.invalid_token), false, null);
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        WarnUtils.AlertDialog(LoginActivity.this, getString(R.string.act_log_txt_exception_error), false, null);
                    }

                }
            }
        });
    }

    /**
     * Handles the reply the same way as updateInfoFromServer, but for an email with no local row:
     * the profile is added, or it is completed first when the server returns no name.
     */
    private void getUserInfoFromServer() {

        SharedPreferences sharedPreferences = getSharedPreferences("shared_data",
                MODE_PRIVATE);
        String token = sharedPreferences.getString(mCurrentUserEmail, "");

        YHCloudServiceClient.getUserInfo(token, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if(statusCode == 200){
                    try {
                        JSONObject data = response.getJSONObject("rep").getJSONObject("data");
                        int responseCode = Integer.parseInt(response.getJSONObject("rep").getString("code"));
                        switch (responseCode){
                            case 0:
                                String name = data.getString("name");
                                int gender = Integer.parseInt(data.getString("gender"));
                                Date birthday = DateUtils.getDateFromString(
                                        data.getString("birthday"), "yyyy-MM-dd");
                                float height = Float.parseFloat(data.getString("height"));
                                float
                                        weight = Float.parseFloat(data.getString("goalWeight"));
                                // An empty name means the account has no profile yet, so the user
                                // is sent to UserEditActivity in register mode, and no session
                                // data is placed in UserUtils on this path.
                                if(name == null||name.length() == 0){
                                    Intent infoEditIntent = new Intent();
                                    infoEditIntent.setClass(LoginActivity.this,
                                            UserEditActivity.class);
                                    infoEditIntent.putExtra("edit_mode", UserEditActivity.EditMode.EDIT_MODE_REGISTER
                                    );
                                    startActivity(infoEditIntent);
                                } else {
                                    // Uses id 0 for the new row. Afterwards the row is read back
                                    // by email, so the session user is the stored record and not
                                    // this object.
                                    User user = new User(0, mCurrentUserEmail, name, gender,
                                            birthday, height, weight);
                                    UserUtils.getInstance().addUser(LoginActivity.this, user);
                                    DatabaseOperator databaseOperator = new DatabaseOperator(LoginActivity.this);
                                    User localUser = databaseOperator.getUserByEmail(mCurrentUserEmail);
                                    UserUtils.getInstance().setUser(localUser);
                                    setGlobalEmailAndToken();
                                    Intent intent = new Intent(LoginActivity.this, MainSlidingActivity.class);
                                    startActivity(intent);
                                }
                                break;
                            case 1:
                                WarnUtils.AlertDialog(LoginActivity.this, getString(R.string.invalid_token), false,
                                        null);
                                break;
                            default:
                                WarnUtils.AlertDialog(LoginActivity.this, getString(R.string.invalid_token), false,
                                        null);
                                break;
                        }
                    } catch (JSONException e){
                        e.printStackTrace();
                        WarnUtils.AlertDialog(LoginActivity.this, getString(R.string.act_log_txt_exception_error), false, null);
                    }
                }
            }
        });

    }

    /**
     * Reads the "email" extra and leaves the field unchanged when the extra is null or empty;
     * onResume repeats this with the same extra.
     */
    public void getUserLoginInfo(){
       String email = getIntent().getStringExtra("email");
        if (email != null && email.length() > 0) {
            mUserEmailEditText.setText(email);
        }
    }

    /**
     * Passes whatever is in the email field to RegisterActivity as its "email" extra, even when
     * the field is empty.
     */
    public void register(View view) {
        mUserEmailEditText = (EditText) findViewById(R.id.username);
        final Intent registerIntent = new Intent (LoginActivity.this,
                RegisterActivity.class);
        registerIntent.putExtra("email", mUserEmailEditText.getText());
        startActivity(registerIntent);
    }

    /**
     * Makes sure a local "Guest" row exists, then opens UserEditActivity with the guest edit mode
     * and the resource-defined guest extra.
     */
    public void viewAsGuest(View view){
        // set up a guest user locally
        createGuestUser();
        // set guest extra and start UserEditActivity
        Intent intent = new Intent(this, UserEditActivity.class);
        intent.putExtra("edit_mode", UserEditActivity.EditMode.EDIT_MODE_GUEST);
        intent.putExtra(getString(R.string.GuestExtra), getString(R.string.GuestString));

        startActivity(intent);
    }

    /**
     * Reads back the pair that saveLoginInfo wrote: first the current email, then the token stored
     * under that email as its key, and copies both into UserUtils.
     */
    private void setGlobalEmailAndToken(){
        SharedPreferences sharedPreferences = getSharedPreferences("shared_data",
                MODE_PRIVATE);
        String email = sharedPreferences.getString("key_current_user_email", null);
        String token = sharedPreferences.getString(email, null);
        UserUtils.getInstance().setEmail(email);
        UserUtils.getInstance().setToken(token);
    }

    /**
     * The checks run in order and stop at the first problem, so only one alert appears. For
     * example, "abc" with password "x" gets the format alert, while empty email and empty password
     * get only the empty-email alert.
     */
    private boolean checkEdit(String username, String password){
        boolean flag =false;
        if (username.equals("")){
            String results = getString(R.string.act_log_val_username_null);
            WarnUtils.AlertDialog(LoginActivity.this, results, false, null);
        } else if (password.equals("")){
            String results = getString(R.string.act_log_val_password_null);
            WarnUtils.AlertDialog(LoginActivity.this, results, false, null);
        } else if (!isEmail(username)){
            String results = getString(R.string.act_log_val_username_format);
            WarnUtils.AlertDialog(LoginActivity.this, results, false, null);
        } else {
            flag=true;
        }
        return flag;
    }
    //输入字符监听事件
    private void countEmail(){
        // The watcher reads the field's whole current text after every change, not just the
        // inserted part.
        mUserEmailEditText = (EditText) findViewById(R.id.username);
        mUserEmailEditText.addTextChangedListener (new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String userEmail = mUserEmailEditText.getText().toString();
                // The test is for exactly 50 characters. Typing the 50th character warns, and so
                // does deleting from 51 down to 50, but a paste that goes from 45 straight to 55
                // characters does not.
                if(userEmail.length() == 50){
                    WarnUtils.AlertDialog(LoginActivity.this,getString(R.string.email_is_too_long),false,null);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    static boolean isEmail(String field){

        String p1  = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";

        // The pattern is compiled again on each call.
        Pattern pattern1  = Pattern.compile(p1);
        Matcher matcher1 = pattern1.matcher(field);
        return matcher1.matches();
    }

    /**
     * Asks for an email in a dialog. When the address passes isEmail, it sends a reset request and
     * closes the dialog without waiting, and the reply later appears as an alert or toast on this
     * activity.
     */
    public void forgetPassword(View view){

        final AlertDialog dlg = new AlertDialog.Builder(this).create();
        View messageView = getLayoutInflater().inflate(
                R.layout.forget_password_dialog,null);
        dlg.setView(messageView);
        // The dialog is not cancelable, so back does not close it; only the cancel button or a
        // sent request does.
        dlg.setCancelable(false);
        dlg.show();

        Window window = dlg.getWindow();
        // show has to come first so the dialog's window exists; the controls used below are looked
        // up in the layout set on the window here.
        window.setContentView(R.layout.forget_password_dialog);
        // Keeps the soft keyboard shown for the email entry.
        window.setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        TextView title=(TextView) window.findViewById(R.id.dialog_title);
        Button confirm = (Button) window.findViewById(R.id.btn_confirm);
        Button cancel = (Button) window.findViewById(R.id.btn_cancel);
        final EditText emailEditText = (EditText) window.findViewById(R.id.edit_text);

        title.setText(R.string.act_log_txt_find_password);
        emailEditText.setHint(R.string.act_log_txt_input_email);
        emailEditText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String emailString = emailEditText.getText().toString().trim();
                // An invalid address leaves the dialog open and shows the shared toast centered on
                // screen.
                if(!isEmail(emailString)){
                    if (mToast != null) {
                        mToast.setText(R.string.act_log_val_username_format);
                    } else {
                        mToast = Toast.makeText(LoginActivity.this,
                                R.string.act_log_val_username_format,
                                Toast.LENGTH_SHORT);
                    }
                    mToast.setGravity(Gravity.CENTER, 0, 0);
                    mToast.show();
                } else {
                    // to request an email for reset password
                    YHCloudServiceClient.resetPasswordWithEmail(emailString,
                            new JsonHttpResponseHandler(){
                                @Override
                                public void onSuccess(int statusCode, Header[] headers,
                                                      JSONObject response) {
                                    super.onSuccess(statusCode, headers, response);
                                    try {
                                        int responseCode = Integer.parseInt(response.
                                                getJSONObject("rep").getString("code"));
                                        // Code 0 shows the reset-success text, 1 the
                                        // email-not-found text and 2 the email-not-validated text.
                                        if (responseCode == 0) {
                                            WarnUtils.AlertDialog(LoginActivity.this,
                                                    getString(R.string.reset_password_success),
                                                    false, null);
                                        } else if (responseCode == 1){
                                            WarnUtils.AlertDialog(LoginActivity.this,
                                                    getString(R.string.act_log_txt_email_not_exist),
                                                    false, null);
                                        }else if(responseCode == 2){
                                            WarnUtils.AlertDialog(LoginActivity.this,
                                                    getString(R.string.act_reg_txt_email_not_validation),
                                                    false, null);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        WarnUtils.AlertDialog(LoginActivity.this, getString(R.string.act_log_txt_exception_error), false, null);
                                    }

                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers,
                                                      Throwable throwable, JSONObject errorResponse) {
                                    super.onFailure(statusCode, headers, throwable, errorResponse);
                                    Toast.makeText(LoginActivity.this,
                                            R.string.act_log_txt_net_error, Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers,
                                                      String responseString, Throwable throwable) {
                                    // An error page that is no JSON is handled as the failure above.
                                    onFailure(statusCode, headers, throwable, (JSONObject) null);
                                }
                            });
                    // Runs as soon as the request has been handed to the client, before any reply
                    // arrives.
                    dlg.dismiss();
                }
            }

        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Closes the dialog without sending anything.
                dlg.cancel();

            }
        });

    }

    /**
     * True when the intent carries "add_new_user", whatever its value.
     */
    private boolean addUserFlag() {
        if (getIntent().hasExtra("add_new_user")) {
            return true;
        }
        return false;
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For example, because exitTime starts at 0, the first press shows the prompt and records
        // time t. A press at t+1500 is within 2000 ms and moves the task to the back without
        // finishing it, while a press at t+2500 shows the prompt again. In add-user mode the
        // activity simply finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (addUserFlag()) {
                finish();
            } else if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(), getString(R.string.warn_wether_to_exit),
                        Toast.LENGTH_SHORT).show();
                exitTime = System.currentTimeMillis();
            } else {
                moveTaskToBack(true);
            }
            // Returning true consumes the back key so the default handling does not also run; all
            // other keys return false.
            return true;
        }
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false stops the options menu from being shown.
        return false;
    }

    /**
     * Adds a row only when no user with email "Guest" exists, using gender 1, the current time as
     * birthday, height 170 and weight 60, then reads the stored row back into UserUtils.
     */
    private void createGuestUser() {
        if (!isGuestCreated()) {
            User guestUser = new User(0, "Guest", "Guest", 1, new Date(), 170f, 60f);
            UserUtils.getInstance().addUser(this, guestUser);
            DatabaseOperator dbOp = new DatabaseOperator(this);
            guestUser = dbOp.getUserByEmail("Guest");
            UserUtils.getInstance().setUser(guestUser);
        }
    }
    /**
     * The guest account is identified solely by the email value "Guest".
     */
    private boolean isGuestCreated(){
        return new DatabaseOperator(this).getUserByEmail("Guest") != null;
    }
}
