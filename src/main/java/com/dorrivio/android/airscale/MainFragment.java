/*
 * Shows the latest body-scale reading for the current user and turns live scale frames into stored
 * records. Each onResume reads the weight unit, binds the user-change listener, rebuilds the
 * screen (guest check, view lookup, token check, cloud sync, last record, circle animation) and
 * registers two broadcast receivers, which onPause unregisters. Scale frames arrive through
 * btDataReceiver and are parsed into ScaleData, whose state sets the prompt, the live weight and,
 * once a reading completes, a Record built by setWeighComplete that is saved locally and pushed to
 * the cloud. Shared state is isLogin, currentUser, token, weightFloat (the last displayed weight
 * in kg, reused to build records) and resistance. Syncing downloads records newer than a per-email
 * time kept as a JSON map under "lastSyncTime" in the "shared_data" preferences, then uploads the
 * rows still marked unsynced.
 */
package com.dorrivio.android.airscale;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bean.Record;
import bean.ScaleData;
import bean.User;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.dorrivio.android.airscale.bluetooth.BtDataReceiver;

import data.DatabaseOperator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ActivityUtils;
import utils.AirscaleApplication;
import utils.DateUtils;
import utils.FormulaConverter;
import utils.Tools;
import utils.UserUtils;
import utils.WarnUtils;
import utils.YHCloudServiceClient;
import utils.YHConstants;

/**
 * The fragment is itself the click listener for the two navigation buttons while logged in, and it
 * overrides onClick to open the sliding menus.
 */
public class MainFragment extends BaseFragment {

    private static final String TAG = MainFragment.class.getSimpleName();
    /**
     * Log tag used only by dumpIntent.
     */
    private static final String LOG_TAG = "Dump Intent";
    private TextView mBottomPromptTextView;
    private TextView textViewLastWeightRecord, textViewLastFatRecord,
            textViewLastWaterRecord, textViewLastMuscleRecord,
            textViewLastBoneRecord, textViewLastMainGoalWeight;
    private TextView textViewLastWeightUnit, textViewLastMainGoalUnit;
    private LinearLayout mFatView, mWaterView, mMuscleView, mBoneView;
    private Record lastRecord;
    /**
     * Set by showError and cleared when the scale reports a new weighing.
     */
    private boolean error = false;
    private ImageView imageViewFatArrow, imageViewWaterArrow,
            imageViewMuscleArrow, imageViewBoneArrow,
            imageViewLeftMenu, imageViewSelectUser;

    private SlidingMenu slidingMenu;
    /**
     * Read in onResume before any weight is drawn, so each setter converts from kg to lbs only
     * when this equals the lb constant.
     */
    private int mCurrentUnit;
    private User currentUser;
    /**
     * Comes from the "key_is_login" preference, and shouldSwitchToGuestMode forces it to false; it
     * decides which listeners and icons initUI installs and whether records are compared, synced
     * and pushed.
     */
    private boolean isLogin;
    /**
     * Session token, stored in preferences under the user's email as key.
     */
    private String token;
    /**
     * Keeps checkGoalWeight from stacking a second goal dialog while one is open; the confirm and
     * cancel paths reset it.
     */
    private boolean isInputGoalWeightShow = false;
    private RelativeLayout animViewContainer;
    /**
     * The circle currently in the animation container, tagged "animationView" so
     * resetAnimationForScaleCircle can find and remove it.
     */
    private WeighingAnimView weighingAnimView;
    private WeighingAnimView mTasksView;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Static, so it is shared by every instance; it ensures a reading is completed only once, even
     * if the scale repeats its lock or measure frame, and a new weighing frame clears it.
     */
    private static boolean isWeightLocked = false;
    private AirscaleApplication app;

    /**
     * Always holds the value in kg, whatever unit is displayed, because setRealWeight stores its
     * argument before converting for display; createRecord and the overload check read it.
     */
    private float weightFloat = 0;
    private int REQUEST_ENABLE_BT = 1;
    public static int kRequestCodeUserInfo = 100;
    /**
     * In guest mode this holds the last completed reading, so the ingredient views can show it
     * without a database lookup.
     */
    private Record guestRecord = null;
    /**
     * A single toast is reused so repeated confirm presses replace the message instead of queueing
     * new toasts.
     */
    private Toast mToast;

    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private Timer timer;
    private TimerTask task;

    /**
     * Sixty seconds expressed in milliseconds.
     */
    public static final int STOP_BLUETOOTH_AFTER_DELAY = 60 * 1000;
    /**
     * Counts blink ticks in startWeighLocked; the timer stops when it reaches 4.
     */
    private int change = 0;
    /**
     * The bioelectrical resistance from the completing frame; the fat and water formulas in
     * createRecord need it.
     */
    private int resistance;
    private int currTxtPromptRes;
    /**
     * Same view as textViewLastWeightRecord, kept under this name for the blink task.
     */
    private TextView weightTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before any view is built, because initUI and restoreLastRecord read isLogin,
        // currentUser and token from here.
        initCurrentUser();

        // check the version
        if (!isLatestVersion()) {
        }
        // Inflated without a parent, so the container's layout parameters are not applied to the
        // root; the views are looked up later in initUI through getView().
        View view = inflater.inflate(R.layout.my_main, null);


