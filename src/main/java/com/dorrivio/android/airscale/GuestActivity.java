/*
 * Lets a guest pick gender, birthday and height, writes them into the stored guest user, and opens
 * the main screen only when all three are valid. onCreate loads the guest record from the local
 * database first, because the gender default and every handler write into that object. The
 * birthday button shows a date picker whose positive button is re-wired after it appears, so the
 * chosen date is formatted onto the button. On the select-user button, saveInfoToUserObj copies
 * the widgets' values into the guest and persists it, and checkCompletionOfUserInfo then decides
 * between showing a toast and starting MainSlidingActivity.
 */
package com.dorrivio.android.airscale;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import bean.User;

import data.DatabaseOperator;

import java.util.Calendar;
import java.util.Date;

import utils.ActivityUtils;
import utils.DateUtils;
import utils.RoundedImageView;
import utils.UserUtils;

/**
 * Guest用户信息填写界面。
 * 当用户点击确定按钮时，将填写的信息写入Guest用户，
 * 并检查性别、生日、身高3项信息是否完整。
 * 如果完整，跳转到MainSlidingActivity；如果信息不完整，
 * 提示信息不完整。
 */
public class GuestActivity extends FragmentActivity {

    private Button mUserBornBtn;
    private ImageButton mGenderBoy;
    private ImageButton mGenderGirl;
    private EditText mGuestHeightBtn;
    private RoundedImageView mRoundAvatar;
    /**
     * Created once in onCreate with no date-set listener; setDate reads the chosen date from its
     * picker instead.
     */
    private DatePickerDialog mDialog;

