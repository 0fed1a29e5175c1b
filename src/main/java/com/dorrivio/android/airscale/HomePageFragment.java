/*
 * Shows the current user's profile on the home screen: nickname, avatar, gender, age, height,
 * latest weight, goal weight and BMI. loadData sets mCurrentUser when the activity is created, and
 * every onResume rebuilds the views from it and registers a user-change listener on the right
 * sliding-menu fragment. When the user changes, the listener swaps mCurrentUser, rebuilds the
 * views and refreshes the left menu. Heights and weights are shown in metric or imperial according
 * to the stored unit setting. The two header buttons open the sliding menu's primary or secondary
 * side.
 */
package com.dorrivio.android.airscale;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import bean.Record;
import bean.User;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import data.DatabaseOperator;

import java.io.File;
import java.util.Date;
import java.util.Locale;

import utils.FormulaConverter;
import utils.RoundedImageView;
import utils.UserUtils;
import utils.WarnUtils;
import utils.YHConstants;

public class HomePageFragment extends BaseFragment{
	/**
	 * Directory for avatar images; each avatar file is named by the user's email plus ".jpg".
	 */
	public static final String ALBUM_PATH = Environment.getExternalStorageDirectory()+"/AirScale/";
	
	private ImageView imageViewLeftMenu, imageViewSelectUser;
	
	private SlidingMenu menu;
	
	private RoundedImageView mAvatarImageView;/*头像*/
	private TextView mUserNickName;/*nick name*/
	private ImageView mGender;/*sex*/
	private TextView mAge;/*age*/
	private TextView mHeight;/*height*/
	private TextView mWeight;/*weight*/
	private TextView mGoalWeight;/*target weight*/
	private TextView mBmi;/*bmi*/
	
	private User mCurrentUser;/*当前用户*/


	/**
	 * Compared with WEIGHT_UNIT_KG; any other value takes the imperial branches.
	 */
	private int unitStatus;/*1:公制*/
	/**
	 * data
	 */
	private float mHeightValue;
	/**
	 * Latest recorded weight in kg, or 0 when there is no record; initBmi reads it.
	 */
	private float mWeightValue;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the returned view is attached by the fragment machinery.
		return inflater.inflate(R.layout.fragment_home_page, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs before onResume, so mCurrentUser is set before initViews dereferences it.
		loadData();
	}
	
	/**
	 * The menu is kept only in this field and not in the arguments, so an instance created any
	 * other way has a null menu and onClick would throw.
	 */
	public static HomePageFragment newInstance(SlidingMenu menu) {
		HomePageFragment homePageFragment = new HomePageFragment();
		homePageFragment.menu = menu;
		return homePageFragment;
	}
	
	// slidingMenu
	private void bindListener() {
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		// Both lookups assume the activity holds these two fragments with exactly these types;
		// otherwise the cast fails or rightFragment is null.
		final MainLeftFragment leftFragment = (MainLeftFragment) fragmentManager.findFragmentById(R.id.slidingmenu_menu);
		MainRightFragment rightFragment  =(MainRightFragment) fragmentManager.findFragmentById(R.id.slidingmenu_menu_2);
		MainRightFragment.UserChangeListener listener = new MainRightFragment.UserChangeListener() {
			
			@Override
			public void onUserChangeTo(User user) {
				mCurrentUser = user;
				// The field is updated even when detached, so the next onResume shows the newly
				// chosen user.
				if (getActivity() == null)
					return;
				initViews();
				leftFragment.refreshUI(user);
			}
		};
		rightFragment.setUserChangeListener(listener);
	}
	@Override
	public void onResume() {
		super.onResume();
		initViews();
		// Runs on every resume, replacing the listener set on the previous resume.
		bindListener();
	}

