/*
 * Shows one user's weight records as a scrolling chart, with the selected record's weight, goal
 * weight, fat and BMI in text fields beside it. Each resume rebuilds the views and posts a delayed
 * message. The handler then starts a DataTask that loads and sorts the user's records off the main
 * thread. The task's onPostExecute hands the records to the ChartView and refreshes the text.
 * Swipes and arrow buttons move the selection or cycle through three time ranges held in mModeArr
 * and mStepArr at index mModeIdx. onPause cancels the task and drops pending messages, so a load
 * requested before the pause does not deliver results after it.
 */
package com.dorrivio.android.airscale;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bean.Record;
import bean.User;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import data.DatabaseOperator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import utils.DateUtils;
import utils.FormulaConverter;
import utils.UserUtils;
import utils.YHConstants;

public class ChartFragment extends BaseFragment {
    private static final String DEBUG_TAG = "Chart fragment.";
    /**
     * The only message the handler acts on; each one starts a fresh record load for the current
     * user.
     */
    private static final int MSG_UPDATE_CHARVIEW = 1;

    private TextView mDateText;
    private ImageButton mPreDateBtn;
    private ImageButton mNextDateBtn;
    private ImageButton mTodayBtn;
    private SlidingMenu menu;
    private ImageView leftMask;
    private ImageView accountMask;
    private ChartView chartView;
    /**
     * Parallel arrays: mModeArr[i] is the number of grid steps across one screen and mStepArr[i]
     * the days per step, so the three entries show 7, 30 and 90 days.
     */
    private int[] mModeArr;
    private int[] mStepArr;
    /**
     * Index into both arrays, kept in 0..2 by the wrap-around in enlargeTimeRange and
     * narrowTimeRange.
     */
    private int mModeIdx;
    private DataTask mDataTask;
    /**
     * Record whose values the text fields show; it is always read back from chartView after the
     * selection changes, and is null when there are no records.
     */
    private Record mCurrentRecord;
    private User mCurrentUser;
    private int mUnitValue;
    private float mWeight;
    private float mBMIValue;
    private float mFatValue;
    private float mGoalWeight;
    private Toast mToast;

    /**
     * The menu is kept in a field and used by onClick to open the left or the secondary menu.
     */
    public static ChartFragment newInstance(SlidingMenu menu) {
        ChartFragment newFragment = new ChartFragment();
        newFragment.menu = menu;
        return newFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so layout params on the layout's root element are not
        // applied.
        return inflater.inflate(R.layout.fragment_chart, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the views, listeners, unit, user and range index are all read
        // again and a new load is scheduled each time.
        initViews();
        bindListener();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mDataTask != null) {
            mDataTask.cancel(true);
            mDataTask = null;
        }

        // Pending load requests are dropped as well; otherwise a delayed message could start a
        // task after the pause.
        mHandler.removeMessages(MSG_UPDATE_CHARVIEW);
    }
    
    private void bindListener(){
    	// Both side-menu fragments are looked up in the activity. The listener links a user change
    	// in the right menu to a reload here and a refresh of the left menu.
    	final FragmentManager fm = getActivity().getSupportFragmentManager();
    	final MainLeftFragment leftFragment = (MainLeftFragment) fm.findFragmentById(R.id.slidingmenu_menu);
        final MainRightFragment rightFragment = (MainRightFragment) fm.findFragmentById(R.id.slidingmenu_menu_2);
        
        MainRightFragment.UserChangeListener listener = new MainRightFragment.UserChangeListener() {
			
			@Override
			public void onUserChangeTo(User user) {
                // The fragment may no longer be attached when the menu reports a change, and
                // initViews needs the activity and the view.
                if (getActivity() != null) {
                	initViews();
                	leftFragment.refreshUI(user);
                }
			}
		};
		
		rightFragment.setUserChangeListener(listener);
    }

