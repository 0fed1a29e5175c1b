/*
 * Left sliding-menu panel that shows the current user's name and avatar and swaps the main content
 * area between four screens. On start it reads the login flag from the "shared_data" preferences.
 * It then loads either the logged-in user's record by email or the "Guest" record and shows its
 * name; refreshUI repeats that and also loads the avatar. Each menu-row click replaces the
 * slidingmenu_content container with a new fragment and closes the menu. lastFragmentIndex records
 * which screen is shown, so a tap on the current one does not rebuild it. Tapping the avatar opens
 * the user editor for a result.
 */
package com.dorrivio.android.airscale;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.User;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import data.DatabaseOperator;

import java.io.File;

import utils.UserUtils;
import utils.WarnUtils;

public class MainLeftFragment extends BaseFragment {

    public static String logTag = "Carlos";
    /**
     * Request code passed when the avatar opens UserEditActivity; onActivityResult hands any
     * result straight to the superclass and does nothing else with it.
     */
    public static int kRequestCodeUserInfo = 100;
    private LinearLayout layoutChartView;
    private LinearLayout layoutHomepage;
    private LinearLayout layoutScaleView;
    private LinearLayout layoutSetting;
    private LinearLayout layoutHealthAnalysis;
    ImageView avatarImageView;
    private User currentUser;
    private boolean isLogin = false;


    /**
     * Set only by newInstance. A fragment built any other way keeps this null, yet onClick passes
     * it to every content fragment it creates and calls toggle on it.
     */
    private SlidingMenu menu;