	private void initViews() {
		View parentView = getView();
		imageViewLeftMenu = (ImageView) parentView.findViewById(R.id.btn_left_menu);
		imageViewSelectUser = (ImageView) parentView.findViewById(R.id.btn_select_user);
		imageViewLeftMenu.setOnClickListener(this);
		imageViewSelectUser.setOnClickListener(this);
		
		// Order matters: the unit must be known before height and weight are formatted.
		// initNicknameView replaces mCurrentUser with the database copy used by the later steps.
		// initBmi needs the values stored by initHeight and initWeight.
		checkUnitStatus();
		initNicknameView();
		initAvatarImageView();
		initGender();
		initAge();
		initHeight();
		initWeight();
		initGoalWeight();
		initBmi();
		
	}
	/**
	 * 当前用户的单位
	 */
	private void checkUnitStatus() {
		unitStatus = SharedPreferencesHelper.getInstance().getCurrentUnit(getActivity());
	}
	/**
	 * 设置头像
	 */
	private void initAvatarImageView() {
		mAvatarImageView = (RoundedImageView) getActivity().findViewById(R.id.homepage_round_avatar);
		// 读取图片
		File imageFileDir = new File(ALBUM_PATH);
		if (!imageFileDir.exists()) {
			// 路径不存在, 则创建
			Log.i("YH_DEBUG", "image dir not exist.");
			imageFileDir.mkdirs();
		}
		// The email becomes the file name, so each user has one avatar file.
		File file = new File(imageFileDir, mCurrentUser.getEmail() + ".jpg");
		// 图片是否存在
		if (!file.exists()) {
			Log.i("YH_DEBUG", "avatar image not exist, will user the default image");
			// Gender 1 selects the boy image; any other value selects the girl image.
			if (mCurrentUser.getGender() == 1) {
				mAvatarImageView.setImageResource(R.drawable.weight_boy);
			} else {
				mAvatarImageView.setImageResource(R.drawable.weight_girl);
			}
		} else {
			Bitmap bitMap = BitmapFactory.decodeFile(file.getPath());
			mAvatarImageView.setImageBitmap(bitMap);
		}
	}
	/**
	 * 设置昵称
	 */
	private void initNicknameView() {
		mUserNickName = (TextView) getActivity().findViewById(R.id.homepage_username);
		DatabaseOperator databaseOperator = new DatabaseOperator(getActivity());
		// Re-reads the user by email so that edits saved to the database appear here.
		mCurrentUser = databaseOperator.getUserByEmail(mCurrentUser.getEmail());
		mUserNickName.setText(WarnUtils.EllipsisUserName(mCurrentUser.getName()));
	}
	
	/**
	 * 设置sex
	 */
	private void initGender() {
		mGender = (ImageView) getActivity().findViewById(R.id.homepage_gender);
		if (mCurrentUser.getGender() == 1) {
			mGender.setImageResource(R.drawable.personal_gender_boy_icon);
		} else {
			mGender.setImageResource(R.drawable.personal_gender_girl_icon);
		}
	}

	/**
	 * 计算并设置age
	 */
	private void initAge() {
		mAge = (TextView) getActivity().findViewById(R.id.homepage_age);
		Date now = new Date();
		Date birth = mCurrentUser.getBirthday();
		// Integer division truncates to whole days elapsed since the birthday.
		long between_days = (now.getTime() - birth.getTime()) / (24 * 60 * 60 * 1000);// 将相差的毫秒数转化为天数
		// Whole years by 365-day years: 11000 days gives 11000 / 365 = 30, and 30 % 365 stays 30.
		long age = between_days / 365 % 365;// 获得年份
		mAge.setText(age + getString(R.string.act_home_unit_age));
	}
	/**
	 * 设置height
	 */
	private void initHeight() {
		mHeight = (TextView) getActivity().findViewById(R.id.homepage_height);
		mHeightValue = mCurrentUser.getHeight();
		// 显示height是根据目前的 单位状态 去显示
		// 1:公制
		// 其他:英制
		if (unitStatus == YHConstants.WeightUnit.WEIGHT_UNIT_KG) {			
			// The cast truncates, so 170.8 is shown as "170cm".
			mHeight.setText(String.format("%dcm", (int) mHeightValue));
		} else {
			// The converted inch value is likewise truncated to an integer.
			float heightValueInch = FormulaConverter.cm2ic(mHeightValue);
			mHeight.setText(String.format("%d inch", (int) heightValueInch));
		}
	}