    private void initViews() {
        View parent = getView();

        // These arrays are reassigned on each call, and the range index goes back to the first
        // entry, the 7-day view.
        mModeArr = new int[]{7, 6, 6};
        mStepArr = new int[]{1, 5, 15};
        mModeIdx = 0;
        mUnitValue = SharedPreferencesHelper.getCurrentUnit(getActivity());
        BugUtil.checkUser(getActivity());
        mCurrentUser = UserUtils.getInstance().getUser();

        leftMask = (ImageView) parent.findViewById(R.id.btn_left_menu);
        accountMask = (ImageView) parent.findViewById(R.id.btn_select_user);
        chartView = (ChartView) parent.findViewById(R.id.chart_view);
        mDateText = (TextView) parent.findViewById(R.id.chart_date);
        mPreDateBtn = (ImageButton) parent.findViewById(R.id.chart_date_left_arrow);
        mNextDateBtn = (ImageButton) parent.findViewById(R.id.chart_date_right_arrow);
        mTodayBtn = (ImageButton) parent.findViewById(R.id.chart_date_return_today);

        // The fragment itself is the click listener; onClick dispatches on the view id.
        mPreDateBtn.setOnClickListener(this);
        mNextDateBtn.setOnClickListener(this);
        mTodayBtn.setOnClickListener(this);
        leftMask.setOnClickListener(this);
        accountMask.setOnClickListener(this);

        chartView.setUnitValue(mUnitValue);
        // Horizontal swipes move the selected record by one. Vertical swipes change the range: up
        // narrows it and down enlarges it.
        chartView.setOnTouchListener(new OnSwipeTouchListener() {

            @Override
            public void onSwipeLeft(View v) {
                selectNextItem();
            }

            @Override
            public void onSwipeRight(View v) {
                selectPreItem();
            }

            @Override
            public void onSwipeTop(View v) {
                narrowTimeRange();
            }

            @Override
            public void onSwipeBottom(View v) {
                enlargeTimeRange();
            }
        });

        updateUiText();
        // The load starts through mHandler after 200 ms. Until it finishes, the text keeps
        // whatever mCurrentRecord held, which is zeros on the first run.
        refreshCharView(200);
    }

    private void updateUiText() {
        View parent = getView();

        // Values are zeroed first, so with no current record every field shows 0 and the date is
        // blank.
        mWeight = 0.0f;
        mBMIValue = 0.0f;
        mFatValue = 0.0f;
        mGoalWeight = 0.0f;
        String curDateStr = "";

        if (null != mCurrentRecord) {
            mWeight = mCurrentRecord.getWeight();
            float height = mCurrentUser.getHeight();
            // The 0.01 factors treat the height as centimetres. For 70 kg and 175 cm this is 70 /
            // 3.0625 = 22.86, shown as 22.9.
            mBMIValue = mWeight / (height * height * 0.01f * 0.01f);
            mFatValue = mCurrentRecord.getFat();
            mGoalWeight = mCurrentUser.getGoalWeight();
            curDateStr = DateUtils.getStringFromDate(mCurrentRecord.getTime(), "yyyy-MM-dd");
        }

        // Conversion comes after the BMI step, which must use the kilogram weight. The goal weight
        // is converted too; fat is a percentage and is left as is.
        if (mUnitValue != YHConstants.WeightUnit.WEIGHT_UNIT_KG) {
            mWeight = FormulaConverter.kg2lb(mWeight);
            mGoalWeight = FormulaConverter.kg2lb(mGoalWeight);
        }

        TextView txtView = (TextView) parent.findViewById(R.id.chart_weight_value);
        txtView.setText("" + mWeight);

        TextView txtView1 = (TextView) parent.findViewById(R.id.chart_weight_unit);
        txtView1.setText(YHConstants.WeightUnit.WEIGHT_UNIT_KG == mUnitValue ? "kg" : "lbs");

        TextView txtView2 = (TextView) parent.findViewById(R.id.chart_goal_weight_value);
        txtView2.setText("" + mGoalWeight);

        TextView txtView3 = (TextView) parent.findViewById(R.id.chart_fat_value);
        txtView3.setText("" + mFatValue);

        TextView txtView4 = (TextView) parent.findViewById(R.id.chart_bmi);
        // A fixed locale keeps the decimal separator the same whatever the device's locale.
        txtView4.setText(String.format(Locale.CHINA, "%.1f", mBMIValue));

        mDateText.setText(curDateStr);
    }

