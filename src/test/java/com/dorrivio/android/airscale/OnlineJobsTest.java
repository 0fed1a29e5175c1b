package com.dorrivio.android.airscale;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import bean.Record;
import bean.User;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.sun.net.httpserver.HttpServer;

import data.DatabaseOperator;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stub.cloud.CloudService;
import stub.scale.ScaleStandIn;
import utils.DateUtils;
import utils.YHCloudServiceClient;
import utils.YHConstants;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The online jobs, each against the cloud service stand-in.
 */
public class OnlineJobsTest extends AppTestCase {

    /**
     * The account most tests register; openRegister also types PASSWORD into both password fields
     * of the register screen.
     */
    private static final String EMAIL = "anna@example.com";
    private static final String PASSWORD = "secret1";

    private CloudService cloud;
    /**
     * Set only by serviceAnswering and left null otherwise, so stopCloud has to check it before
     * stopping.
     */
    private HttpServer fixedService;

    @Before
    public void goOnline() throws Exception {
        // The second argument is the version that appVersionIsTheServiceVersion expects the
        // service to report.
        cloud = CloudService.start(0, "2.1");
        // Both are static fields, so each test sets them again instead of relying on whatever an
        // earlier test left behind.
        YHConstants.networkDisabled = false;
        YHConstants.BASE_URL = cloud.url();
    }

    @After
    public void stopCloud() {
        cloud.stop();
        if (fixedService != null) {
            fixedService.stop(0);
        }
    }

