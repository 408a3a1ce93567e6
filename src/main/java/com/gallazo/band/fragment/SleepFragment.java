/*
 * Shows one day's sleep totals from the band: deep, shallow and wakeup values read from DBManager
 * under a yyyy-MM-dd key, plus the deep-plus-shallow sum as hours, minutes and a donut measured
 * against eight hours. The date picker and the previous/next buttons change the selected day,
 * reload mSleepData from the database and call update(). A swipe refresh asks the band to sync
 * through BleUtils. response() decodes the nine-byte reply, saves it, and redraws only when its
 * date is the one on screen. A ten-second handler timer stops the spinner if no reply arrives.
 */
package com.gallazo.band.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallazo.band.R;
import com.gallazo.band.activity.ShareActivity;
import com.gallazo.band.data.SleepData;
import com.gallazo.band.db.DBManager;
import com.gallazo.band.utils.BleUtils;
import com.gallazo.band.utils.DateUtils;
import com.gallazo.band.view.DincondFontTextView;
import com.gallazo.band.view.HealthItemView;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SleepFragment extends BleBaseFragment implements OnDateSetListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "SleepFragment";
    /**
     * Ten 365-day years in milliseconds (10 × 365 × 86,400,000). Used as the earliest date the
     * picker offers.
     */
    private static final long TEN_YEARS = 315360000000L;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private SwipeRefreshLayout mRefreshLayout;
    private Handler mHandler;

    private LinearLayout mProgressLayout = null;
    private HealthItemView mDeepSleepItem = null;
    private HealthItemView mShallowSleepItem = null;
    private HealthItemView mWakeupItem = null;
    private HealthItemView mSleepQualityItem = null;
    private DincondFontTextView mHourTv = null;
    private DincondFontTextView mMinTv = null;
    private DonutProgress mDonutProgress = null;
    private Button mShareBtn = null;
    private LinearLayout mDateLayout = null;
    private TextView mDateTv = null;
    private ImageButton mPreBtn = null;
    private ImageButton mNextBtn = null;

    /**
     * mSelectedDate, mSelectedDateStr and mSleepData describe the same day and are always replaced
     * together before update() runs.
     */
    private Date mSelectedDate = null;
    private String mSelectedDateStr = "";
    private SleepData mSleepData = new SleepData();

    private TimePickerDialog mDialogDate = null;

    /**
     * This format produces the database key and the string that response() builds, so the two must
     * match for the equals check there to succeed.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    private DBManager mDBManager = null;

    public SleepFragment() {
    }

    public static SleepFragment newInstance(String param1, String param2) {
        SleepFragment fragment = new SleepFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "onCreate");
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // Bound to the main looper so that closeRefreshRunnable touches the refresh view on the UI
        // thread.
        mHandler = new Handler(Looper.getMainLooper());
        mDBManager = new DBManager(getActivity());

        // The screen starts on today's date.
        mSelectedDate = new Date(); // current date
        mSelectedDateStr = formatter.format(mSelectedDate); // current date string
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sleep, container, false);

        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.graphRefresh);
        mRefreshLayout.setOnRefreshListener(this);

        mDeepSleepItem = (HealthItemView) view.findViewById(R.id.item_deep_sleep);
        mShallowSleepItem = (HealthItemView) view.findViewById(R.id.item_shallow_sleep);
        mWakeupItem = (HealthItemView) view.findViewById(R.id.item_wakeup);
        mSleepQualityItem = (HealthItemView) view.findViewById(R.id.item_sleep_quality);

        mDonutProgress = (DonutProgress) view.findViewById(R.id.donut_progress);
        mHourTv = (DincondFontTextView) view.findViewById(R.id.tv_hour);
        mMinTv = (DincondFontTextView) view.findViewById(R.id.tv_min);

        mProgressLayout = (LinearLayout) view.findViewById(R.id.layout_progress);
        mProgressLayout.setOnClickListener(this);

        mDateTv = (TextView) view.findViewById(R.id.tv_date);
        mDateLayout = (LinearLayout) view.findViewById(R.id.layout_date);
        mDateLayout.setOnClickListener(this);

        mShareBtn = (Button) view.findViewById(R.id.btn_share);
        mShareBtn.setOnClickListener(this);
        mPreBtn = (ImageButton) view.findViewById(R.id.btn_pre);
        mPreBtn.setOnClickListener(this);
        mNextBtn = (ImageButton) view.findViewById(R.id.btn_next);
        mNextBtn.setOnClickListener(this);

        // The views exist only after inflation, so the first database load and update() happen
        // here rather than in onCreate.
        mSleepData = mDBManager.getSleepData(mSelectedDateStr);
        update();
        return view;
    }

    /**
     * Copies mSleepData into every view. Callers must assign mSleepData and mSelectedDateStr
     * first.
     */
    private void update() {
        mDateTv.setText(mSelectedDateStr);
        mDeepSleepItem.setValueText(mSleepData.mDeepSleep + "");
        mWakeupItem.setValueText(mSleepData.mWakeup + "");
        mShallowSleepItem.setValueText(mSleepData.mShallowSleep + "");
        // Wakeup is not counted as sleep. With deep 200 and shallow 100, sleepTime is 300, which
        // shows as 5 h 0 min.
        int sleepTime = mSleepData.mDeepSleep + mSleepData.mShallowSleep;
        mHourTv.setText((sleepTime / 60) + "");
        mMinTv.setText((sleepTime % 60) + "");
        // Integer percent of an 8-hour (480) target, capped at 100. For example, 300 × 100 / 480 =
        // 62.
        int progress = sleepTime >= 8 * 60 ? 100 : sleepTime * 100 / (8 * 60);
        mDonutProgress.setProgress(progress);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_date:
            case R.id.layout_progress:
                // The picker is built once and then reused, so its min, max and current millis are
                // fixed when the user first opens it.
                if (null == mDialogDate) {
                    mDialogDate = new TimePickerDialog.Builder()
                            .setType(Type.YEAR_MONTH_DAY)
                            .setThemeColor(getResources().getColor(R.color.blue))
                            .setTitleStringId(getString(R.string.date_picker))
                            .setSureStringId(getString(R.string.picker_sure))
                            .setCancelStringId(getString(R.string.picker_cancel))
                            .setYearText("")
                            .setMonthText("")
                            .setDayText("")
                            .setMinMillseconds(System.currentTimeMillis() - TEN_YEARS)
                            .setMaxMillseconds(System.currentTimeMillis())
                            .setCurrentMillseconds(System.currentTimeMillis())
                            .setCallBack(this)
                            .build();
                }
                // The date-label tap and the donut tap both open this dialog. The chosen day comes
                // back through onDateSet().
                mDialogDate.show(getActivity().getSupportFragmentManager(), getString(R.string.date_picker));
                break;

            case R.id.btn_share:
                Intent shareIntent = new Intent(getActivity(), ShareActivity.class);
                shareIntent.putExtra("type", "sleep");
                // Sends the values of the day now on screen, as they were loaded or received.
                shareIntent.putExtra("date", mSleepData.mDate);
                shareIntent.putExtra("deep_sleep", mSleepData.mDeepSleep);
                shareIntent.putExtra("shallow_sleep", mSleepData.mShallowSleep);
                shareIntent.putExtra("wakeup", mSleepData.mWakeup);
                startActivity(shareIntent);
                break;

            // The previous-day database record is loaded first. The screen moves only if that
            // record carries a non-empty date. Otherwise it stays on the current day and shows a
            // toast.
            case R.id.btn_pre:
                Date preDate = DateUtils.getPreDay(mSelectedDate);
                String preDateStr = formatter.format(preDate);
                SleepData preData = mDBManager.getSleepData(preDateStr);
                if (!preData.mDate.isEmpty()) {
                    mSelectedDate = preDate;
                    mSelectedDateStr = preDateStr;
                    mSleepData = preData;
                    update();
                } else {
                    Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
                }
                break;

            // Works like the previous-day case but steps one day forward.
            case R.id.btn_next:
                Date nextDate = DateUtils.getNextDay(mSelectedDate);
                String nextDateStr = formatter.format(nextDate);
                SleepData nextData = mDBManager.getSleepData(nextDateStr);
                if (!nextData.mDate.isEmpty()) {
                    mSelectedDate = nextDate;
                    mSelectedDateStr = nextDateStr;
                    mSleepData = nextData;
                    update();
                } else {
                    Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onConnectChange(boolean result) {
        super.onConnectChange(result);
    }

    @Override
    public void response(final byte cmd, final byte key, final byte[] data) {
        // Views and mSleepData are changed only inside this runnable, which runs on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // sleep data reply from the band
                if (BleUtils.CMD_SPORT_DATA == cmd && BleUtils.KEY_SLEEP_RESP == key) {
                    // Any sleep reply ends the refresh and cancels the fallback timer, even a
                    // reply with the wrong length.
                    mRefreshLayout.setRefreshing(false);
                    mHandler.removeCallbacks(closeRefreshRunnable);
                    // Only a nine-byte payload is decoded: three date bytes, then three 16-bit
                    // values.
                    if (data.length == 9) {
                        SleepData sleepData = new SleepData();
                        // Each byte is zero-padded to two digits and prefixed with "20" to form
                        // the yyyy-MM-dd key.
                        sleepData.mDate = "20" + String.format("%02d", data[0]) + "-" + String.format("%02d", data[1]) + "-" + String.format("%02d", data[2]);
                        // Big-endian unsigned 16-bit values. Masking with 0xFF stops sign
                        // extension, so bytes 0x01 and 0x2C give 256 + 44 = 300.
                        sleepData.mDeepSleep = ((data[3] & 0xFF) << 8) | (data[4] & 0xFF);
                        sleepData.mShallowSleep = ((data[5] & 0xFF) << 8) | (data[6] & 0xFF);
                        sleepData.mWakeup = ((data[7] & 0xFF) << 8) | (data[8] & 0xFF);
                        Log.i(TAG, "response, date=" + sleepData.mDate
                                + ", deepSleep=" + sleepData.mDeepSleep + ", shallowSleep=" + sleepData.mShallowSleep + ", wakeup=" + sleepData.mWakeup);
                        // The record is stored whatever day is on screen, so later navigation can
                        // find it.
                        mDBManager.saveSleepData(sleepData);
                        // The display changes only when the reply is for the selected day.
                        if (sleepData.mDate.equals(mSelectedDateStr)) {
                            mSleepData = sleepData;
                            update();
                        }
                    } else {
                        Log.w(TAG, "response, get sleep data fail");
                    }
                }
            }
        });
    }

    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
        // Replaces the day with the picked one and reloads from the database. Nothing is requested
        // from the band here.
        mSelectedDate = new Date(millseconds);
        mSelectedDateStr = formatter.format(mSelectedDate);
        mSleepData = mDBManager.getSleepData(mSelectedDateStr);
        update();
    }

    @Override
    public void onRefresh() {
        Log.i(TAG, "onRefresh");
        // The reply arrives asynchronously in response().
        BleUtils.syncSleepData();
        // Clearing the timer before posting a new one keeps repeated pulls from stacking timers.
        // The spinner stops after 10 seconds if no sleep reply comes.
        mHandler.removeCallbacks(closeRefreshRunnable);
        mHandler.postDelayed(closeRefreshRunnable, 10 * 1000);
    }

    /**
     * Stops the spinner. It is posted by onRefresh() and cancelled by response().
     */
    Runnable closeRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            mRefreshLayout.setRefreshing(false);
        }
    };
}
