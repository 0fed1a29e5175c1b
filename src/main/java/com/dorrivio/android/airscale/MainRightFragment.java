/*
 * Right sliding-menu panel that lists the stored users so one can be chosen, added or deleted. The
 * current user is picked by the "key_is_login" flag in "shared_data": either the logged-in email's
 * record or the "Guest" record. getUsers builds the rows from the database with that user marked
 * selected and placed first. MyAdapter draws the rows and shows a delete button after a left swipe
 * on an unselected row. A tap on a row either opens LoginActivity or, when the network is
 * disabled, writes the login data itself and notifies the UserChangeListener. onResume rebuilds
 * the list each time, so changes made in other screens appear.
 */
package com.dorrivio.android.airscale;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import bean.User;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import data.DatabaseOperator;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import utils.RoundedImageView;
import utils.UserUtils;
import utils.WarnUtils;
import utils.YHConstants;

public class MainRightFragment extends BaseFragment {

    private User mCurrentUser;
    private boolean isLogin = false;

    /**
     * Called only by an offline switch in this panel, after saveLoginInfo has already reloaded
     * mCurrentUser for the chosen user.
     */
    public interface UserChangeListener {
        public void onUserChangeTo(User user);
    }

    private UserChangeListener mUserListener = null;

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }

    public void setUserChangeListener(UserChangeListener listener) {
        mUserListener = listener;
    }

    private SlidingMenu mMenu;

    public static MainRightFragment newInstance(SlidingMenu menu) {
        MainRightFragment mContent = new MainRightFragment();
        mContent.mMenu = menu;
        return mContent;
    }

    private RoundedImageView mRoundImageView;
    /**
     * Computed once when the class loads; initAvatarImageView looks for each user's "<email>.jpg"
     * here.
     */
    public static final String ALBUM_PATH
            = Environment.getExternalStorageDirectory() + "/AirScale/";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout parameters are not resolved against
        // the container.
        return inflater.inflate(R.layout.my_main_right, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        DatabaseOperator databaseOperator = new DatabaseOperator(getActivity());

        // The flag must be read before the lookup, and mCurrentUser must be set before initViews,
        // because getUsers reads its email.
        shouldGotoGuestMode();

        if(isLogin) {
            String email = UserUtils.getInstance().getEmail();
            this.mCurrentUser = databaseOperator.getUserByEmail(email);
        } else {
            this.mCurrentUser = databaseOperator.getUserByEmail("Guest");
            System.out.println(mCurrentUser.toString());
        }

        initViews();

        final ImageButton addBtn = (ImageButton)getView().findViewById(R.id.add_new_user);
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The starting value is overwritten in both branches: offline goes to
                // AddUserActivity, otherwise to LoginActivity, and both receive add_new_user true.
                Class<?> clazz = AddUserActivity.class;
                if(YHConstants.networkDisabled) {     // off line use mode.
                    clazz = AddUserActivity.class;
                }else {
                    clazz = LoginActivity.class;
                }

                Context curContext = getActivity();

                Intent addintent = new Intent();
                addintent.setClass(curContext, clazz);
                addintent.putExtra("add_new_user", true);
                curContext.startActivity(addintent);
            }
        });

    }

    private MyAdapter mAdapter;
    public void initViews() {
        // A fresh adapter and list are built on every call from onActivityCreated and onResume, so
        // visible delete buttons are reset to hidden.
        mAdapter = new MyAdapter(context, getUsers());
        mListView = (ListView) getView().findViewById(R.id.list);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        DatabaseOperator databaseOperator = new DatabaseOperator(getActivity());

        // A user chosen in the list while not logged in has set the login flag since.
        shouldGotoGuestMode();

        if(isLogin) {
            // Reloads by the email of the user already held, so this needs mCurrentUser set in
            // onActivityCreated or by a choice in the list first.
            mCurrentUser = databaseOperator.getUserByEmail(mCurrentUser.getEmail());
        } else {
            mCurrentUser = databaseOperator.getUserByEmail("Guest");
        }


        initViews();
    }

    private ListView mListView;
    /**
     * Skips only a record whose email and name are both "Guest". The selected row is inserted at
     * index 0 and the others are appended; for stored users A, B (current), C the list becomes B,
     * A, C. avatar starts as a File and becomes an Integer drawable id when that file does not
     * exist.
     */
    public ArrayList<UserList> getUsers() {
        DatabaseOperator operator = new DatabaseOperator(context);
        ArrayList<UserList> allUsers = new ArrayList<UserList>();

        ArrayList<User> users = operator.getUsers();
        String curEmail = mCurrentUser.getEmail();


        for (User user : users) {
            if(user.getEmail().equals("Guest") && user.getName().equals("Guest")) {
                // ignore guest
                continue;
            }

            File imagePath = initAvatarImageView(user.getEmail());

            UserList usr = new UserList();
            usr.avatar = imagePath;
            usr.userId = user.getId();
            usr.email = user.getEmail();
            usr.username = user.getName();
            // Selection is matched by email, which no two users share.
            usr.selected = user.getEmail().equals(curEmail);


            if(!imagePath.exists()) {
                Log.i("YH_DEBUG", "avatar image not exist, will user the default image");
                //男
                int imageDrawable = R.drawable.weight_girl;
                if(user.getGender() == 1) {
                    imageDrawable = R.drawable.weight_boy;
                }

                usr.avatar = imageDrawable;
            }

            if(usr.selected) {
                allUsers.add(0, usr);
            } else {
                allUsers.add(usr);
            }
        }

        return allUsers;
    }

    /**
     * Creates the album directory as a side effect and returns the path whether or not the file
     * exists; callers test exists themselves.
     */
    private File initAvatarImageView(String email) {
        File imageFileDir = new File(ALBUM_PATH);
        if(!imageFileDir.exists()) {
            Log.i("YH_DEBUG", "image dir not exist.");
            imageFileDir.mkdirs();
        }

        File imagePath = new File(imageFileDir, email + ".jpg");
        return imagePath;
    }

    /**
     * Row model. avatar holds either a File with the photo or an Integer drawable id, and getView
     * tells them apart with instanceof. showdel marks the one row whose delete button is visible.
     */
    private class UserList<E> {
        private E avatar = null;
        private String username = "";
        private boolean selected = false;
        private String email = "";
        private boolean showdel = false;
        private int userId = -1;
    }

    private class MyAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<UserList> users;
        private Context context;

        private MyAdapter(Context context, ArrayList<UserList> users) {
            this.context = context;
            this.users = users;
            // A null list is replaced by an empty one, so getCount and the loops never meet null.
            if(this.users==null) {
                this.users = new ArrayList<UserList>();
            }
            this.inflater = LayoutInflater.from(this.context);
        }

        @Override
        public int getCount() {
            return users.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the row model; rows are read from users
            // directly in getView.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyHolder holder;
            // Child views are looked up only when a row is first inflated; recycled rows reuse the
            // holder stored as their tag.
            if(convertView==null) {
                convertView = inflater.inflate(R.layout.my_main_inner_list_for_cities, null);

                mRoundImageView = (RoundedImageView) convertView.findViewById(R.id.right_fragment_round_avatar);

                holder = new MyHolder();
                holder.avatar = mRoundImageView;
                holder.title = (TextView) convertView.findViewById(R.id.inner_title);
                holder.img = (ImageView) convertView.findViewById(R.id.inner_img);
                holder.btn = (Button) convertView.findViewById(R.id.del_btn);

                convertView.setTag(holder);
            } else {
                holder = (MyHolder) convertView.getTag();
            }
            UserList userList = users.get(position);

            // title color and avatar
            int valId = R.color.color_translucent_white_50;
            if(userList.selected) {
                valId = R.color.color_white;
            }

            holder.title.setText(WarnUtils.EllipsisUserName(userList.username));
            holder.title.setTextColor(getResources().getColor(valId));
            if(userList.avatar instanceof Integer) {
                int avatarresid = (Integer)userList.avatar;
                holder.avatar.setImageResource(avatarresid);
            } else if(userList.avatar instanceof File) {
                File imagePath = (File) userList.avatar;
                Bitmap avatarBitmap = BitmapFactory.decodeFile(imagePath.getPath());
                holder.avatar.setImageBitmap(avatarBitmap);
            }

            // select item
            valId = R.drawable.ic_select_empty;
            if(userList.selected) {
                valId = R.drawable.ic_select_normal;
            }

            holder.img.setImageResource(valId);

            // show del
            valId = View.GONE;
            if(userList.showdel) {
                valId = View.VISIBLE;
            }
            holder.btn.setVisibility(valId);

            // Refreshed on every bind so the listeners below act on the row now shown in this
            // possibly recycled view.
            holder.userList = userList;
            final MyHolder curHolder = holder;
            // A new touch listener replaces the old one on each bind. A left swipe on the selected
            // row does nothing, so the current user never gets a delete button. clearDeleted runs
            // first, so at most one button shows.
            convertView.setOnTouchListener(new OnSwipeTouchListener(){
                @Override
                public void onSwipeLeft(View view) {
                    if(!curHolder.userList.selected) {
                        clearDeleted();
                        curHolder.userList.showdel = true;
                        notifyDataSetChanged();
                    }
                }

                @Override
                public void onClick(View view){
                    handleClick(curHolder);
                }
            });
            curHolder.btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked again at tap time because the selection may have moved since the
                    // button was shown.
                    if (!curHolder.userList.selected) {
                        handleDelUser(curHolder);
                    }
                }
            });
            return convertView;
        }

        private void clearDeleted() {
            for (UserList user : this.users) {
                user.showdel = false;
            }
        }

        private void clearSelected() {
            for (UserList user : this.users) {
                user.selected = false;
            }
        }

        /**
         * Runs only after the dialog is confirmed. It deletes the database row by id, drops the
         * row from the list, then removes the user's email key from the JSON stored under
         * "lastSyncTime". For example {"x":1,"y":2} becomes {"y":2} when "x" is deleted. With no
         * stored value nothing changes; unparsable JSON is printed and the preference is left as
         * it was.
         */
        private void handleDelUser(final MyHolder holder) {
            String msg = context.getString(R.string.act_del_user_note);
            WarnUtils.AlertDialog(context, msg, true, new WarnUtils.AlertDialogCallBack() {
                @Override
                public void alertDialogCallback() {
                    // delete local
                    DatabaseOperator databaseOperator = new DatabaseOperator(context);
                    databaseOperator.deleteUser(holder.userList.userId);
                    users.remove(holder.userList);
                    notifyDataSetChanged();

                    int mode = Context.MODE_PRIVATE;
                    String shareFileName = "shared_data";
                    String syncKey = "lastSyncTime";
                    SharedPreferences shared = context.getSharedPreferences(shareFileName, mode);
                    String userSyncTime = shared.getString(syncKey, null);

                    if(userSyncTime != null) {
                        try {
                            SharedPreferences.Editor editor = shared.edit();

                            JSONObject syncTimeStamp = new JSONObject(userSyncTime);
                            if (syncTimeStamp.has(holder.userList.email)) {
                                syncTimeStamp.remove(holder.userList.email);
                            }
                            editor.putString(syncKey, syncTimeStamp.toString());
                            editor.commit();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        /**
         * A tap on the selected row only hides delete buttons. Any other row is moved to the top
         * and made the only selected one. Online, LoginActivity is opened with the row's email;
         * the list is rebuilt from mCurrentUser on the next onResume.
         */
        private void handleClick(MyHolder holder) {
            if (holder.userList.selected) {
                clearDeleted();
                notifyDataSetChanged();
            } else {
                users.remove(holder.userList);
                clearDeleted();
                clearSelected();
                holder.userList.selected = true;
                users.add(0, holder.userList);

                if(!YHConstants.networkDisabled) {
                    Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                    loginIntent.putExtra("email", holder.userList.email);
                    loginIntent.putExtra("add_new_user", true);
                    getActivity().startActivity(loginIntent);
                } else {    // off line use mode.
                    // Offline there is no server token, so the current time in milliseconds as a
                    // decimal string is stored in its place.
                    String fakeToken = Long.toString(System.currentTimeMillis());
                    saveLoginInfo(holder.userList.email, fakeToken);
                    // saveLoginInfo has already reassigned mCurrentUser, so the listener receives
                    // the newly chosen user.
                    mMenu.toggle();
                    if(mUserListener != null) {
                        mUserListener.onUserChangeTo(mCurrentUser);
                    }

                    notifyDataSetChanged();
                }
            }
        }

        /**
         * Stores the current email, the token under a key equal to the email, and the login flag,
         * then commits synchronously. After that it updates the UserUtils singleton and reloads
         * mCurrentUser, which handleClick then passes on.
         */
        public void saveLoginInfo(String userEmail, String token) {
            SharedPreferences sharedPre=context.getSharedPreferences("shared_data", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor=sharedPre.edit();
            editor.putString("key_current_user_email", userEmail);
            editor.putString(userEmail, token);
            editor.putBoolean("key_is_login", true);
            editor.commit();

            UserUtils.getInstance().setEmail(userEmail);
            UserUtils.getInstance().setToken(token);

            DatabaseOperator databaseOperator = new DatabaseOperator(context);
            mCurrentUser = databaseOperator.getUserByEmail(userEmail);
            UserUtils.getInstance().setUser(mCurrentUser);
        }

    }

    private class MyHolder {
        private RoundedImageView avatar;
        private TextView title;
        private ImageView img;
        private Button btn;
        private UserList userList;
    }

    /**
     * Reads "key_is_login" from "shared_data", giving false when the key was never written;
     * saveLoginInfo sets it true.
     */
    private void shouldGotoGuestMode() {
        SharedPreferences shared = getActivity().getSharedPreferences(
                "shared_data", Context.MODE_PRIVATE);

        setLogin(shared.getBoolean("key_is_login", false));
    }


}
