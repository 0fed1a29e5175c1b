/*
 * Loads a user as chosen by the mode in the intent, shows the profile fields and the avatar, and
 * on confirm validates the form and writes the values back into that same User object. Register
 * mode builds a new user from the email saved in preferences, guest mode reads the guest row from
 * the database, and modify mode, the default, takes the current user from UserUtils. save writes a
 * newly picked avatar file, stores the user locally through UserUtils, and when the network is
 * enabled sends the profile and avatar with the token kept under the user's email.
 */
package com.dorrivio.android.airscale;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import bean.User;

import com.loopj.android.http.JsonHttpResponseHandler;

import data.DatabaseOperator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

import utils.DateUtils;
import utils.UserUtils;
import utils.WarnUtils;
import utils.YHCloudServiceClient;
import utils.YHConstants;

/**
 * Edits a user's name, gender, birthday, height and avatar. Register mode creates the user of the
 * saved email and opens the main screen, guest mode edits the guest and opens the main screen as
 * guest, modify mode edits the current user and returns.
 */
public class UserEditActivity extends FragmentActivity {

    /**
     * Avatar folder: one <email>.jpg for each user.
     */
    public static final String ALBUM_PATH = MainRightFragment.ALBUM_PATH;

    /**
     * Request code that onActivityResult matches to recognise the image picker's reply.
     */
    private static final int REQUEST_PICK_IMAGE = 1;

    public class EditMode {
        public static final int EDIT_MODE_REGISTER = 0;
        public static final int EDIT_MODE_GUEST = 1;
        public static final int EDIT_MODE_MODIFY = 2;
    }

    private int mEditMode;
    private User mUser;
    /**
     * mGender and mBirthday hold the on-screen choices; mUser changes only when save passes
     * validation.
     */
    private int mGender;
    private Date mBirthday;
    /**
     * Set only by a new pick in onActivityResult. An avatar loaded from file sets mHasAvatar but
     * leaves this null, so save rewrites the file only after a new pick.
     */
    private Bitmap mAvatar;
    /**
     * Once true, gender changes stop replacing the shown avatar with the default picture.
     */
    private boolean mHasAvatar;