    private void refreshCharView(int delayMilSec) {
        // No load is started without a user whose id is positive; the chart then keeps what it
        // already had.
        if (null != mCurrentUser && mCurrentUser.getId() > 0) {
            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_CHARVIEW, delayMilSec);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_select_user:
                menu.showSecondaryMenu();
                break;
            case R.id.btn_left_menu:
                menu.showMenu();
                break;
            case R.id.chart_date_left_arrow:
                selectPreItem();
                break;
            case R.id.chart_date_right_arrow:
                selectNextItem();
                break;
            case R.id.chart_date_return_today:
                // Selects the newest record, scrolls the chart to it and shows its values.
                chartView.jumpToLatest();
                chartView.startAnimation();
                mCurrentRecord = chartView.getCurrentRecord();
                updateUiText();
                break;
            default:
                break;
        }
    }

    /**
     * Moves one record back in time. At the first record setCurrentRecord leaves the index
     * unchanged, so the same record is shown again.
     */
    private void selectPreItem() {
        chartView.setCurrentRecord(-1);
        chartView.startAnimation();
        mCurrentRecord = chartView.getCurrentRecord();
        updateUiText();
    }

    /**
     * Moves one record forward; at the newest record the selection stays where it is.
     */
    private void selectNextItem() {
        chartView.setCurrentRecord(1);
        chartView.startAnimation();
        mCurrentRecord = chartView.getCurrentRecord();
        updateUiText();
    }

    /**
     * Steps to the next wider range and wraps from index 2 back to 0, so 90 days is followed by 7
     * days.
     */
    private void enlargeTimeRange() {
        ++mModeIdx;
        if (mModeIdx >= mModeArr.length) {
            mModeIdx = 0;
        }

        // setRange rebuilds the nodes only when step or mode differ from those already applied.
        chartView.setRange(mStepArr[mModeIdx], mModeArr[mModeIdx]);
        chartView.invalidate();
        showToast();
    }

    /**
     * Steps to the next narrower range and wraps from index 0 to 2, so 7 days is followed by 90
     * days.
     */
    private void narrowTimeRange() {
        --mModeIdx;
        if (mModeIdx < 0) {
            mModeIdx = mModeArr.length - 1;
        }

        chartView.setRange(mStepArr[mModeIdx], mModeArr[mModeIdx]);
        chartView.invalidate();
        showToast();
    }

    /**
     * Any toast still showing is cancelled so that quick swipes show only the newest range. The
     * string resource is picked by mModeIdx: week text for 0, month for 1, three months for 2.
     */
    private void showToast() {
        if (null != mToast) {
            mToast.cancel();
        }

        int resId = R.string.week_text;
        if (1 == mModeIdx) {
            resId = R.string.month_text;
        }

        if (2 == mModeIdx) {
            resId = R.string.three_month_text;
        }

        mToast = Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT);
        mToast.show();
    }

    /**
     * Loads one user's records in the background and applies them to the chart on the main thread.
     */
    class DataTask extends AsyncTask<Void, Void, ArrayList<Record>> {
        private int mUserId;
        private int mTimeStep;
        private int mTimeMode;

        /**
         * Mode and step are captured when the task is built, so the range applied on completion is
         * the one current when the load was requested.
         */
        public DataTask(int userId) {
            mUserId = userId;
            mTimeMode = mModeArr[mModeIdx];
            mTimeStep = mStepArr[mModeIdx];
        }

        @Override
        protected ArrayList<Record> doInBackground(Void... voids) {
            // Runs the database read at the lowest thread priority.
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);

            // Orders records oldest first. ChartView depends on this order: setRange takes the
            // first and last records as its time bounds, and the visible-node scans assume x grows
            // with index.
            Comparator<Record> comp = new Comparator<Record>() {
                public int compare(Record lhr, Record rhr) {
                    long time1 = lhr.getTime().getTime();
                    long time2 = rhr.getTime().getTime();
                    return (time1 > time2) ? 1 : (time1 < time2) ? -1 : 0;
                }
            };

            DatabaseOperator databaseOperator = new DatabaseOperator(getActivity());
            ArrayList<Record> records = databaseOperator.getRecordsOfUser(mUserId);

            Collections.sort(records, comp);
            return records;
        }

        @Override
        protected void onPostExecute(ArrayList<Record> records) {
            // An empty result clears the chart and the values, so nothing of an earlier user stays.
            mDataTask = null;
            // A null result returns without touching the chart.
            if (null == records) {
                return;
            }

            // The newest record starts out selected; with no records none is.
            chartView.setRecords(records, records.size() - 1);
            // This must follow setRecords. setRecords zeroes the stored step and mode, so this
            // call always rebuilds the nodes for a new list that holds records.
            chartView.setRange(mTimeStep, mTimeMode);
            // Read back from the view so the fragment and the chart agree on the selection; this
            // is null for an empty list.
            mCurrentRecord = chartView.getCurrentRecord();

            updateUiText();
            // Redraws with the new nodes, because setRange does not invalidate the view itself.
            chartView.invalidate();
        }
    }

    /**
     * Uses the looper of the thread that builds the fragment, and the task is started from that
     * thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_CHARVIEW:
                    // A load already running is cancelled so that only the newest request delivers
                    // records.
                    if (null != mDataTask) {
                        mDataTask.cancel(true);
                    }
                    mDataTask = new DataTask(mCurrentUser.getId());
                    // The thread-pool executor lets this task run alongside other AsyncTasks
                    // instead of queueing behind them.
                    mDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    break;
            }

            super.handleMessage(msg);
        }
    };
}