	/**
	 * 设置当前的weight
	 */
	private void initWeight() {
		mWeight = (TextView) getActivity().findViewById(R.id.homepage_weight);
		DatabaseOperator databaseOperator = new DatabaseOperator(getActivity());
		Record record = null;
		// An id of 0 skips the query and is treated as having no record.
		if (mCurrentUser.getId() != 0)
		{
			record = databaseOperator.getLastRecord(mCurrentUser.getId());
		}
		
		if (record != null) {
			mWeightValue = record.getWeight();
			/**
			 * 需要将存储的weight按现在的单位状态去转换显示
			 */
			if (unitStatus == YHConstants.WeightUnit.WEIGHT_UNIT_KG) {
				// The stored weight is in kg and is printed as a raw float, such as "65.5kg"; the
				// other branch converts it to pounds first.
				mWeight.setText(mWeightValue + "kg");
			} else {
				float weightValueLbs = FormulaConverter.kg2lb(mWeightValue);
				mWeight.setText(weightValueLbs+ "lbs");
			}
			
			Log.i("DEBUG_INFO", record.toString());
		} else {
			mWeightValue = 0;
			if (unitStatus == YHConstants.WeightUnit.WEIGHT_UNIT_KG) {
				mWeight.setText("0kg");
			} else {
				mWeight.setText("0lbs");
			}
		}
	}
	
	/**
	 * 设置目标weight
	 */
	private void initGoalWeight() {
		mGoalWeight = (TextView) getActivity().findViewById(R.id.homepage_Goal_weight);
		float goalWeightF = mCurrentUser.getGoalWeight();
		// A goal of exactly 0 shows a zero in the current unit without conversion.
		if (0.0 == goalWeightF) {
			if (unitStatus == YHConstants.WeightUnit.WEIGHT_UNIT_KG) {
				mGoalWeight.setText("0kg");
			} else {
				mGoalWeight.setText("0lbs");
			}
		} else {	
			// need convert
			if (unitStatus == YHConstants.WeightUnit.WEIGHT_UNIT_KG) {
				mGoalWeight.setText(String.valueOf(goalWeightF) + "kg");
			} else {
				float goalWeightLbs = FormulaConverter.kg2lb(goalWeightF);
				mGoalWeight.setText(goalWeightLbs+ "lbs");
			}
		}
	}
	/**
	 * 计算并设置bmi
	 */
	private void initBmi() {
		// With no stored record, mWeightValue is 0 and the BMI text is cleared. This also avoids a
		// meaningless 0 BMI.
		if (mWeightValue <= 0) {
			((TextView) getActivity().findViewById(R.id.homepage_bmi)).setText("");
			// BMI from a zero weight would be meaningless, so the method stops here.
			return;
		}

		// bmi
		float mBmiValue = mWeightValue / (mHeightValue * 
				mHeightValue * 0.01F * 0.01F);
		mBmi = (TextView) getActivity().findViewById(R.id.homepage_bmi);
		// Height is in cm and the two 0.01 factors turn it into metres: 70 kg at 175 cm gives 70 /
		// 3.0625 = 22.857, shown as "22.9". Locale.CHINA keeps a dot as the decimal separator.
		mBmi.setText(String.format(Locale.CHINA, "%.1f", mBmiValue));
	}
	
	/** 数据加载 */
	private void loadData() {
		// Runs before the shared user is read.
		BugUtil.checkUser(getActivity());
		// Takes the current user from the UserUtils singleton; initNicknameView later replaces it
		// with the database copy.
		mCurrentUser = UserUtils.getInstance().getUser();
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_select_user:
			// The select-user button opens the secondary side, the left-menu button the primary
			// side.
			menu.showSecondaryMenu();
			break;
		case R.id.btn_left_menu:
			menu.showMenu();
			break;
		default:
			break;
		}
	}
	
	
	
	@Override
	public void onStart() {
		// Adds nothing beyond the superclass.
		super.onStart();
	}
	

}
