/*
 * Shows the settings screen inside a sliding-menu layout and sends each tapped row to its own
 * activity or to one of the two side menus. onActivityCreated binds the views. After that,
 * onResume registers a user-change listener with the right menu fragment. When that listener
 * fires, the views are bound again and the left menu is refreshed. Logout first asks for
 * confirmation. It then clears the login keys in the "shared_data" preferences and the UserUtils
 * singleton, and opens LoginActivity. When the static YHConstants.networkDisabled flag is set, the
 * logout, password and feedback rows are hidden.
 */
package com.dorrivio.android.airscale;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import bean.User;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import utils.UserUtils;
import utils.WarnUtils;
import utils.YHConstants;

public class SettingsFragment extends BaseFragment {

	/**
	 * Set only by newInstance and not kept in the fragment arguments, so the fragment must be
	 * created through newInstance. onClick uses it to open the left menu or the secondary menu.
	 */
	private SlidingMenu menu;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_settings, null);
	}
	
	public static SettingsFragment newInstance(SlidingMenu menu) {
		SettingsFragment newFragment = new SettingsFragment();
		newFragment.menu = menu;
		return newFragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initViews looks everything up through getView(), which returns the layout only after
		// onCreateView has run, so binding cannot happen any earlier than this.
		initViews();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume. It needs both menu fragments to be attached under the
		// slidingmenu_menu and slidingmenu_menu_2 ids of the host's support FragmentManager.
		bindListener();
	}

	private void bindListener(){
		FragmentManager fm = getActivity().getSupportFragmentManager();

		final MainLeftFragment leftFragment = (MainLeftFragment)fm.findFragmentById(R.id.slidingmenu_menu);
		final MainRightFragment rightFragment = (MainRightFragment)fm.findFragmentById(R.id.slidingmenu_menu_2);
		MainRightFragment.UserChangeListener userChangeListener = new MainRightFragment.UserChangeListener() {
			@Override
			public void onUserChangeTo(User newUser) {
				// The check skips the work once the fragment has lost its activity, because
				// initViews and getString both need a host. Otherwise the row views are bound
				// again and the left menu is redrawn for the newly chosen user.
				if(getActivity() != null) {
					initViews();

					leftFragment.refreshUI(newUser);
				}
			}
		};
		rightFragment.setUserChangeListener(userChangeListener);
	}
	
	private LinearLayout mChangePassWordButton, mUnitButton, mFeedbackButton, mAboutButton, mMultilingual;
	private Button mLogoutButton;
	private ImageView imageViewLeftMenu,imageViewSelectUser;	
	
	/**
	 * Looks up each row and icon and makes this fragment their click listener, so taps arrive in
	 * onClick. The logout button gets its own listener instead. The user-change listener calls
	 * this again, which only sets the same listeners once more.
	 */
	private void initViews() {
		View parentView = getView();
		
		imageViewLeftMenu = (ImageView) parentView.findViewById(R.id.btn_left_menu);
		imageViewSelectUser = (ImageView) parentView.findViewById(R.id.btn_select_user);
		
		mChangePassWordButton = (LinearLayout) parentView.findViewById(R.id.setting_change_password);
		mUnitButton = (LinearLayout) parentView.findViewById(R.id.setting_unit);
		mFeedbackButton = (LinearLayout) parentView.findViewById(R.id.setting_feedback);
		mAboutButton = (LinearLayout) parentView.findViewById(R.id.setting_about);
		mMultilingual = (LinearLayout) parentView.findViewById(R.id.setting_multilingual);
		
		imageViewLeftMenu.setOnClickListener(this);
		imageViewSelectUser.setOnClickListener(this);
		mChangePassWordButton.setOnClickListener(this);
		mUnitButton.setOnClickListener(this);
		mFeedbackButton.setOnClickListener(this);
		mAboutButton.setOnClickListener(this);
		mMultilingual.setOnClickListener(this);

		final View sepView = parentView.findViewById(R.id.setting_sep_view);

		mLogoutButton = (Button)parentView.findViewById(R.id.logout_button);
		mLogoutButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing is cleared until the user confirms in the dialog; all of the state
				// changes happen inside the callback.
				WarnUtils.AlertDialog(getActivity(), getString(R.string.fra_set_txt_logout),
						true, new WarnUtils.AlertDialogCallBack() {
					@Override
					public void alertDialogCallback() {
						SharedPreferences sharedPre = getActivity().getSharedPreferences("shared_data",Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPre.edit();
						// remove the stored token and login state of the current user
						String email = sharedPre.getString("key_current_user_email", "");
						// The token is stored under the user's email as its key, which is how
						// SplashScreenActivity reads it back. The email therefore has to be read
						// before key_current_user_email is removed.
						editor.remove(email);
						editor.remove("key_current_user_email");
						editor.putBoolean("key_is_login", false);
						// commit writes synchronously, so key_is_login is already false when
						// SplashScreenActivity reads it on the next launch.
						editor.commit();
						
						// 清空全局变量
						UserUtils.getInstance().setUser(null);
						UserUtils.getInstance().setEmail(null);
						UserUtils.getInstance().setToken(null);
						
						Intent intent = new Intent(getActivity(),LoginActivity.class);
						startActivity(intent);
						// Finishing the host activity drops the settings screen from the back
						// stack, so pressing Back on the login screen does not return to it.
						getActivity().finish();	
					}
				});
				
			}
		});

		// Hides the logout button, the password row and the feedback row, together with their
		// separators. The unit, language and about rows stay visible.
		if(YHConstants.networkDisabled) {
			mLogoutButton.setVisibility(View.GONE);
			sepView.setVisibility(View.GONE);

			mChangePassWordButton.setVisibility(View.GONE);

			// remove feedback button
			View feedbackV = parentView.findViewById(R.id.setting_feedback);
			feedbackV.setVisibility(View.GONE);
			View sepFeedbackV = parentView.findViewById(R.id.feedback_sep_view);
			sepFeedbackV.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		// Matches on the tapped view's id. The two header icons open the side menus, and each
		// settings row starts its own activity.
		switch (v.getId()) {
		case R.id.btn_select_user:	
			menu.showSecondaryMenu();
			break;
		case R.id.btn_left_menu:
			menu.showMenu();
			break;
		case R.id.setting_change_password:		
			// The slide_in_left/slide_stay pair matches the slide_stay/slide_out_right exit that
			// UnitsActivity uses when it closes.
			intent = new Intent(getActivity(), ChangePassWordActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_stay); 
			
			break;
		case R.id.setting_unit:
			intent = new Intent(getActivity(), UnitsActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_stay); 
			break;
		case R.id.setting_multilingual:
			intent = new Intent(getActivity(), MultilingualActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_stay); 
			break;
		case R.id.setting_feedback:
			intent = new Intent(getActivity(), FeedbackActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_stay); 
			break;
		case R.id.setting_about:
			intent = new Intent(getActivity(), AboutActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_stay); 
			break;
			default:
			break;
		}
	}
}