        return view;
    }

    /**
     * onClick calls slidingMenu, which is set only here and not kept in the arguments bundle, so
     * instances should be made through this factory.
     */
    public static MainFragment newInstance(SlidingMenu slidingMenu) {
        MainFragment mainFragment = new MainFragment();
        mainFragment.slidingMenu = slidingMenu;
        return mainFragment;
    }

    /**
     * Downloads the user's records changed since the last sync, stores each locally as already
     * synced, then stamps a new sync time and uploads any local rows still unsynced.
     */
    private void getScaleRecordsFromServer(String token) throws JSONException {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("shared_data", Context.MODE_PRIVATE);
        String lastSyncTimeDisplay = sharedPreferences.getString("lastSyncTime", null);

        Date lastSyncTime;
        // The raw string is checked for the email before parsing, so a user without an entry falls
        // back to the epoch instead of getLong throwing on a missing key.
        if (lastSyncTimeDisplay != null && lastSyncTimeDisplay.contains(currentUser.getEmail())) {
            JSONObject lastSyncTimeMap = new JSONObject(lastSyncTimeDisplay);
            lastSyncTime = new Date(lastSyncTimeMap.getLong(currentUser.getEmail()));
        } else {
            // The epoch as the start time asks the server for the user's full history.
            lastSyncTime = new Date(0);
        }

        YHCloudServiceClient.getScaleRecords(token, lastSyncTime, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    JSONObject rep = response.getJSONObject("rep");
                    int code = rep.getInt("code");

                    // A "rep.code" of 0 means success; other codes leave the local database
                    // untouched.
                    if (code == 0) {
                        Log.i("DEBUG_INFO", "get scale records success from server.");
                        JSONObject jsonObject = rep.getJSONObject("data");
                        JSONArray jsonArray = jsonObject.getJSONArray("records");
                        JSONObject record;
                        DatabaseOperator databaseOperator = new DatabaseOperator(getActivity());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            record = (JSONObject) jsonArray.get(i);
                            Log.i("DEBUG_INFO", record.toString());
                            // The server sends integers in tenths, so a weight of 653 becomes 65.3
                            // and a fat of 182 becomes 18.2.
                            float weight = (float) (record.getInt("weight") * 0.1);
                            float fat = (float) (record.getInt("fat") * 0.1);
                            float water = (float) (record.getInt("water") * 0.1);
                            float muscle = (float) (record.getInt("muscle") * 0.1);
                            float bone = (float) (record.getInt("bone") * 0.1);
                            Date time = DateUtils.getDateFromString(record.getString("time"), "yyyy-MM-dd HH:mm:ss");
                            double longitude = record.getDouble("lng");
                            double latitude = record.getDouble("lat");
                            String ip = record.getString("ip");
                            int role = 0;
                            int isInput = 0;
                            int type = 0;
                            // isSync is 1 so downloaded rows are not uploaded again by
                            // sendUnSyncedRecordToServer.
                            int isSync = 1;
                            Record record1 = new Record(0, currentUser.getId(), time, weight, fat, water, muscle, bone,
                                    isSync, longitude, latitude, isInput, ip, type, role);
                            databaseOperator.addRecord(record1);
                        }
                        // The new sync time is stored before uploading, and the upload's success
                        // handler stamps it again.
                        updateLastSyncTimeForRecord();
                        sendUnSyncedRecordToServer();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // The error body can be null for network failures, so it is logged only when
                // present.
                if (errorResponse != null) {
                    Log.d("DEBUG_INFO", "net work error:" + errorResponse.toString());
                }
            }
        });
    }

    /**
     * Sets the current user's sync time to now inside a JSON map keyed by email, so each account
     * on the device keeps its own time.
     */
    private void updateLastSyncTimeForRecord() {
        // Network callbacks can arrive after the fragment has left its activity; without an
        // activity there are no preferences to write.
        if (getActivity() == null) {
            return;
        }
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("shared_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        String encode = sharedPreferences.getString("lastSyncTime", null);
        JSONObject lastSyncTimeMap;
        if (encode != null) {
            try {
                lastSyncTimeMap = new JSONObject(encode);
            } catch (JSONException e) {
                e.printStackTrace();
                // An unparsable stored value is replaced by an empty map, which also drops the
                // times kept for other emails.
                lastSyncTimeMap = new JSONObject();
            }
        } else {
            lastSyncTimeMap = new JSONObject();
        }

        try {
            lastSyncTimeMap.put(currentUser.getEmail(), System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        editor.putString("lastSyncTime", lastSyncTimeMap.toString());
        // commit writes synchronously, so the next read sees the new time.
        editor.commit();
    }

    /**
     * Looks up the two sliding-menu fragments by container id, so the host activity must have
     * added them first; a user picked in the right menu refreshes both this fragment and the left
     * menu.
     */
    private void bindListener() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        final MainLeftFragment leftFragment = (MainLeftFragment) fm.findFragmentById(R.id.slidingmenu_menu);
        final MainRightFragment rightFragment = (MainRightFragment) fm.findFragmentById(R.id.slidingmenu_menu_2);

        MainRightFragment.UserChangeListener userChangeListener = new MainRightFragment.UserChangeListener() {
            @Override
            public void onUserChangeTo(User newUser) {
                // Skips the refresh when the fragment is no longer attached, since refreshUI needs
                // the activity.
                if (getActivity() != null) {
                    refreshUI(newUser);
                    leftFragment.refreshUI(newUser);
                }
            }
        };
        rightFragment.setUserChangeListener(userChangeListener);
    }

    /**
     * Defaults to true when the launch intent has no "isLatestVersion" extra.
     */
    private boolean isLatestVersion() {
        Intent intent = getActivity().getIntent();
        Bundle bundle = intent.getExtras();
        boolean isLatestVersion = true;
        if (bundle != null && bundle.containsKey("isLatestVersion")) {
            isLatestVersion = bundle.getBoolean("isLatestVersion");
        }
        return isLatestVersion;
    }

    /**
     * Runs on every refresh: it looks the views up again from the fragment root and reinstalls all
     * listeners, so it needs onCreateView to have returned a view.
     */
    private void initUI() {
        View mainView = this.getView();

        imageViewLeftMenu = (ImageView) mainView.findViewById(R.id.btn_left_menu);
        imageViewSelectUser = (ImageView) mainView.findViewById(R.id.btn_select_user);

        textViewLastWeightRecord = (TextView) mainView.findViewById(R.id.main_weight);
        weightTextView = textViewLastWeightRecord;
        textViewLastWeightUnit = (TextView) mainView.findViewById(R.id.main_weight_unit);
        textViewLastFatRecord = (TextView) mainView.findViewById(R.id.main_data_fat);
        textViewLastWaterRecord = (TextView) mainView.findViewById(R.id.main_data_water);
        textViewLastMuscleRecord = (TextView) mainView.findViewById(R.id.main_data_muscle);
        textViewLastBoneRecord = (TextView) mainView.findViewById(R.id.main_data_bone);
        textViewLastMainGoalWeight = (TextView) mainView.findViewById(R.id.mail_goal_weight);
        textViewLastMainGoalUnit = (TextView) mainView.findViewById(R.id.mail_goal_weight_unit);
        mBottomPromptTextView = (TextView) mainView.findViewById(R.id.main_prompt);

        imageViewFatArrow = (ImageView) mainView.findViewById(R.id.main_data_fat_arrow);
        imageViewWaterArrow = (ImageView) mainView.findViewById(R.id.main_data_water_arrow);
        imageViewMuscleArrow = (ImageView) mainView.findViewById(R.id.main_data_muscle_arrow);
        imageViewBoneArrow = (ImageView) mainView.findViewById(R.id.main_data_bone_arrow);

        mFatView = (LinearLayout) mainView.findViewById(R.id.view_fat);
        mWaterView = (LinearLayout) mainView.findViewById(R.id.view_water);
        mMuscleView = (LinearLayout) mainView.findViewById(R.id.view_muscle);
        mBoneView = (LinearLayout) mainView.findViewById(R.id.view_bone);

        // Guest mode swaps the two navigation icons to match the guest click actions installed
        // below.
        if (!isLogin) {
            initUIAsGuest();
        }

        // Each of the four ingredient views works the same way: logged-in users get their newest
        // record from the database, guests get guestRecord, and the view then shows the range
        // message for that value and highlights its arrow; with no record the tap does nothing.
        mFatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float fat;
                if (isLogin) {
                    DatabaseOperator databaseOperator = new DatabaseOperator(getActivity());
                    Record record = databaseOperator.getLastRecord(currentUser.getId());
                    if (record != null) {
                        fat = record.getFat();
                        displayIngredient(R.id.view_fat, fat);
                        displayArrow(R.id.view_fat);
                    }
                } else {
                    if (guestRecord != null) {
                        fat = guestRecord.getFat();
                        displayIngredient(R.id.view_fat, fat);
                        displayArrow(R.id.view_fat);
                    }
                }
            }
        });

        // Same pattern as the fat view, using the water value.
        mWaterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float water;
                if (isLogin) {
                    DatabaseOperator databaseOperator = new DatabaseOperator(getActivity());
                    Record record = databaseOperator.getLastRecord(currentUser.getId());
                    if (record != null) {
                        water = record.getWater();
                        displayIngredient(R.id.view_water, water);
                        displayArrow(R.id.view_water);
                    }
                } else {
                    if (guestRecord != null) {
                        water = guestRecord.getWater();
                        displayIngredient(R.id.view_water, water);
                        displayArrow(R.id.view_water);
                    }
                }
            }
        });

        // Same pattern as the fat view, using the muscle value.
        mMuscleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float muscle;
                if (isLogin) {
                    DatabaseOperator databaseOperator = new DatabaseOperator(getActivity());
                    Record record = databaseOperator.getLastRecord(currentUser.getId());
                    if (record != null) {
                        muscle = record.getMuscle();
                        displayIngredient(R.id.view_muscle, muscle);
                        displayArrow(R.id.view_muscle);
                    }
                } else {
                    if (guestRecord != null) {
                        muscle = guestRecord.getMuscle();
                        displayIngredient(R.id.view_muscle, muscle);
                        displayArrow(R.id.view_muscle);
                    }
                }
            }
        });

        // Same pattern as the fat view, using the bone value in kg.
        mBoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float bone;
                if (isLogin) {
                    DatabaseOperator databaseOperator = new DatabaseOperator(getActivity());
                    Record record = databaseOperator.getLastRecord(currentUser.getId());
                    if (record != null) {
                        bone = record.getBone();
                        displayIngredient(R.id.view_bone, bone);
                        displayArrow(R.id.view_bone);
                    }
                } else {
                    if (guestRecord != null) {
                        bone = guestRecord.getBone();
                        displayIngredient(R.id.view_bone, bone);
                        displayArrow(R.id.view_bone);
                    }
                }
            }
        });

        // Logged in, both buttons reach this fragment's onClick to open a menu; as guest, the left
        // button closes the activity and the right one opens the login screen.
        if (isLogin) {
            imageViewLeftMenu.setOnClickListener(this);
            imageViewSelectUser.setOnClickListener(this);
        } else {
            imageViewLeftMenu.setOnClickListener(returnOnClickListener);
            imageViewSelectUser.setOnClickListener(closeOnClickListener);
        }
    }

    /**
     * Guest "back" action: closes the host activity.
     */
    private View.OnClickListener returnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().finish();
        }
    };

    /**
     * Guest "close" action: opens the login screen and finishes the current activity so back does
     * not return to guest mode.
     */
    private View.OnClickListener closeOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), LoginActivity.class);
            startActivity(intent);
            getActivity().finish();
        }
    };

    /**
     * Asks the server whether the stored token is still valid; any non-zero code logs the user out
     * and opens the login screen with the email filled in.
     */
    private void checkToken() {
        YHCloudServiceClient.checkToken(token, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    JSONObject rep = response.getJSONObject("rep");
                    int code = rep.getInt("code");
                    if (code == 0) {
                        Log.i("DEBUG_INFO", "check token success, your token is valid");
                    } else {
                        WarnUtils.AlertDialog(getActivity(), getString(R.string.invalid_token), false, null);
                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("shared_data", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // The token is kept under the email as key, so removing that key discards
                        // the token itself.
                        String email = sharedPreferences.getString("key_current_user_email", "");
                        editor.remove(email);
                        editor.remove("key_current_user_email");
                        editor.putBoolean("key_is_login", false);
                        editor.commit();
                        // Clear the current user from singleton.
                        UserUtils.getInstance().setUser(null);
                        UserUtils.getInstance().setEmail(null);
                        UserUtils.getInstance().setToken(null);

                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        intent.putExtra("email", email);
                        startActivity(intent);
                        getActivity().finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                System.out.println(R.string.act_log_txt_net_error);
            }
        });
    }

    /**
     * Wraps the download so that a malformed stored sync map is only printed and does not abort
     * refreshUI.
     */
    private void syncRecordWithServer() {
        try {
            getScaleRecordsFromServer(token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * get the user's last record directly
     */
    private void restoreLastRecord() {
        // Reloads the user from the database by email to pick up the stored id and goal weight,
        // keeping the current object when no row matches.
        DatabaseOperator databaseOperator = new DatabaseOperator(getActivity());

        User tmpUserFromDb = databaseOperator.getUserByEmail(currentUser.getEmail());
        if (tmpUserFromDb != null) {
            currentUser = tmpUserFromDb;
        }
        Record lastRecord = null;

        // a user without an id has no stored records yet.
        if (currentUser.getId() != 0) {
            lastRecord = databaseOperator.getLastRecord(currentUser.getId());
        }

        float weight, fat, water, muscle, bone, goalWeight;

        if (lastRecord != null) {
            weight = lastRecord.getWeight();
            fat = lastRecord.getFat();
            water = lastRecord.getWater();
            muscle = lastRecord.getMuscle();
            bone = lastRecord.getBone();
        } else {
            weight = 0;
            fat = 0;
            water = 0;
            muscle = 0;
            bone = 0;
        }

        // Guests get a goal of 0 on screen, whatever the user object holds.
        goalWeight = 0;
        if (isLogin) {
            goalWeight = currentUser.getGoalWeight();
        }

        // Besides drawing the weight, this also stores it in weightFloat.
        setRealWeight(weight);
        textViewLastFatRecord.setText(fat + "%");
        textViewLastWaterRecord.setText(water + "%");
        textViewLastMuscleRecord.setText(muscle + "%");
        setBoneWeight(bone);
        setGoalWeight(goalWeight);
    }

    /**
     * Adds a fresh 275 dp square WeighingAnimView to the circle container; refreshUI and the
     * goal-weight path call resetAnimationForScaleCircle first so only one circle stays.
     */
    private void setupAnimationForScaleCircle() {
        animViewContainer = (RelativeLayout) getActivity().findViewById(R.id.circle_animation_container);
        weighingAnimView = new WeighingAnimView(getActivity(), null);
        weighingAnimView.setTag("animationView");
        // dip2px converts the same dp size for width and height into pixels for this screen's
        // density.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ActivityUtils.dip2px(getActivity(), 275f), ActivityUtils.dip2px(getActivity(), 275f));
        weighingAnimView.setLayoutParams(layoutParams);
        animViewContainer.addView(weighingAnimView);
        animViewContainer.invalidate();
    }

    /**
     * Removes every child tagged "animationView" from the circle container and clears
     * weighingAnimView.
     */
    private void resetAnimationForScaleCircle() {
        animViewContainer = (RelativeLayout) getActivity().findViewById(R.id.circle_animation_container);
        int animViewIndex = 0;
        while (animViewIndex < animViewContainer.getChildCount()) {
            View childView = animViewContainer.getChildAt(animViewIndex);
            // Compares by reference against the literal set in setupAnimationForScaleCircle;
            // identical string literals are the same interned object in Java.
            if (childView.getTag() == "animationView") {
                weighingAnimView = (WeighingAnimView) childView;
                animViewContainer.removeView(weighingAnimView);
                animViewContainer.invalidate();
                weighingAnimView = null;
            } else {
                // After a removal the next view has moved to this index.
                animViewIndex++;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two navigation buttons are routed here, and only when logged in.
        switch (v.getId()) {
            case R.id.btn_select_user:
                slidingMenu.showSecondaryMenu();
                break;
            case R.id.btn_left_menu:
                slidingMenu.showMenu();
                break;
        }
    }

    // ---------------------------------------------
    // Following is the utility methods for this module.
    // ---------------------------------------------

    /*
     * This method can find the records which are need to synchronize to server and send it.
     */
    private void sendUnSyncedRecordToServer() {
        // Collects the user's rows still marked unsynced and sends them in one batch.
        DatabaseOperator databaseOperator = new DatabaseOperator(getActivity());
        ArrayList<Record> records = databaseOperator.getUnsyncedRecordOfUser(currentUser.getId());
        pushScaleRecordsToCloud(records);
    }

    /**
     * Pushes a single fresh record; on code 0 it marks the row synced in the database, while any
     * other code or a failure leaves it unsynced for the next batch upload.
     */
    private void pushScaleRecordToCloud(final Record record) {
        // The record is sent as a map built by Record.recordToHashMap.
        HashMap<String, Object> hmRecord = record.recordToHashMap();
        YHCloudServiceClient.setScaleRecord(UserUtils.getInstance().getToken(), hmRecord,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            JSONObject rep = response.getJSONObject("rep");
                            int code = rep.getInt("code");
                            if (code == 0) {
                                record.setIsSync(1);
                                DatabaseOperator databaseOperator = new DatabaseOperator(getActivity());
                                databaseOperator.updateRecord(record);
                                updateLastSyncTimeForRecord();
                            } else if (code == 1) {
                                Log.i("DEBUG_INFO", "invalid token for push scale record to server.");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Log.d("DEBUG_INFO", "Failed to push scale record to the cloud");
                    }
                });
    }

    private void pushScaleRecordsToCloud(final ArrayList<Record> records) {
        // A null or empty list sends no request.
        if (records == null || records.isEmpty()) {
            return;
        }
        ArrayList<HashMap<String, Object>> recordsMap = new ArrayList<>();

        for (Record item : records) {
            HashMap<String, Object> onceRecordMap = item.recordToHashMap();
            recordsMap.add(onceRecordMap);
        }

        YHCloudServiceClient.setScaleRecords(UserUtils.getInstance().getToken(), recordsMap,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        Log.i("DEBUG_INFO", "send scale records successfully");
                        try {
                            JSONObject rep = response.getJSONObject("rep");
                            int code = rep.getInt("code");
                            if (code == 0) {
                                DatabaseOperator databaseOperator = new DatabaseOperator(getActivity());
                                // Every record in the batch is marked synced in memory first, then
                                // all are written back in one database call.
                                for (Record item : records) {
                                    item.setIsSync(1);
                                }
                                databaseOperator.updateRecords(records);
                                updateLastSyncTimeForRecord();
                            } else if (code == 1) {
                                Log.i("DEBUG_INFO", "invalid token for push scale records to server.");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // On failure nothing is changed, so the same rows are sent again on the
                        // next refresh.
                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        Log.i("DEBUG_INFO", "failed to send records to server.");
                    }
                });
    }

    /**
     * Fills isLogin, currentUser and token from preferences and the UserUtils singleton; it needs
     * an attached activity.
     */
    private void initCurrentUser() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("shared_data", Context.MODE_PRIVATE);
        isLogin = sharedPreferences.getBoolean("key_is_login", false);

        // db check
        final Context context = getActivity();
        BugUtil.checkUser(context);

        // The user comes from the singleton, not from the preferences read above.
        currentUser = UserUtils.getInstance().getUser();

        if (isLogin) {
            // The token is stored under the user's email as key, with an empty string when no
            // token is stored.
            token = sharedPreferences.getString(currentUser.getEmail(), "");
        }
    }

    /**
     * Builds a record for the current weighing from weightFloat and resistance plus the user's
     * height, gender and age.
     */
    private Record createRecord() {
        float height = currentUser.getHeight();
        int gender = currentUser.getGender();
        Date now = new java.util.Date();
        Date birth = currentUser.getBirthday();
        // The time difference in ms is divided by 86,400,000 to get whole days and then by 365 to
        // get years; a birth 10,950 days ago gives 10,950 / 365 = 30, and 30 % 365 stays 30.
        int age = (int) ((now.getTime() - birth.getTime()) / (1000 * 60 * 60 * 24) / 365 % 365);
        // Only fat uses resistance directly; water is derived from fat and resistance, while
        // muscle and bone use weight, height, age and gender alone.
        float fat = FormulaConverter.getFat(weightFloat, height, age, resistance, gender);
        float water = FormulaConverter.getWater(fat, resistance, gender);
        float muscle = FormulaConverter.getMuscle(weightFloat, height, age, gender);
        float bone = FormulaConverter.getBone(weightFloat, height, age, gender);
        // isSync 0 makes the row eligible for the next batch upload; longitude, latitude and ip
        // are left at 0, 0.0 and empty.
        Record record = new Record(0, currentUser.getId(), now, weightFloat, fat, water, muscle, bone, 0, 0.0, 0.0, 0,
                "", 0, 0);
        return record;
    }

    private void saveScaleRecordToLocalDatabase(Record record) {
        DatabaseOperator databaseOperator = new DatabaseOperator(getActivity());
        databaseOperator.addRecord(record);
    }

    // ---------------------------------------------
    // Method for lifecycle
    // ---------------------------------------------
    @Override
    public void onPause() {
        // Pairs with the registration in onResume so the receivers are only active while the
        // fragment is resumed.
        Log.d(TAG, "onPause method called.");
        super.onPause();
        unregisterBluetoothReceiver();
    }

    @Override
    public void onResume() {
        // The unit is read before refreshUI so every value drawn there uses it, and the receivers
        // are registered last so frames only arrive once the views are found.
        super.onResume();
        SharedPreferencesHelper.getInstance();
        mCurrentUnit = SharedPreferencesHelper.getCurrentUnit(getActivity());
        bindListener();
        refreshUI();
        registerBluetoothReceiver();
    }

    /**
     * Rebuilds the screen state; in logged-in mode it also validates the token, starts a sync
     * unless the network is disabled, shows the last stored record and redraws the circle.
     */
    private void refreshUI() {
        // Runs before initUI because it may set isLogin to false, which decides the icons and
        // listeners initUI installs.
        shouldSwitchToGuestMode();
        initUI();

        if (isLogin) {
            if (!YHConstants.networkDisabled) {
                checkToken();
                syncRecordWithServer();
            }
            // The network calls above are asynchronous, so this shows what is stored now;
            // downloaded rows appear on a later refresh or tap.
            restoreLastRecord();
            resetAnimationForScaleCircle();
            setupAnimationForScaleCircle();
        }
    }

    /**
     * Entry point for the user-change listener: swaps the user object, then runs the full refresh.
     */
    public void refreshUI(User currentUser) {
        this.currentUser = currentUser;
        refreshUI();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Stop Bluetooth Service onDestroy().");
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BT) {
            boolean isEnabling = mBluetoothAdapter.enable();
            if (!isEnabling || mBluetoothAdapter.getState() != BluetoothAdapter.STATE_TURNING_ON) {
            }
        }
    }

    // ---------------------------------------------
    // Register and unregister all the co-related event.
    // ---------------------------------------------

    private void registerBluetoothReceiver() {
        // Both receivers are fields created with the fragment, so they exist before the first
        // onResume.
        getActivity().registerReceiver(btDataReceiver, new IntentFilter("bluetoothble_receiver"));
        getActivity().registerReceiver(finishReceiver, new IntentFilter("finish_WeightActivity"));
    }

    private void unregisterBluetoothReceiver() {
        getActivity().unregisterReceiver(btDataReceiver);
        getActivity().unregisterReceiver(finishReceiver);
    }

    /**
     * Handles each scale broadcast: it logs the optional connection-state extra, then parses the
     * byte buffer into ScaleData and acts on its state code.
     */
    private BtDataReceiver btDataReceiver = new BtDataReceiver() {
        @Override
        public void doAffterReceive(Intent intent) {
            if (null == intent) {
                Log.d(TAG, "Intent is null, exception will be raise.");
            }
            // -1 is the default used when the extra is absent, which skips the state log.
            int stateNum = intent.getIntExtra("bt_connect_state", -1);
            if (stateNum != -1) {
                switch (stateNum) {
                    case 0:
                        Log.d(TAG, "Waiting for connection");
                        break;
                    case 1:
                        Log.d(TAG, "Bluetooth connected.");
                        break;
                    case 2:
                        Log.d(TAG, "Fail to connect Bluetooth.");
                        break;
                    case 3:
                        Log.d(TAG, "Bluetooth device found.");
                        break;
                    default:
                        Log.d(TAG, "Scale status can not be parsed.");
                        break;
                }
            }
            // Frames that carry only a connection state stop here.
            byte[] buffer = intent.getByteArrayExtra("bt_buffer_recved");
            if (buffer == null || buffer.length == 0) {
                return;
            }
            ScaleData scaleData = Tools.buffer2ScaleData(buffer);
            // A buffer that does not parse into ScaleData is ignored.
            if (scaleData != null) {
                switch (scaleData.getState()) {
                    // Connecting clears the previous reading from the screen, but only in
                    // logged-in mode.
                    case 1: // connecting
                        Log.d(TAG, "Bluetooth state connecting");
                        setTxtPromptByRes(R.string.RootViewController_Connecting);
                        clearUI();
                        break;
                    case 2: // weighting
                        Log.d(TAG, "Bluetooth state weighting");
                        // A new weighing removes the circle, clears the lock so the coming reading
                        // is completed once, and shows the live weight.
                        resetAnimationForScaleCircle();
                        error = false;
                        isWeightLocked = false;
                        setRealWeight(scaleData.getWeight());
                        setTxtPromptByRes(R.string.RootViewController_Start_Scale);
                        Log.d(TAG, "State weighting.");
                        break;
                    case 3: // locked
                        Log.d(TAG, "Bluetooth state locked.");
                        // Type 0 is the plain scale: locking ends the reading, and
                        // setWeighComplete returns at once for that type, so the lock only blinks
                        // the weight; a fat scale instead keeps the user on it while it measures.
                        if (scaleData.getType() == 0) {
                            if (!isWeightLocked) {
                                setWeighComplete(scaleData);
                                isWeightLocked = true;
                                startWeighLocked();
                                Log.d(TAG, "Scale state locked.");
                            }
                        } else {
                            resetAnimationForScaleCircle();
                            setTxtPromptByRes(R.string.RootViewController_FatScale_weighing);
                            Log.d(TAG, "Measuring, please don't leave the scale.");
                        }
                        break;
                    case 4: // measuring
                        Log.d(TAG, "Bluetooth state measuring.");
                        // For a fat scale the measuring frame is the one that completes the
                        // reading, guarded by the same lock flag.
                        if (scaleData.getType() == 0) {
                            setTxtPromptByRes(R.string.RootViewController_Fat_Testing);
                            Log.d(TAG, "Checking fat.");
                        } else {
                            if (!isWeightLocked) {
                                setWeighComplete(scaleData);
                                isWeightLocked = true;
                            }
                        }
                        break;
                    case 5: // overload
                        Log.d(TAG, "Bluetooth state overload.");
                        // The overload message names the unit the user has selected.
                        if (mCurrentUnit == YHConstants.WeightUnit.WEIGHT_UNIT_KG) {
                            showError(R.string.RootViewController_Error_Over_Weight_kg);
                        } else {
                            showError(R.string.RootViewController_Error_Over_Weight_lb);
                        }
                        break;
                    case 6: // low power
                        Log.d(TAG, "Bluetooth state low power.");
                        showError(R.string.RootViewController_Error_Low_Power);
                        break;
                    case 7: // unstable
                        Log.d(TAG, "Bluetooth state unstable");
                        showError(R.string.RootViewController_Error_UnStable);
                        break;
                    // Power off returns the prompt to the waiting text and leaves the last values
                    // on screen.
                    case 8: // power off
                        Log.d(TAG, "Bluetooth state power off.");
                        setTxtPromptByRes(R.string.RootViewController_Wait_Connect);
                        break;
                    case 9: // change unit
                        Log.d(TAG, "Bluetooth state change unit");
                        break;
                    default:
                        setTxtPromptByRes(R.string.RootViewController_Wait_Connect);
                        Log.d(TAG, "Command can not be parsed.");
                        break;
                }

            }
        }
    };

    // ////////////////////////////////////////////////////////////////////////////////////////
    // ///////////////drawScaleData------------BlueTooth//////////////////////////
    // ////////////////////////////////////////////////////////////////////////////////////////

    private void clearUI() {
        // Guest mode keeps the previous values visible when a new connection starts.
        if (isLogin) {
            clearIngredientViews();
            clearDiffWeightView();
            resetAnimationForScaleCircle();
        }
    }

    private void clearDiffWeightView() {
        LinearLayout weightDiffView = (LinearLayout) getActivity().findViewById(R.id.weight_compare_view);
        weightDiffView.setVisibility(View.GONE);
    }

    /**
     * Resets the weight and the four ingredients to zero; setRealWeight also sets weightFloat to
     * 0.
     */
    private void clearIngredientViews() {
        setRealWeight(0);
        textViewLastFatRecord.setText("0.0%");
        textViewLastWaterRecord.setText("0.0%");
        textViewLastMuscleRecord.setText("0.0%");
        setBoneWeight(0);
    }

    /**
     * Validates a completed fat-scale reading, then builds, shows and stores a record; a rejected
     * reading only sets an error prompt and saves nothing.
     */
    private void setWeighComplete(ScaleData scaleData) {
        Log.d(TAG, "in function weight complete.");
        // type 0 is a plain body scale
        if (scaleData.getType() == 0) {
            Log.d(TAG, "in complete case Body Scale.");

            return;
        }
        // Resistance of 0 or below means the scale got no body measurement, so the hint prompt is
        // shown instead of a record.
        resistance = scaleData.getResistance();
        if (resistance <= 0) {
            Log.d(TAG, "in complete case not resistance.");
            showError(R.string.RootViewController_FatScale_Hint);
            return;
        }
        // weightFloat is in kg, so readings above 150 kg are refused even when lbs are displayed;
        // 151.0 kg is refused, 150.0 kg passes.
        if (weightFloat > 150) {
            Log.d(TAG, "in complete case over load.");
            // over load
            if (mCurrentUnit == YHConstants.WeightUnit.WEIGHT_UNIT_KG) {
                showError(R.string.RootViewController_Error_Over_Weight_kg);
            } else {
                showError(R.string.RootViewController_Error_Over_Weight_lb);
            }
            return;
        }

        Record newRecord = createRecord();
        // The fat range message is shown before the fat check, so a fat of 0 or less first reads
        // as low and is then replaced by the error prompt.
        displayIngredient(R.id.view_fat, newRecord.getFat());
        // A fat of 0 or less means the formula could not use the inputs, which the prompt ties to
        // the user's height.
        if (newRecord.getFat() <= 0) {
            Log.d(TAG, "in complete case fat <= 0.");
            showError(R.string.weight_error_height);
            return;
        }

        updateIngredientTextViewsWithRecord(newRecord);
        Log.d(TAG, "in complete case update text view.");

        if (isLogin) {
            // The comparison runs before saving, because it reads the newest stored record; saved
            // first, the reading would be compared with itself and show no change.
            compareLastRecordWithCurrentRecord(newRecord);
            saveScaleRecordToLocalDatabase(newRecord);
            setupAnimationForScaleCircle();
            // Opens the goal-weight dialog when the user has no goal yet.
            checkGoalWeight(newRecord.getWeight());
            if (!YHConstants.networkDisabled) {
                pushScaleRecordToCloud(newRecord); // push scale data to the server
            }
        } else {
            guestRecord = newRecord; // guest mode: keep the record for the ingredient views
            saveScaleRecordToLocalDatabase(guestRecord);
            // In guest mode the reading itself becomes the goal.
            currentUser.setGoalWeight(guestRecord.getWeight());
            setupAnimationForScaleCircle();
        }

    }

    /**
     * Draws the four ingredient values of a record, or zeros when the record is null; only bone
     * carries a weight unit.
     */
    private void updateIngredientTextViewsWithRecord(Record record) {
        float fat, water, muscle, bone;

        if (record != null) {
            fat = record.getFat();
            water = record.getWater();
            muscle = record.getMuscle();
            bone = record.getBone();
        } else {
            // should clear all the attribute.
            fat = 0;
            water = 0;
            muscle = 0;
            bone = 0;
        }

        textViewLastFatRecord.setText(fat + "%");
        textViewLastWaterRecord.setText(water + "%");
        textViewLastMuscleRecord.setText(muscle + "%");
        setBoneWeight(bone);
    }

    /**
     * Shows how much the new weight differs from the newest stored record, or hides the row when
     * there is none.
     */
    private void compareLastRecordWithCurrentRecord(Record currentRecord) {
        LinearLayout weightDiffView = (LinearLayout) getActivity().findViewById(R.id.weight_compare_view);
        DatabaseOperator databaseOperator = new DatabaseOperator(getActivity());
        Record lastRecord = databaseOperator.getLastRecord(currentUser.getId());
        if (lastRecord != null) {
            // The difference is in kg first; 70.4 now against 71.0 before gives -0.6, which shows
            // the decline arrow and "0.6kg".
            float diff = currentRecord.getWeight() - lastRecord.getWeight();
            // shown in the user's unit, as the weight beside it
            String diffUnit = "kg";
            if (mCurrentUnit == YHConstants.WeightUnit.WEIGHT_UNIT_LB) {
                // Converted only for lb users, so the text matches the unit beside the weight.
                diff = FormulaConverter.kg2lb(diff);
                diffUnit = "lbs";
            }
            ImageView arrowImageView = (ImageView) getActivity().findViewById(R.id.main_weight_compare_arrow);
            TextView weightDiffTextView = (TextView) getActivity().findViewById(R.id.main_weight_compare);
            if (diff > 0) {
                arrowImageView.setImageResource(R.drawable.weight_triangle_rise1);
                // String.format without a locale uses the device default, so the decimal separator
                // follows the system language.
                weightDiffTextView.setText(String.format("%.1f" + diffUnit, diff));
            } else if (diff < 0) {
                arrowImageView.setImageResource(R.drawable.weight_triangle_decline2);
                weightDiffTextView.setText(String.format("%.1f" + diffUnit, -diff));
            } else {
                arrowImageView.setImageResource(R.drawable.weight_no_change);
                weightDiffTextView.setText(String.format("%.1f" + diffUnit, diff));
            }

            weightDiffView.setVisibility(View.VISIBLE);
        } else {
            weightDiffView.setVisibility(View.GONE);
        }
    }

    // unit 0 means lbs, any other unit is shown in kg
    private void setRealWeight(float weight) {
        // Stored before any conversion, so weightFloat stays in kg.
        weightFloat = weight;
        TextView tvWeight = textViewLastWeightRecord;
        TextView tvWeightUnit = textViewLastWeightUnit;
        if (mCurrentUnit != YHConstants.WeightUnit.WEIGHT_UNIT_LB) {
            tvWeight.setText(Float.toString(weight));
            tvWeightUnit.setText("kg");
        } else {
            tvWeight.setText(Float.toString(FormulaConverter.kg2lb(weight)));
            tvWeightUnit.setText("lbs");
        }
    }

    /**
     * Draws the goal weight in the user's unit, converting from kg when lbs are selected.
     */
    private void setGoalWeight(float weight) {
        TextView tvWeight = textViewLastMainGoalWeight;
        TextView tvWeightUnit = textViewLastMainGoalUnit;

        if (mCurrentUnit != YHConstants.WeightUnit.WEIGHT_UNIT_LB) {
            tvWeight.setText(Float.toString(weight));
            tvWeightUnit.setText("kg");
        } else {
            tvWeight.setText(Float.toString(FormulaConverter.kg2lb(weight)));
            tvWeightUnit.setText("lbs");
        }
    }

    /**
     * Bone mass is a weight, so unlike the percentages it is converted and gets the unit appended.
     */
    private void setBoneWeight(float weight) {
        TextView tvWeight = textViewLastBoneRecord;
        if (mCurrentUnit != YHConstants.WeightUnit.WEIGHT_UNIT_LB) {
            tvWeight.setText(Float.toString(weight) + "kg");
        } else {
            tvWeight.setText(Float.toString(FormulaConverter.kg2lb(weight)) + "lbs");
        }
    }

    // blinks the weight text a few times once the weight is locked
    private void startWeighLocked() {
        // The counter restarts at 0, so each lock gives the same four ticks: invisible, visible,
        // invisible, visible, then the timer stops with the weight showing.
        change = 0;

        if (timer == null) {
            timer = new Timer();
        }

        if (task == null) {
            task = new TimerTask() {

                @Override
                public void run() {
                    // TimerTask runs on the timer's own thread, so the visibility change is posted
                    // to the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (change % 2 == 0) {
                                weightTextView.setVisibility(View.INVISIBLE);
                            } else {
                                weightTextView.setVisibility(View.VISIBLE);
                            }
                            change++;

                            if (change == 4) {
                                stopWeighLocked();
                            }
                        }
                    });
                }
            };
        }

        if (timer != null && task != null) {
            // Starts at once and repeats every 500 ms, so the blink lasts about 1.5 s before the
            // fourth tick stops it.
            timer.schedule(task, 0, 500);
        }
    }

    /**
     * Cancels and drops both objects, so the next lock builds a new timer; a cancelled Timer can
     * take no further tasks.
     */
    private void stopWeighLocked() {

        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    // ////////////////////////////////////////////////////////////////////////////////////////
    // ///////////////END---drawScaleData------------BlueTooth//////////////////////////
    // ////////////////////////////////////////////////////////////////////////////////////////

    private void showError(int strRes) {
        // The flag is set even when no message is given.
        error = true;
        // A resource id of 0 or below sets only the flag and leaves the prompt as it is.
        if (strRes > 0) {
            setTxtPromptByRes(strRes);
        }
    }

    private void setTxtPromptByRes(int strRes) {
        mBottomPromptTextView.setText(getString(strRes));
    }

    /**
     * Logs every extra of an intent as "[key=value]" between start and end markers at error level,
     * and logs nothing when there are no extras.
     */
    public static void dumpIntent(Intent i) {
        Bundle bundle = i.getExtras();
        if (null != bundle) {
            Set<String> keys = bundle.keySet();
            Iterator<String> it = keys.iterator();
            Log.e(LOG_TAG, "Dumping Intent start");
            while (it.hasNext()) {
                String key = it.next();
                Log.e(LOG_TAG, "[" + key + "=" + bundle.get(key) + "]");
            }
            Log.e(LOG_TAG, "Dumping Intent end");
        }

    }

    /**
     * Any broadcast with the "finish_WeightActivity" action closes the host activity while the
     * fragment is resumed.
     */
    private BtDataReceiver finishReceiver = new BtDataReceiver() {
        @Override
        public void doAffterReceive(Intent intent) {
            Log.e("TAG", "Kill activity.");
            getActivity().finish();
        }
    };

    /**
     * Picks a low, normal or high message by fixed bounds, with both ends counting as normal: fat
     * 10 to 21, water 40 to 60, muscle 31 to 40 and bone 1.7 to 3.0 kg; a fat of 21.5 is high,
     * 21.0 normal.
     */
    private void displayIngredient(int viewId, float value) {
        switch (viewId) {
            case R.id.view_fat:
                if (value < 10) {
                    mBottomPromptTextView.setText(R.string.scale_low_fat_message);
                } else if (value >= 10 && value <= 21) {
                    mBottomPromptTextView.setText(R.string.scale_normal_fat_message);
                } else {
                    mBottomPromptTextView.setText(R.string.scale_high_fat_message);
                }
                break;
            case R.id.view_water:
                if (value < 40) {
                    mBottomPromptTextView.setText(R.string.scale_low_water_message);
                } else if (value >= 40 && value <= 60) {
                    mBottomPromptTextView.setText(R.string.scale_normal_water_message);
                } else {
                    mBottomPromptTextView.setText(R.string.scale_high_water_message);
                }
                break;
            case R.id.view_muscle:
                if (value < 31) {
                    mBottomPromptTextView.setText(R.string.scale_low_muscle_message);
                } else if (value >= 31 && value <= 40) {
                    mBottomPromptTextView.setText(R.string.scale_normal_muscle_message);
                } else {
                    mBottomPromptTextView.setText(R.string.scale_high_muscle_message);
                }
                break;
            case R.id.view_bone:
                // The bone value arrives in kg from the record, so these bounds do not change with
                // the display unit.
                if (value < 1.7f) {
                    mBottomPromptTextView.setText(R.string.scale_low_bone_message);
                } else if (value >= 1.7f && value <= 3.0f) {
                    mBottomPromptTextView.setText(R.string.scale_normal_bone_message);
                } else {
                    mBottomPromptTextView.setText(R.string.scale_high_bone_message);
                }
                break;
        }
    }

    /**
     * Shows the arrow under the view that was tapped and sets the alpha of the other three to 0.
     */
    private void displayArrow(int viewId) {
        switch (viewId) {
            case R.id.view_fat:
                imageViewFatArrow.setAlpha(100f);
                imageViewWaterArrow.setAlpha(0f);
                imageViewMuscleArrow.setAlpha(0f);
                imageViewBoneArrow.setAlpha(0f);
                break;
            case R.id.view_water:
                imageViewFatArrow.setAlpha(0f);
                imageViewWaterArrow.setAlpha(100f);
                imageViewMuscleArrow.setAlpha(0f);
                imageViewBoneArrow.setAlpha(0f);
                break;
            case R.id.view_muscle:
                imageViewFatArrow.setAlpha(0f);
                imageViewWaterArrow.setAlpha(0f);
                imageViewMuscleArrow.setAlpha(100f);
                imageViewBoneArrow.setAlpha(0f);
                break;
            case R.id.view_bone:
                imageViewFatArrow.setAlpha(0f);
                imageViewWaterArrow.setAlpha(0f);
                imageViewMuscleArrow.setAlpha(0f);
                imageViewBoneArrow.setAlpha(100f);
                break;
        }
    }

    /**
     * Enables or disables all four ingredient views together.
     */
    private void enableIngredientView(Boolean enabled) {
        mFatView.setEnabled(enabled);
        mWaterView.setEnabled(enabled);
        mMuscleView.setEnabled(enabled);
        mBoneView.setEnabled(enabled);
    }

    /**
     * Asks for a goal weight only when the stored goal is zero within 1e-6 and no goal dialog is
     * already open.
     */
    private void checkGoalWeight(Float weight) {
        Float goalWeight;
        goalWeight = currentUser.getGoalWeight();
        if (goalWeight > -0.000001 && goalWeight < 0.000001 && !isInputGoalWeightShow) {
            final AlertDialog dlg = new AlertDialog.Builder(getActivity()).create();
            dlg.setView(getActivity().getLayoutInflater().inflate(R.layout.forget_password_dialog, null));
            dlg.setCancelable(false);
            dlg.show();
            // The window is read after show(), and its content is then replaced with the same
            // layout, so the views must be looked up through the window and not through the view
            // passed to setView.
            Window window = dlg.getWindow();
            window.setContentView(R.layout.forget_password_dialog);
            // Opens the soft keyboard with the dialog so the number can be typed at once.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

            TextView title = (TextView) window.findViewById(R.id.dialog_title);
            Button confirm = (Button) window.findViewById(R.id.btn_confirm);
            Button cancel = (Button) window.findViewById(R.id.btn_cancel);
            final EditText editText = (EditText) window.findViewById(R.id.edit_text);

            title.setText(R.string.main_fra_set_goal_weight);
            editText.setHint(R.string.main_fra_input_goal_weight);

            //limit the max number of input five characters
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5)});

            isInputGoalWeightShow = true;

            // Final copy of the measured weight, so the click listener can compute the allowed
            // range.
            final Float newWeight = weight;

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String editInput = editText.getText().toString().trim();
                    float weightInput;
                    // The goal must lie within 5 of the measured kg weight: after 70.0, entries
                    // from 65.0 to 75.0 pass and 76 shows "not greater than" with 75.0.
                    Float maxWeightInput = newWeight + 5;
                    Float minWeightInput = newWeight - 5;

                    // An empty field counts as 0, and the first branch below answers it with its
                    // own prompt.
                    if (editInput.equals("")) {
                        weightInput = 0;
                    } else {
                        try {
                            weightInput = Float.valueOf(editInput);
                        } catch (NumberFormatException e) {
                            // Text that is no number counts as 0, which the range check refuses.
                            weightInput = 0;
                        }
                    }

                    if (editInput.equals("")) {
                        if (mToast != null) {
                            mToast.setText(R.string.set_the_goal_weight);
                        } else {
                            mToast = Toast.makeText(getActivity(), R.string.set_the_goal_weight, Toast.LENGTH_SHORT);
                        }
                        mToast.setGravity(Gravity.CENTER, 0, 0);
                        mToast.show();
                    } else if (weightInput > maxWeightInput) {
                        String prompt = getString(R.string.goal_weight_not_greater_than);
                        if (mToast != null) {
                            mToast.setText(prompt + String.valueOf(maxWeightInput));
                        } else {
                            mToast = Toast.makeText(getActivity(), prompt + String.valueOf(maxWeightInput), Toast.LENGTH_SHORT);
                        }
                        mToast.setGravity(Gravity.CENTER, 0, 0);
                        mToast.show();
                    } else if (weightInput < minWeightInput) {
                        String prompt = getString(R.string.goal_weight_not_less_than);
                        if (mToast != null) {
                            mToast.setText(prompt + String.valueOf(minWeightInput));
                        } else {
                            mToast = Toast.makeText(getActivity(), prompt + String.valueOf(minWeightInput), Toast.LENGTH_SHORT);
                        }
                        mToast.setGravity(Gravity.CENTER, 0, 0);
                        mToast.show();
                    } else {
                        // An accepted value closes the dialog, clears the guard flag and saves the
                        // goal on the user before any network call.
                        dlg.cancel();
                        isInputGoalWeightShow = false;
                        currentUser.setGoalWeight(weightInput);

                        UserUtils.getInstance().updateUser(getActivity(), currentUser);
                        UserUtils.getInstance().setUser(currentUser);

                        // The text passed the checks above, so parsing it again gives the same
                        // value as weightInput.
                        setGoalWeight(Float.parseFloat(editInput));

                        // Offline, the circle is redrawn at once; online it is redrawn only after
                        // the server answers code 0.
                        if (YHConstants.networkDisabled) {
                            resetAnimationForScaleCircle();
                            setupAnimationForScaleCircle();
                        } else {
                            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("shared_data", Context.MODE_PRIVATE);
                            // The token is read again from preferences under the user's email.
                            String token = sharedPreferences.getString(currentUser.getEmail(), "");
                            YHCloudServiceClient.setGoalWeight(token, weightInput, new JsonHttpResponseHandler() {
                                @Override
                                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                    super.onSuccess(statusCode, headers, response);

                                    Log.d(TAG, response.toString());
                                    // Only HTTP 200 answers are parsed; the code inside "rep" is
                                    // read as a string and turned into an int.
                                    if (statusCode == 200) {
                                        try {
                                            JSONObject rep = response.getJSONObject("rep");
                                            int code = Integer.parseInt(rep.getString("code"));
                                            switch (code) {
                                                case 0:
                                                    resetAnimationForScaleCircle();
                                                    setupAnimationForScaleCircle();
                                                    break;

                                                case 1:
                                                    // token invalid
                                                    WarnUtils.AlertDialog(getActivity(), getString(R.string.error_saving_data), false, null);
                                                    break;

                                                default:
                                                    WarnUtils.AlertDialog(getActivity(), getString(R.string.error_saving_data), false, null);
                                                    break;
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }

                                @Override
                                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                    super.onFailure(statusCode, headers, throwable, errorResponse);
                                    if (errorResponse != null) {
                                        Log.d(TAG, errorResponse.toString());
                                    }
                                }
                            });
                        }

                    }
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.cancel();
                    // Cancelling only clears the flag, so the goal is asked for again after the
                    // next completed reading.
                    isInputGoalWeightShow = false;
                }
            });
        }
    }


    /**
     * If the app was started with "Guest" as the guest extra and a guest user exists in the
     * database, switches this fragment to guest mode.
     */
    private void shouldSwitchToGuestMode() {
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            Bundle extra = intent.getExtras();
            if (extra != null) {
                String guestUserString = extra.getString("GuestExtra");
                if (guestUserString != null && guestUserString.equals("Guest")) {

                    DatabaseOperator databaseOperator = new DatabaseOperator(getActivity());
                    // The guest account is stored with "Guest" as its email, and its name must
                    // also be "Guest" before guest mode is used.
                    User tmpUserFromDb = databaseOperator.getUserByEmail("Guest");

                    if (tmpUserFromDb != null && tmpUserFromDb.getName().equals("Guest")) {
                        // Clearing isLogin here is what makes initUI install the guest icons and
                        // listeners and keeps guest readings out of syncing.
                        isLogin = false;
                        currentUser = tmpUserFromDb;
                        // The singleton is updated too, so other screens see the guest as the
                        // current user.
                        UserUtils.getInstance().setUser(currentUser);
                        disableSlidingMenu();
                        changeNavigationBarButtonActions();
                    }
                }
            }
        }


    }

    private void changeNavigationBarButtonActions() {
        return;
    }


    private void disableSlidingMenu() {
        // The host must be MainSlidingActivity; setting TOUCHMODE_NONE stops swipes from opening
        // either menu.
        MainSlidingActivity mainSlidingActivity = (MainSlidingActivity) this.getActivity();
        mainSlidingActivity.menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
    }

    /**
     * Replaces the menu and user icons with back and close icons, matching the guest click
     * actions.
     */
    private void initUIAsGuest() {
        imageViewLeftMenu.setImageResource(R.drawable.return_back);
        imageViewSelectUser.setImageResource(R.drawable.close_icon);
    }
}