    /**
     * Points the app at a service that answers every request with this status and body.
     */
    private void serviceAnswering(int status, String body) throws Exception {
        // Port 0 lets the system choose a free port; the chosen port is read back from getAddress
        // when the base URL is built.
        fixedService = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The context "/" matches every path, so every request, whatever job sent it, gets the
        // same status and body.
        fixedService.createContext("/", exchange -> {
            // The request body is read and dropped, so the exchange is fully consumed before the
            // answer is written.
            exchange.getRequestBody().readAllBytes();
            byte[] answer = body.getBytes(StandardCharsets.UTF_8);
            // The length given is the UTF-8 byte count of the body, which is the number of bytes
            // written next.
            exchange.sendResponseHeaders(status, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        fixedService.start();
        YHConstants.BASE_URL = "http://127.0.0.1:" + fixedService.getAddress().getPort() + "/";
    }

    @Test
    public void serviceErrorPageIsToldAsANetworkError() throws Exception {
        onlineUser();
        // A 502 with a plain-text body; each job below, from login and forgotten password through
        // register, change password and feedback, must report it as the network-error message.
        serviceAnswering(502, "Bad Gateway");
        logIn(start(LoginActivity.class), EMAIL, PASSWORD);
        waitForAlert(R.string.act_log_txt_net_error);
        // Clearing the shown alerts stops the next waitForAlert from matching the error alert that
        // is already on screen.
        ShadowAlertDialog.reset();
        LoginActivity login = start(LoginActivity.class);
        askNewPassword(login, EMAIL);
        // The forgotten-password job reports the error as a toast, not an alert, so the wait reads
        // the latest toast.
        waitFor(() -> login.getString(R.string.act_log_txt_net_error).equals(ShadowToast.getTextOfLatestToast()));
        openRegister("bob@example.com").register(null);
        waitForAlert(R.string.act_log_txt_net_error);
        ShadowAlertDialog.reset();
        changePassword(start(ChangePassWordActivity.class), PASSWORD, "newpass1");
        waitForAlert(R.string.act_log_txt_net_error);
        ShadowAlertDialog.reset();
        FeedbackActivity feedback = start(FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.feedback_edit_text)).setText("Nice scale");
        feedback.findViewById(R.id.setting_confirm).performClick();
        waitForAlert(R.string.act_log_txt_net_error);
        // Once the errors have been shown, no ProgressDialog among the shown dialogs may still be
        // showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
    }

    @Test
    public void loginShowsFieldChecksAndRefusals() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        // The first three attempts are refused by field checks in the screen: an empty email, an
        // empty password, and an email without an @.
        logIn(login, "", PASSWORD);
        waitForAlert(R.string.act_log_val_username_null);
        logIn(login, EMAIL, "");
        waitForAlert(R.string.act_log_val_password_null);
        logIn(login, "anna.example.com", PASSWORD);
        waitForAlert(R.string.act_log_val_username_format);
        // Nothing has been registered yet, so the service does not know the email.
        logIn(login, EMAIL, PASSWORD);
        waitForAlert(R.string.act_log_txt_email_not_exist);
        // The account is registered through the client directly, so only the wrong-password
        // refusal goes through the screen.
        register(EMAIL, PASSWORD);
        logIn(login, EMAIL, "wrong12");
        waitForAlert(R.string.act_log_txt_wrong_password);
    }

    @Test
    public void loginStoresTokenAndCreatesThenUpdatesLocalUser() throws Exception {
        // The name is put on the service first, so the test can see whether login copies it into
        // the local user.
        setInfo(register(EMAIL, PASSWORD), "Anna");
        LoginActivity login = start(LoginActivity.class);
        logIn(login, EMAIL, PASSWORD);
        waitForStart(MainSlidingActivity.class);
        User created = new DatabaseOperator(app).getUserByEmail(EMAIL);
        assertEquals("Anna", created.getName());
        assertTrue(prefs().getBoolean("key_is_login", false));

        // The token is stored in preferences under the email itself as the key.
        String token = prefs().getString(EMAIL, null);
        setInfo(token, "Anna B");
        logIn(login, EMAIL, PASSWORD);
        waitForStart(MainSlidingActivity.class);
        // A second login replaces the stored token with a new one.
        assertNotEquals(token, prefs().getString(EMAIL, null));
        User updated = new DatabaseOperator(app).getUserByEmail(EMAIL);
        // The same local row is updated: the id is unchanged and only the name follows the
        // service.
        assertEquals(created.getId(), updated.getId());
        assertEquals("Anna B", updated.getName());
    }

    @Test
    public void newAccountLogsInToRegisterEditorWhichSendsProfile() throws Exception {
        RegisterActivity register = openRegister(EMAIL);
        register.register(null);
        waitForAlert(R.string.act_reg_txt_register_success);
        clickAlertButton(AlertDialog.BUTTON_POSITIVE);
        // Only the password is typed here, so the login screen must already hold the email carried
        // over from the register screen.
        LoginActivity login = (LoginActivity) followNextActivity();
        ((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
        login.login(null);

        // A new account goes to the profile editor first, not to the main screen.
        UserEditActivity edit = (UserEditActivity) start(UserEditActivity.class, waitForStart(UserEditActivity.class));
        ((EditText) edit.findViewById(R.id.user_info_name)).setText("Anna");
        ((EditText) edit.findViewById(R.id.user_info_height)).setText("165");
        edit.findViewById(R.id.user_info_born).performClick();
        ((DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog()).updateDate(1990, 4, 1);
        clickAlertButton(AlertDialog.BUTTON_POSITIVE);
        edit.findViewById(R.id.btn_confirm).performClick();
        waitForStart(MainSlidingActivity.class);
        // The profile reaches the service asynchronously after the main screen starts, so the test
        // waits for the name before it checks the birthday.
        waitFor(() -> "Anna".equals(cloud.info(EMAIL, "name")));
        assertEquals("1990-05-01", cloud.info(EMAIL, "birthday"));
        assertEquals("Anna", new DatabaseOperator(app).getUserByEmail(EMAIL).getName());
    }

    @Test
    public void registerRefusesKnownEmail() throws Exception {
        register(EMAIL, PASSWORD);
        openRegister(EMAIL).register(null);
        waitForAlert(R.string.act_reg_txt_email_registered);
    }

    @Test
    public void forgottenPasswordAnswersKnownAndUnknownEmail() throws Exception {
        register(EMAIL, PASSWORD);
        LoginActivity login = start(LoginActivity.class);
        // A known email gets the success alert; an unknown email gets the same not-exist message
        // that login uses.
        askNewPassword(login, EMAIL);
        waitForAlert(R.string.reset_password_success);
        askNewPassword(login, "bob@example.com");
        waitForAlert(R.string.act_log_txt_email_not_exist);
    }

    @Test
    public void changePasswordAnswersAndNewPasswordLogsIn() throws Exception {
        onlineUser();
        ChangePassWordActivity change = start(ChangePassWordActivity.class);
        changePassword(change, "wrong12", "newpass1");
        waitForAlert(R.string.error_old_password);
        changePassword(change, PASSWORD, "newpass1");
        waitForAlert(R.string.success_change_password);
        assertEquals(0, call(h -> YHCloudServiceClient.loginWithEmailAndPassword(EMAIL, "newpass1", h)).getInt("code"));
    }

    @Test
    public void feedbackRefusesEmptyCommentAndSendsOne() throws Exception {
        onlineUser();
        FeedbackActivity feedback = start(FeedbackActivity.class);
        // Confirming with the comment field still empty must be refused before anything is sent.
        feedback.findViewById(R.id.setting_confirm).performClick();
        waitForAlert(R.string.act_feedback_txt_cannot_null);
        ((EditText) feedback.findViewById(R.id.feedback_edit_text)).setText("Nice scale");
        feedback.findViewById(R.id.setting_confirm).performClick();
        waitForAlert(R.string.success_send_comment);
        // The service holds exactly one comment, so the refused empty attempt sent nothing.
        assertEquals(Arrays.asList("Nice scale"), cloud.comments());
    }

    @Test
    public void logoutInSettingsRemovesTokenAndOpensLogin() throws Exception {
        onlineUser();
        MainSlidingActivity main = startMain();
        main.findViewById(R.id.layout_leftmenu_setting).performClick();
        // Runs the pending main-thread work so that the settings view, with its logout button,
        // exists before the click.
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.logout_button).performClick();
        clickAlertButton(AlertDialog.BUTTON_POSITIVE);
        waitForStart(LoginActivity.class);
        assertFalse(prefs().contains(EMAIL));
        assertFalse(prefs().contains("key_current_user_email"));
        // The default is true, so this passes only if key_is_login is stored as false; the
        // contains checks above need both keys removed.
        assertFalse(prefs().getBoolean("key_is_login", true));
    }

    @Test
    public void badTokenLogsOutToLogin() throws Exception {
        saveLoggedInUser(EMAIL, "Anna", 0, "1990-05-01", 165, 60); // a token the service never gave
        start(MainSlidingActivity.class);
        // The login screen receives the email of the logged-out user as an extra.
        assertEquals(EMAIL, waitForStart(LoginActivity.class).getStringExtra("email"));
        waitForAlert(R.string.invalid_token);
        assertFalse(prefs().contains(EMAIL));
        assertFalse(prefs().getBoolean("key_is_login", true));
    }

    @Test
    public void mainScreenSyncsRecordsBothWays() throws Exception {
        User user = onlineUser();
        String token = prefs().getString(EMAIL, null);
        // lastSyncTime is a JSON object that maps each email to a sync time in milliseconds.
        long lastSync = DateUtils.getDateFromString("2024-01-01 00:00:00", YHConstants.DATE_TIME_FORMAT_STRING).getTime();
        prefs().edit().putString("lastSyncTime", new JSONObject().put(EMAIL, lastSync).toString()).commit();
        ArrayList<HashMap<String, Object>> onService = new ArrayList<>();
        // One service record falls before the last sync and one after it; the local record added
        // below is newer than both and not yet synced.
        onService.add(record(user, "2023-12-31 08:00:00", 61.5f).recordToHashMap()); // before the last sync
        onService.add(record(user, "2024-01-02 08:00:00", 60.5f).recordToHashMap());
        call(h -> YHCloudServiceClient.setScaleRecords(token, onService, h));
        addRecord(user, "2024-01-03 08:00:00", 60f, 30f, 50f, 35f, 2.5f);

        start(MainSlidingActivity.class);
        DatabaseOperator db = new DatabaseOperator(app);
        // Syncing is done once the user has no unsynced local record left.
        waitFor(() -> db.getUnsyncedRecordOfUser(user.getId()) == null);
        ArrayList<Record> local = db.getRecordsOfUser(user.getId());
        // The result is two local records: the local one plus the 60.5 record from after the last
        // sync; the 61.5 record before it is not downloaded.
        assertEquals(2, local.size());
        // The order of the local records is not fixed, so the 60.5 record may be at either
        // position.
        assertTrue(local.get(0).getWeight() == 60.5f || local.get(1).getWeight() == 60.5f);
        // The service ends with three records: the two sent above, then the uploaded local one,
        // which is checked at index 2.
        assertEquals(3, cloud.records(EMAIL).size());
        assertEquals("2024-01-03 08:00:00", cloud.records(EMAIL).get(2).getString("time"));
        assertTrue(new JSONObject(prefs().getString("lastSyncTime", null)).getLong(EMAIL) > lastSync);
    }

    @Test
    public void weighingSendsRecordAndGoalWeightDialogSendsGoal() throws Exception {
        User user = onlineUser();
        ScaleStandIn scale = new ScaleStandIn();
        startMain();
        // The sync time after the first sync is kept, so the wait below can tell when a later sync
        // has happened.
        String synced = prefs().getString("lastSyncTime", null);
        scale.advertise();
        ShadowLooper.idleMainLooper();
        scale.send(1, 2, 70f, 0);
        scale.send(1, 4, 70f, 500);
        ShadowLooper.idleMainLooper();
        // Anna's goal weight is 0 (see onlineUser), and the latest alert after the weighing is
        // used as the goal-weight dialog.
        AlertDialog goal = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) goal.findViewById(R.id.edit_text)).setText("68");
        goal.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> Float.parseFloat(cloud.info(EMAIL, "goalWeight")) == 68f
                && !synced.equals(prefs().getString("lastSyncTime", null)));
        // The service holds weights times ten, so 70 kg is stored as 700, matching the 72.5 to 725
        // case in RulesTest.
        assertEquals(700, cloud.records(EMAIL).get(0).getInt("weight"));
        DatabaseOperator db = new DatabaseOperator(app);
        assertNull(db.getUnsyncedRecordOfUser(user.getId()));

        // the next main screen sends no unsynced record
        String resynced = prefs().getString("lastSyncTime", null);
        // Starting the main screen again runs a new sync, which must not send the weighing a
        // second time, so the service still holds one record.
        start(MainSlidingActivity.class);
        waitFor(() -> !resynced.equals(prefs().getString("lastSyncTime", null)) && db.getUnsyncedRecordOfUser(user.getId()) == null);
        assertEquals(1, cloud.records(EMAIL).size());
    }