    /**
     * Index of the content screen now shown: 0 home page, 1 scale, 2 chart, 3 settings. Because it
     * starts at 1, a first tap on the scale row replaces nothing and only closes the menu.
     */
    int lastFragmentIndex = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout parameters are not resolved against
        // the container.
        return inflater.inflate(R.layout.my_main_left, null);
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here rather than in onCreateView because initViews calls getView(),
        // which returns the layout only after onCreateView has returned it.
        initViews();
    }

    public static MainLeftFragment newInstance(SlidingMenu menu) {
        MainLeftFragment mContent = new MainLeftFragment();
        mContent.menu = menu;
        return mContent;
    }

    private void initViews() {
        View parentView = getView();

        layoutHomepage = (LinearLayout) parentView.findViewById(R.id.layout_home_page_item);  // user home page
        layoutScaleView = (LinearLayout) parentView.findViewById(R.id.layout_scale_item);
        layoutChartView = (LinearLayout) parentView.findViewById(R.id.layout_chart_item);
        layoutSetting = (LinearLayout) parentView.findViewById(R.id.layout_leftmenu_setting);

        // The fragment itself is the listener for all four rows, so every tap arrives in onClick
        // and is told apart by view id.
        layoutHomepage.setOnClickListener(this);
        layoutScaleView.setOnClickListener(this);
        layoutChartView.setOnClickListener(this);
        layoutSetting.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so a login flag changed while the fragment was stopped is read
        // again before the name is shown.
        initName();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * The passed user is stored first. initName then replaces currentUser with the record reloaded
     * by login state, and initAvatarImage takes its user from UserUtils, so the name and avatar
     * shown come from those lookups.
     */
    public void refreshUI(User user) {
        currentUser = user;

        initName();
        initAvatarImage();
    }

    /**
     * The login flag must be read before the lookup below, since it picks between the saved email
     * and the "Guest" record. getName is then called on the result, so the chosen record has to
     * exist in the database.
     */
    private void initName() {
        DatabaseOperator databaseOperator = new DatabaseOperator(getActivity());

        shouldGotoGuestMode();

        if(isLogin) {
            String email = UserUtils.getInstance().getEmail();
            this.currentUser = databaseOperator.getUserByEmail(email);
        } else {
            this.currentUser = databaseOperator.getUserByEmail("Guest");
        }

        // show name
        TextView nametv = (TextView) getActivity().findViewById(R.id.left_menu_name_text_view);
        String name = currentUser.getName();
        nametv.setText(WarnUtils.EllipsisUserName(name));
    }

    public void initAvatarImage() {
        avatarImageView = (ImageView) getView().findViewById(R.id.round_avatar);


        // The directory is created if absent. The avatar is expected at "<email>.jpg" inside it;
        // for example, an email value "amy" gives amy.jpg.
        File imageFileDir = new File(UserEditActivity.ALBUM_PATH);
        if(!imageFileDir.exists()) {
            Log.i("YH_DEBUG", "image dir not exist.");
            imageFileDir.mkdirs();
        }

        UserUtils userUtils = UserUtils.getInstance();
        BugUtil.checkUser(getActivity());
        User user = userUtils.getUser();
        File imagePath = new File(imageFileDir, userUtils.getEmail() + ".jpg");

        if(!imagePath.exists()) {   // not found the image then use the default icon
            Log.i("YH_DEBUG", "avatar image not exist, will user the default image");
            // Gender 1 gets the boy drawable; any other value, including unset, gets the girl
            // drawable.
            if(user.getGender() == 1) {
                //男
                avatarImageView.setImageResource(R.drawable.weight_boy);
            } else {
                avatarImageView.setImageResource(R.drawable.weight_girl);
            }
        } else {
            // BitmapFactory.decodeFile returns null for a file it cannot decode, which leaves the
            // view with no image.
            Bitmap avatarBitmap = BitmapFactory.decodeFile(imagePath.getPath());
            avatarImageView.setImageBitmap(avatarBitmap);
        }


        // Attached again on every call. overridePendingTransition comes right after
        // startActivityForResult so the slide-up animation applies to that transition.
        avatarImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("edit_mode", UserEditActivity.EditMode.EDIT_MODE_MODIFY);
                intent.setClass(getActivity(), UserEditActivity.class);
                startActivityForResult(intent, kRequestCodeUserInfo);
                getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_stay);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public int getLastFragmentIndex() {
        return lastFragmentIndex;
    }

    public void setLastFragmentIndex(int lastFragmentIndex) {
        this.lastFragmentIndex = lastFragmentIndex;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Every case follows one pattern: replace the content only when another screen is
            // shown, record the new index, then close the menu if it is open.
            case R.id.layout_scale_item:   //体重
                //如果正在显示的不是体重秤，就切换成
                if(lastFragmentIndex!=1){
                    getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.slidingmenu_content, MainFragment.newInstance(menu))
                        .commit();
                    lastFragmentIndex = 1;
                }
                // Toggled only when the activity's ismIsViewClosed() returns false; the same check
                // guards each case.
                if(!((MainSlidingActivity)getActivity()).ismIsViewClosed()){
                    menu.toggle();
                }
                break;
            case R.id.layout_home_page_item:
                if(lastFragmentIndex != 0) {
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.slidingmenu_content, HomePageFragment.newInstance(menu))
                            .commit();
                    lastFragmentIndex = 0;
                }
                if(!((MainSlidingActivity)getActivity()).ismIsViewClosed()){
                    menu.toggle();
                }
                break;

            case R.id.layout_chart_item:
                //如果正在显示的不是曲线图，就切换成
                if(lastFragmentIndex != 2) {
                    getActivity().getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.slidingmenu_content, ChartFragment.newInstance(menu))
                            .commit();
                    lastFragmentIndex = 2;
                }
                if(!((MainSlidingActivity)getActivity()).ismIsViewClosed()){
                    menu.toggle();
                }
                break;

            case R.id.layout_leftmenu_setting:  //设置
                //如果正在显示的不是设置页面，就切换成
                if(lastFragmentIndex!=3) {
                    getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.slidingmenu_content,
                            SettingsFragment.newInstance(menu)).commit();
                    lastFragmentIndex = 3;
                }
                if(!((MainSlidingActivity)getActivity()).ismIsViewClosed()){
                    menu.toggle();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Reads "key_is_login" from "shared_data", giving false when the key was never written;
     * MainRightFragment's saveLoginInfo writes it true.
     */
    private void shouldGotoGuestMode() {
        SharedPreferences shared = getActivity().getSharedPreferences(
                "shared_data", Context.MODE_PRIVATE);

        setLogin(shared.getBoolean("key_is_login", false));
    }
}