    private EditText mNameEdit;
    private EditText mHeightEdit;
    private Button mBirthdayButton;
    private ImageButton mGenderBoy;
    private ImageButton mGenderGirl;
    private ImageView mAvatarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_edit);

        mNameEdit = (EditText) findViewById(R.id.user_info_name);
        mHeightEdit = (EditText) findViewById(R.id.user_info_height);
        mBirthdayButton = (Button) findViewById(R.id.user_info_born);
        mGenderBoy = (ImageButton) findViewById(R.id.gender_boy);
        mGenderGirl = (ImageButton) findViewById(R.id.gender_girl);
        mAvatarView = (ImageView) findViewById(R.id.round_avatar);

        // Without the extra, the screen runs in modify mode.
        mEditMode = getIntent().getIntExtra("edit_mode", EditMode.EDIT_MODE_MODIFY);
        if (mEditMode == EditMode.EDIT_MODE_REGISTER) {
            String email = getSharedPreferences("shared_data", MODE_PRIVATE).getString("key_current_user_email", null);
            // The new user starts with id 0, gender 1, no birthday and height 0, so the height
            // field stays empty and a birthday must be picked before saving.
            mUser = new User(0, email, "", 1, null, 0, 0);
        } else if (mEditMode == EditMode.EDIT_MODE_GUEST) {
            mUser = new DatabaseOperator(this).getUserByEmail(YHConstants.kGuest);
            // The guest's name cannot be edited.
            mNameEdit.setEnabled(false);
        } else {
            BugUtil.checkUser(this);
            mUser = UserUtils.getInstance().getUser();
            // Without a saved user BugUtil.checkUser has started the splash screen.
            if (mUser == null) {
                finish();
                return;
            }
        }

        // The avatar file is named after the email, so each user's picture is found again from the
        // email alone.
        File avatarFile = new File(ALBUM_PATH, mUser.getEmail() + ".jpg");
        if (avatarFile.exists()) {
            mAvatarView.setImageBitmap(BitmapFactory.decodeFile(avatarFile.getPath()));
            mHasAvatar = true;
        }
        mNameEdit.setText(mUser.getName());
        // Runs after the avatar check, so mHasAvatar already decides whether the default picture
        // may replace the loaded one.
        setGender(mUser.getGender());
        setBirthday(mUser.getBirthday());
        if (mUser.getHeight() > 0) {
            // Shown truncated to whole centimetres: a stored 172.6 shows as 172.
            mHeightEdit.setText(String.valueOf((int) mUser.getHeight()));
        }

        mGenderBoy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setGender(1);
            }
        });
        mGenderGirl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setGender(0);
            }
        });
        mBirthdayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on the current birthday, or on today when none is set.
                Calendar cal = Calendar.getInstance();
                if (mBirthday != null) {
                    cal.setTime(mBirthday);
                }
                new DatePickerDialog(UserEditActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        Calendar picked = Calendar.getInstance();
                        // clear() resets the time fields, so the stored birthday is midnight of
                        // the picked day rather than carrying the current time of day.
                        picked.clear();
                        picked.set(year, month, dayOfMonth);
                        setBirthday(picked.getTime());
                    }
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        mAvatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any app that offers images may answer; the chosen image comes back in
                // onActivityResult.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
            }
        });
        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private void setGender(int gender) {
        mGender = gender;
        // Each button switches between its two images: gender 1 shows bb2 and gg1, gender 0 shows
        // bb1 and gg2.
        mGenderBoy.setImageResource(gender == 1 ? R.drawable.visitor_information_bb2 : R.drawable.visitor_information_bb1);
        mGenderGirl.setImageResource(gender == 1 ? R.drawable.visitor_information_gg1 : R.drawable.visitor_information_gg2);
        // A loaded or picked avatar is kept; only the default picture follows the gender.
        if (!mHasAvatar) {
            mAvatarView.setImageResource(gender == 1 ? R.drawable.weight_boy : R.drawable.weight_girl);
        }
    }

    private void setBirthday(Date birthday) {
        mBirthday = birthday;
        mBirthdayButton.setText(DateUtils.getStringFromDate(birthday, YHConstants.DATE_FORMAT_STRING));
    }

    /**
     * The number that the height text starts with, so "172" and "172cm" both give 172; 0 when none.
     */
    private static float parseHeight(String text) {
        // The pattern is anchored, so only a leading number counts. For example, "  172.5cm" gives
        // 172.5, while "cm172" or an empty field gives 0, which save rejects.
        Matcher matcher = Pattern.compile("^\\s*(\\d+(\\.\\d+)?)").matcher(text);
        return matcher.find() ? Float.parseFloat(matcher.group(1)) : 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null) {
            try {
                // The stream is decoded at full size. If the open fails, the error is only logged
                // and the previous avatar stays.
                mAvatar = BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()));
                mAvatarView.setImageBitmap(mAvatar);
                mHasAvatar = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private void save() {
        String name = mNameEdit.getText().toString().trim();
        float height = parseHeight(mHeightEdit.getText().toString());
        // Height 0 covers both an empty field and text without a leading number. Gender is not
        // checked because onCreate always sets one.
        if (name.length() == 0 || mBirthday == null || height == 0) {
            WarnUtils.AlertDialog(this, getString(R.string.user_info_not_completed), false, null);
            return;
        }
        mUser.setName(name);
        mUser.setGender(mGender);
        mUser.setBirthday(mBirthday);
        mUser.setHeight(height);
        // The token is stored with the email as its key; when none is stored, an empty string is
        // still passed on.
        String token = getSharedPreferences("shared_data", MODE_PRIVATE).getString(mUser.getEmail(), "");
        // Called before the mode switch, so a newly picked avatar is written, and uploaded when
        // online, in every mode.
        saveAvatar(token);

        UserUtils userUtils = UserUtils.getInstance();
        Intent intent = new Intent(this, MainSlidingActivity.class);
        switch (mEditMode) {
            case EditMode.EDIT_MODE_REGISTER:
                userUtils.addUser(this, mUser);
                // After adding, the user is read back by email, so mUser becomes the stored row
                // instead of the id-0 object built in onCreate.
                mUser = new DatabaseOperator(this).getUserByEmail(mUser.getEmail());
                userUtils.setUser(mUser);
                userUtils.setEmail(mUser.getEmail());
                userUtils.setToken(token);
                sendUserInfo(token);
                startActivity(intent);
                finish();
                break;
            case EditMode.EDIT_MODE_GUEST:
                userUtils.updateUser(this, mUser);
                userUtils.setUser(mUser);
                // The extra tells the main screen to run as guest; in this mode no profile is sent
                // to the cloud.
                intent.putExtra(getString(R.string.GuestExtra), getString(R.string.GuestString));
                startActivity(intent);
                finish();
                break;
            default:
                userUtils.updateUser(this, mUser);
                userUtils.setUser(mUser);
                sendUserInfo(token);
                // RESULT_OK tells the caller that the profile was saved.
                setResult(RESULT_OK);
                finish();
                overridePendingTransition(R.anim.slide_stay, R.anim.slide_out_right);
                break;
        }
    }

    /**
     * Writes a picked avatar as ALBUM_PATH/<email>.jpg and, online, uploads it.
     */
    private void saveAvatar(String token) {
        if (mAvatar == null) {
            return;
        }
        File dir = new File(ALBUM_PATH);
        // Creates the avatar folder when needed; any error while writing the file is only logged.
        dir.mkdirs();
        File file = new File(dir, mUser.getEmail() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG at quality 100, the highest setting.
            mAvatar.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!YHConstants.networkDisabled) {
            // Uploaded with a plain handler whose reply is not examined.
            YHCloudServiceClient.setAvatarImage(token, file.getPath(), new JsonHttpResponseHandler());
        }
    }

    private void sendUserInfo(String token) {
        // When offline, nothing is sent and nothing is kept for a later send.
        if (YHConstants.networkDisabled) {
            return;
        }
        HashMap<String, Object> info = new HashMap<String, Object>();
        info.put(YHConstants.kName, mUser.getName());
        info.put(YHConstants.kGender, mUser.getGender());
        // The birthday goes as date-only text, and height and goal weight go as floats, not as
        // tenths like a Record's readings.
        info.put(YHConstants.kBirthday, DateUtils.getStringFromDate(mUser.getBirthday(), YHConstants.DATE_FORMAT_STRING));
        info.put(YHConstants.kHeight, mUser.getHeight());
        info.put(YHConstants.kGoalWeight, mUser.getGoalWeight());
        try {
            YHCloudServiceClient.setUserInfo(token, info, new JsonHttpResponseHandler());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