    @Test
    public void healthAnalysisPageAsksForItsTestUser() throws Exception {
        onlineUser();
        MainSlidingActivity main = startMain();
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.slidingmenu_content, HealthAnalysisFragment.newInstance(main.menu)).commit();
        ShadowLooper.idleMainLooper();
        assertEquals("hello:", ((TextView) main.findViewById(R.id.show)).getText().toString());

        main.findViewById(R.id.adduser).performClick();
        waitFor(() -> !ShadowLog.getLogsForTag("BaseFragment").isEmpty());
        assertEquals(1, new DatabaseOperator(app).getUsers().size());

        cloud.stop();
        main.findViewById(R.id.adduser).performClick();
        waitForAlert(R.string.act_log_txt_net_error);

        serviceAnswering(200, "{\"rep\":{\"code\":0,\"data\":{\"name\":\"Tess\",\"gender\":1,"
                + "\"birthday\":\"1985-03-02\",\"height\":172.5,\"goalWeight\":70}}}");
        main.findViewById(R.id.adduser).performClick();
        waitFor(() -> new DatabaseOperator(app).getUserByEmail("tester@mail.example") != null);
        User tester = new DatabaseOperator(app).getUserByEmail("tester@mail.example");
        assertEquals("1985-03-02", DateUtils.getStringFromDate(tester.getBirthday(), "yyyy-MM-dd"));
    }

    @Test
    public void avatarIsUploadedByEditorAndDownloadedByMainScreen() throws Exception {
        onlineUser();
        // Clicking the avatar on the main screen opens the profile editor; clicking it there
        // starts the image picker whose result is delivered below.
        startMain().findViewById(R.id.round_avatar).performClick();
        UserEditActivity edit = (UserEditActivity) followNextActivity();
        edit.findViewById(R.id.round_avatar).performClick();
        Uri picked = Uri.parse("content://media/external/images/media/1");
        // The picked content URI is given a three-byte stream, which becomes the avatar that is
        // uploaded.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[] {1, 2, 3}));
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        ((EditText) edit.findViewById(R.id.user_info_name)).setText("Anna M");
        edit.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> cloud.avatar(EMAIL) != null && "Anna M".equals(cloud.info(EMAIL, "name")));

        // as on another phone: no avatar file and no sync yet
        File avatar = new File(UserEditActivity.ALBUM_PATH, EMAIL + ".jpg");
        // The local avatar file, named after the email, must hold exactly the bytes that the
        // service received.
        assertArrayEquals(Files.readAllBytes(avatar.toPath()), cloud.avatar(EMAIL));
        // Deleting the file and the sync time makes the next main screen act like a fresh phone,
        // which must download the avatar again.
        assertTrue(avatar.delete());
        prefs().edit().remove("lastSyncTime").commit();
        startMain();
        waitFor(() -> avatar.length() > 0);
    }

    @Test
    public void appVersionIsTheServiceVersion() throws Exception {
        // getAppVersion takes only a handler, so a method reference fits Request directly.
        assertEquals("2.1", call(YHCloudServiceClient::getAppVersion).getJSONObject("data").getString("version"));
    }

    /**
     * One client request, given the handler it must answer to; this lets call wrap any
     * YHCloudServiceClient method.
     */
    private interface Request {
        void send(JsonHttpResponseHandler handler) throws Exception;
    }

    /**
     * Sends a request through the app's client and returns the service's "rep".
     */
    private JSONObject call(Request request) throws Exception {
        // A one-element array, because the anonymous handler can only capture effectively final
        // locals but still needs to hand back the answer.
        JSONObject[] answer = new JSONObject[1];
        request.send(new JsonHttpResponseHandler() {
            // Only the JSONObject success callback is overridden, so an error or a non-object
            // answer leaves answer[0] null and the wait never succeeds.
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                answer[0] = response;
            }
        });
        waitFor(() -> answer[0] != null);
        // getJSONObject throws a JSONException if the answer has no "rep" object.
        return answer[0].getJSONObject("rep");
    }

    /**
     * Registers the account through the app's client and logs it in; returns the token.
     */
    private String register(String email, String password) throws Exception {
        // The answer to the register request is not checked; the token is read from rep.data.token
        // of the login that follows it.
        call(h -> YHCloudServiceClient.registerWithEmailAndPassword(email, password, h));
        return call(h -> YHCloudServiceClient.loginWithEmailAndPassword(email, password, h)).getJSONObject("data").getString("token");
    }

    private void setInfo(String token, String name) throws Exception {
        HashMap<String, Object> info = new HashMap<>();
        info.put(YHConstants.kName, name);
        info.put(YHConstants.kGender, 0);
        info.put(YHConstants.kBirthday, "1990-05-01");
        info.put(YHConstants.kHeight, 165f);
        info.put(YHConstants.kGoalWeight, 60f);
        // Fixed profile values go with the given name, and the service must accept them with code
        // 0.
        assertEquals(0, call(h -> YHCloudServiceClient.setUserInfo(token, info, h)).getInt("code"));
    }

    /**
     * The logged-in user Anna (goal weight 0), with a token that the service knows.
     */
    private User onlineUser() throws Exception {
        User user = saveLoggedInUser(EMAIL, "Anna", 0, "1990-05-01", 165, 0);
        // The token is stored under the email, the same key that a login through the screen uses,
        // so the screens treat Anna as logged in.
        prefs().edit().putString(EMAIL, register(EMAIL, PASSWORD)).commit();
        return user;
    }

    /**
     * Starts the main screen and waits until its first record sync is done.
     */
    private MainSlidingActivity startMain() {
        MainSlidingActivity main = start(MainSlidingActivity.class);
        // The default "" avoids a null before the first sync, which counts as done once the stored
        // JSON mentions the email.
        waitFor(() -> prefs().getString("lastSyncTime", "").contains(EMAIL));
        return main;
    }

    private Intent waitForStart(Class<? extends Activity> screen) {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Taking the started intent off the queue means the next waitForStart waits for a newer
        // start.
        Intent intent = nextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void waitForAlert(int message) {
        String text = app.getString(message);
        // String.valueOf turns a null message into "null", so a dialog without a message fails the
        // match instead of throwing.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && text.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    private void logIn(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.login(null);
    }

    /**
     * Opens the register screen from the login screen with the email and fills in the password.
     */
    private RegisterActivity openRegister(String email) throws Exception {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.username)).setText(email);
        login.register(null);
        RegisterActivity register = (RegisterActivity) followNextActivity();
        ((EditText) register.findViewById(R.id.password)).setText(PASSWORD);
        ((EditText) register.findViewById(R.id.password_again)).setText(PASSWORD);
        return register;
    }

    private void askNewPassword(LoginActivity login, String email) {
        login.findViewById(R.id.forget_password).performClick();
        // The forgotten-password dialog is taken to be the latest alert right after the click.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(email);
        dialog.findViewById(R.id.btn_confirm).performClick();
    }

    private void changePassword(ChangePassWordActivity change, String oldPassword, String newPassword) {
        ((EditText) change.findViewById(R.id.setting_old_password)).setText(oldPassword);
        ((EditText) change.findViewById(R.id.setting_new_password)).setText(newPassword);
        ((EditText) change.findViewById(R.id.setting_check_new_password)).setText(newPassword);
        change.findViewById(R.id.setting_confirm).performClick();
    }

    private Record record(User user, String time, float weight) {
        // Only the user, time and weight vary; id 0 and the remaining values are fixed for every
        // record built here.
        return new Record(0, user.getId(), DateUtils.getDateFromString(time, YHConstants.DATE_TIME_FORMAT_STRING),
                weight, 30f, 50f, 35f, 2.5f, 0, 0, 0, 0, "", 0, 0);
    }
}