    // 将需要存入数据库的值保存下来
    private User mGuest;
    /**
     * 1 is male and 0 is female, as set by the two gender buttons.
     */
    private int mGuestGender;
    private float mGuestHeight;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guest);
        ActivityUtils.addActivity(this);
        getActionBar().hide();

        Calendar cal = Calendar.getInstance();

        // The picker starts at today's date; Calendar.MONTH is 0-based, which matches what
        // DatePickerDialog expects.
        mDialog = new DatePickerDialog(this, null, cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH), cal.get(Calendar.DATE));
        mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        mGuestHeightBtn = (EditText) findViewById(R.id.user_info_height);
        // The raw input type asks for a numeric keyboard; saveInfoToUserObj still parses the text
        // with Float.parseFloat.
        mGuestHeightBtn.setRawInputType(InputType.TYPE_CLASS_NUMBER);

        // 在本地数据库中读取已存在的Guest用户
        readGuestFromLocalDatabase();

        // Both buttons use the dialog itself as their listener; setDate replaces the positive
        // button's listener after the dialog is shown.
        mDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", mDialog);
        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", mDialog);

        mRoundAvatar = (RoundedImageView) findViewById(R.id.round_avatar);
        mGenderBoy = (ImageButton) findViewById(R.id.gender_boy);
        mGenderGirl = (ImageButton) findViewById(R.id.gender_girl);
        mUserBornBtn = (Button) findViewById(R.id.user_info_born);

        // Defaults to 1, male, until a gender button is tapped.
        mGuestGender = 1;

        mGenderBoy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mGenderBoy.setImageResource(R.drawable.visitor_information_bb2);
                mGenderGirl.setImageResource(R.drawable.visitor_information_gg1);
                mRoundAvatar.setImageResource(R.drawable.weight_boy);
                mGuestGender = 1;
            }
        });

        mGenderGirl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mGenderGirl.setImageResource(R.drawable.visitor_information_gg2);
                mGenderBoy.setImageResource(R.drawable.visitor_information_bb1);
                mRoundAvatar.setImageResource(R.drawable.weight_girl);
                mGuestGender = 0;
            }
        });

        // This copies the default 1 into the guest at startup; later taps only change
        // mGuestGender, which saveInfoToUserObj writes back.
        mGuest.setGender(mGuestGender);

        mUserBornBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.show();
                // setDate must run after show(), because the dialog's buttons exist only once it
                // is shown; before that, getButton returns null and the guard skips the wiring.
                setDate();
            }
        });

        goToMainFragment();
        closeGuestActivity();

    }

    /**
     * 设置出生日期按钮文字方法
     */
    private void setDate() {
        // Despite its name, this is the positive button; its own listener replaces the default
        // one, so the dialog must be dismissed explicitly below.
        Button neutralButton = mDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (null != neutralButton) {
            neutralButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int mYearInt = mDialog.getDatePicker().getYear();
                    // DatePicker months are 0-based, so 1 is added. Example: month index 0 and day
                    // 5 become "01" and "05" after padding, giving year.01.05.
                    int mMonthInt = mDialog.getDatePicker().getMonth() + 1;
                    int mDayInt = mDialog.getDatePicker().getDayOfMonth();

                    String mYearStr = String.valueOf(mYearInt);
                    String mMonthStr = String.valueOf(mMonthInt);
                    String mDayStr = String.valueOf(mDayInt);

                    if (mMonthStr.length() == 1) {
                        mMonthStr = "0" + mMonthStr;
                    }

                    if (mDayStr.length() == 1) {
                        mDayStr = "0" + mDayStr;
                    }

                    // This dotted form is what saveInfoToUserObj later passes to
                    // DateUtils.stringToDate.
                    String date = mYearStr + "." + mMonthStr + "." + mDayStr;

                    // 将出生日期显示在按钮上
                    mUserBornBtn.setText(date);

                    mDialog.dismiss();
                }
            });
        }
    }

    /**
     * 检查Guest用户信息是否填写完整，
     * 即性别、生日、身高是否都有值。
     *
     * @return boolean值，若完整返回true，
     *         否则返回false
     */
    public boolean checkCompletionOfUserInfo() {

        boolean boolGuest;

        int genderInt = mGuest.getGender();
        Date birthday = mGuest.getBirthday();
        Float diaplayHeight = mGuest.getHeight();

        // Gender must be exactly 0 or 1, the birthday set and the height nonzero; a blank or
        // unparsable height is stored as 0 and fails here.
        if (genderInt == 0 || genderInt == 1) {
            if (birthday != null) {
                if (diaplayHeight != 0 && diaplayHeight != null) {
                    boolGuest = true;
                } else {
                    boolGuest = false;
                }
            } else {
                boolGuest = false;
            }
        } else {
            boolGuest = false;
        }

        return boolGuest;
    }

    /**
     * 将GuestActivity跳转到MainSlidingActivity
     */
    private void goToMainFragment() {

        ImageView gotoGuestMainBtn = (ImageView) findViewById(R.id.btn_select_user);
        gotoGuestMainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saving happens before the check, so incomplete values are still written to the
                // guest and its store.
                saveInfoToUserObj();

                if (!checkCompletionOfUserInfo()) {
                    Toast.makeText(GuestActivity.this,
                            getString(R.string.user_info_not_completed),
                            Toast.LENGTH_SHORT).show();
                } else {

                    Intent guestMainIntent = new Intent(GuestActivity.this,
                            MainSlidingActivity.class);

                    guestMainIntent.putExtra(getString(R.string.GuestExtra), "Guest");

                    // GuestActivity is not finished here, so it stays on the back stack below the
                    // main screen.
                    startActivity(guestMainIntent);
                }
            }
        });
    }

    /**
     * 将用户信息写入Guest用户对象中，
     * 然后将Guest用户对象存入本地数据库中。
     */
    public void saveInfoToUserObj() {
        int sex = mGuestGender;
        String birthday = mUserBornBtn.getText().toString();
        String mGuestHeight = mGuestHeightBtn.getText().toString();

        // An untouched birthday button has empty text, so a fixed default date string is used in
        // its place.
        if (birthday == null || birthday.equals("")) {
            birthday = "1990.01.01";
        }

        Date birthdayDate = DateUtils.stringToDate(birthday);
        // 未填写身高时记为0，由完整性检查提示用户
        float heightFloat = 0;
        try {
            heightFloat = mGuestHeight.equals("") ? 0 : Float.parseFloat(mGuestHeight);
        } catch (NumberFormatException e) {
            // 无法解析的身高同样记为0
        }

        mGuest.setGender(sex);
        mGuest.setBirthday(birthdayDate);
        mGuest.setHeight(heightFloat);

        UserUtils mUserUtils = UserUtils.getInstance();
        // Persists the guest, and setUser then registers the same object on the shared UserUtils
        // instance.
        mUserUtils.updateUser(this, mGuest);
        mUserUtils.setUser(mGuest);

    }

    private void updateGuestToLocalDatabase() {

    }

    /**
     * 从本地数据库中读取Guest用户信息
     */
    private void readGuestFromLocalDatabase() {
        // The guest is stored as a user whose email key is "Guest"; onCreate uses the result right
        // away.
        mGuest = new DatabaseOperator(this).getUserByEmail("Guest");
    }

    private void closeGuestActivity() {
        ImageView closeGuestActivityBtn = (ImageView) findViewById(R.id.btn_close);
        closeGuestActivityBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only this screen is finished; nothing entered here is saved.
                finish();
            }
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false keeps the options menu hidden.
        return false;
    }
}
