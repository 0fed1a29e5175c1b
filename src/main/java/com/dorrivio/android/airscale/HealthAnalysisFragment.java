/*
 * Shows a scrollable text area, a test button and two top-bar buttons tied to a SlidingMenu. The
 * test button puts a fixed token and email on the UserUtils singleton and asks
 * YHCloudServiceClient for that user's info. It builds a User from the rep.data fields of the
 * reply and adds it through UserUtils; a failure shows the network-error alert. The top-bar
 * buttons are wired in onActivityCreated and route to onClick, which opens the left or secondary
 * menu of the SlidingMenu passed to newInstance.
 */
package com.dorrivio.android.airscale;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import bean.User;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import utils.DateUtils;
import utils.UserUtils;
import utils.WarnUtils;
import utils.YHCloudServiceClient;

public class HealthAnalysisFragment extends BaseFragment {

    private static final String TAG = "BaseFragment";
    private TextView show;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_health_analysis, null,
                false);

        show = (TextView) view.findViewById(R.id.show);
        show.setMovementMethod(new ScrollingMovementMethod());
        show.setText("hello:");


        final Button adduser = (Button) view.findViewById(R.id.adduser);

        adduser.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {

                //测试链接
                final UserUtils theuser = UserUtils.getInstance();
                theuser.setToken("YOUR_TOKEN");
                theuser.setEmail("tester@mail.example");

                //获取用户属性
              YHCloudServiceClient.getUserInfo(theuser.getToken(), new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {
                            // All fields come from rep.data; a missing key throws JSONException,
                            // which is printed and skips addUser, yet the success log below still
                            // runs.
                            JSONObject obj  = response.getJSONObject("rep").getJSONObject("data");
                            User usernew = new User();

                            // The reply carries no email, so it is copied from the singleton,
                            // which was set before the request.
                            usernew.setEmail(theuser.getEmail());
                            usernew.setGoalWeight((float) obj.getDouble("goalWeight"));
                            // The birthday arrives as text in yyyy-MM-dd form; goalWeight and
                            // height arrive as doubles and are narrowed to float.
                            usernew.setBirthday(DateUtils.getDateFromString(obj.getString("birthday"), "yyyy-MM-dd"));
                            usernew.setName(obj.getString("name"));
                            usernew.setHeight((float) obj.getDouble("height"));
                            usernew.setGender(obj.getInt("gender"));
                            theuser.addUser(getActivity(),usernew);



                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.d(TAG,"load user info success"+response.toString());
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // errorResponse is null when the body was not JSON; string concatenation
                        // then prints "null" instead of throwing.
                        Log.d(TAG,"load user info failure"+errorResponse);
                        if (errorResponse != null) {
                            Log.d(TAG, errorResponse.toString());
                        }
                        WarnUtils.AlertDialog(getActivity(),
                                getString(R.string.act_log_txt_net_error),
                                false, null);
                    }
                });

            }

        });


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    public static HealthAnalysisFragment newInstance(SlidingMenu menu) {
        HealthAnalysisFragment contentFragment = new HealthAnalysisFragment();
        // menu is set only by this factory, and onClick relies on it.
        contentFragment.menu = menu;
        return contentFragment;
    }

    private SlidingMenu menu;
    private ImageView imageViewLeftMenu;
    private ImageView imageViewSelectUser;


    private void initViews() {
        // getView is non-null here because onCreateView has already returned the inflated view.
        View content = getView();
        imageViewLeftMenu = (ImageView) content.findViewById(R.id.btn_left_menu);
        imageViewSelectUser = (ImageView) content.findViewById(R.id.btn_select_user);

        imageViewLeftMenu.setOnClickListener(this);
        imageViewSelectUser.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The select-user button opens the secondary menu and the left-menu button opens the
            // main one; other ids are ignored.
            case R.id.btn_select_user:
                menu.showSecondaryMenu();
                break;
            case R.id.btn_left_menu:
                menu.showMenu();
                break;
        }
    }



}
