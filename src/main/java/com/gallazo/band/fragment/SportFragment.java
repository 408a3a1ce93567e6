/*
 * Shows one day's step count, calories, distance and active time, with a ring showing progress
 * toward a step goal, and lets the user switch days. Records come from DBManager keyed by a
 * yyyy-MM-dd string, and mSelectedDate and mSelectedDateStr are set together at each change.
 * update() redraws every view from mSportData and mSportTarget. A pull-to-refresh asks the band
 * for sport data through BleUtils; the reply arrives in response(), is decoded, saved to the
 * database and shown only if its date matches the selected day. The goal is reread from
 * preferences in each onResume before the redraw.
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
import com.gallazo.band.data.SportData;
import com.gallazo.band.db.DBManager;
import com.gallazo.band.utils.BleUtils;
import com.gallazo.band.utils.DateUtils;
import com.gallazo.band.utils.SPUtils;
import com.gallazo.band.view.DincondFontTextView;
import com.gallazo.band.view.HealthItemView;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 运动数据页面
 *
 * @ClassName SportFragment
 */
public class SportFragment extends BleBaseFragment implements OnDateSetListener,
        View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private final static String TAG = "SportFragment";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Ten 365-day years in milliseconds (3650 × 86,400,000), counted back from the moment the
     * picker is built to give its earliest selectable day.
     */
    private static final long TEN_YEARS = 315360000000L;

    private String mParam1;
    private String mParam2;
    private SwipeRefreshLayout mRefreshLayout;

    private LinearLayout mProgressLayout = null;
    private HealthItemView mSportCountItem = null;      // 运动步数
    private HealthItemView mDistanceItem = null;        // 运动距离
    private HealthItemView mCaloryItem = null;          // 运动卡路里
    private HealthItemView mAcitiveItem = null;         // 运动时长
    private DincondFontTextView mSportCountTv = null;   // 运动总步数
    private DonutProgress mDonutProgress = null;
    private TextView mTargetTv = null;
    private TextView mProgressTv = null;
    private Button mShareBtn = null;
    private LinearLayout mDateLayout = null;
    private TextView mDateTv = null;                    // 显示的日期
    private ImageButton mPreBtn = null;                 // 前一天
    private ImageButton mNextBtn = null;                // 后一天
    private Date mSelectedDate = null;                  // 当前选择的时间
    /**
     * This string is the database key and is compared with the date decoded from the band's reply,
     * so it must be updated whenever mSelectedDate changes.
     */
    private String mSelectedDateStr = "";               // 当前选择的时间，yyyy-MM-dd格式
    /**
     * Record currently on screen; it is replaced only by a database lookup or by a band reply for
     * the selected day.
     */
    private SportData mSportData = new SportData();
    /**
     * Goal used until onResume reads the stored "sport_target" preference, which also falls back
     * to 8000.
     */
    private int mSportTarget = 8000;
    private TimePickerDialog mDialogDate = null;
    /**
     * Produces the same yyyy-MM-dd form that response() builds, so the string comparison there can
     * match.
     */
    private SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
    private DBManager mDBManager = null;

    /**
     * Used only to schedule and cancel closeRefreshRunnable.
     */
    private Handler mHandler;

    public SportFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SportFragment.
     */
    public static SportFragment newInstance(String param1, String param2) {
        SportFragment fragment = new SportFragment();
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

        // Bound to the main looper so the delayed runnable can touch mRefreshLayout on the UI
        // thread.
        mHandler = new Handler(Looper.getMainLooper());

        mDBManager = new DBManager(getActivity());

        // Starts on today, and the key string is derived at once so the lookup in onCreateView can
        // use it.
        mSelectedDate = new Date();
        mSelectedDateStr = formatter.format(mSelectedDate);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sport, container, false);

        mRefreshLayout = view.findViewById(R.id.graphRefresh);
        mRefreshLayout.setOnRefreshListener(this);

        mSportCountItem = view.findViewById(R.id.item_sport_count);
        mDistanceItem = view.findViewById(R.id.item_distance);
        mCaloryItem = view.findViewById(R.id.item_calory);
        mAcitiveItem = view.findViewById(R.id.item_acitive_time);
        mSportCountTv = view.findViewById(R.id.tv_sport_count);
        mDonutProgress = view.findViewById(R.id.donut_progress);
        mTargetTv = view.findViewById(R.id.tv_target);
        mProgressTv = view.findViewById(R.id.tv_process);

        mProgressLayout = view.findViewById(R.id.layout_progress);
        mProgressLayout.setOnClickListener(this);

        mDateTv = view.findViewById(R.id.tv_date);
        mDateLayout = view.findViewById(R.id.layout_date);
        mDateLayout.setOnClickListener(this);

        mShareBtn = view.findViewById(R.id.btn_share);
        mShareBtn.setOnClickListener(this);

        mPreBtn = view.findViewById(R.id.btn_pre);
        mPreBtn.setOnClickListener(this);
        mNextBtn = view.findViewById(R.id.btn_next);
        mNextBtn.setOnClickListener(this);

        // Only loads today's stored record; the views are filled later by update() in onResume,
        // once the goal is known.
        mSportData = mDBManager.getSportData(mSelectedDateStr);

        return view;
    }

    /**
     * 更新UI
     */
    public void update() {
        mDateTv.setText(mSelectedDateStr);
        mSportCountItem.setValueText(mSportData.mSportCount + "");
        mCaloryItem.setValueText(mSportData.mCalory + "");
        // Distance is shown divided by 1000 as a float, so a stored 2350 displays as 2.35.
        mDistanceItem.setValueText(mSportData.mDistance / 1000.0f + "");
        mAcitiveItem.setValueText(mSportData.mAcitiveTime + "");
        mSportCountTv.setText(mSportData.mSportCount + "");
        mTargetTv.setText(getString(R.string.sport_target) + " " + mSportTarget + " " + getString(R.string.sport_step));

        // Integer math: the goal is divided by 100 first, then the steps by that quotient, giving
        // a whole percent capped at 100 by the first branch. With a goal of 8000 and 2000 steps:
        // 8000 / 100 = 80, 2000 / 80 = 25%.
        int progress = mSportData.mSportCount >= mSportTarget ? 100 : (mSportData.mSportCount / (mSportTarget / 100));
        mDonutProgress.setProgress(progress);
        mProgressTv.setText(getString(R.string.sport_finish) + " " + progress + "%");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_progress:
            case R.id.layout_date:
                // The dialog is built once and reused, so its minimum and maximum dates stay fixed
                // from the clock at the first open.
                if (mDialogDate == null) {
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
                mDialogDate.show(getActivity().getSupportFragmentManager(), getString(R.string.date_picker));
                break;
            case R.id.btn_next:
                // Moving forward needs a stored record for the next day; an empty mDate is treated
                // as no record, and the selection then stays put and a toast is shown.
                Date nextDate = DateUtils.getNextDay(mSelectedDate);
                String nextDateStr = formatter.format(nextDate);
                SportData nextData = mDBManager.getSportData(nextDateStr);
                if (!nextData.mDate.isEmpty()) {
                    mSelectedDate = nextDate;
                    mSelectedDateStr = nextDateStr;
                    mSportData = nextData;
                    update();
                } else {
                    Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_pre:
                // Same rule as the forward button, one day back.
                Date preDate = DateUtils.getPreDay(mSelectedDate);
                String preDateStr = formatter.format(preDate);
                SportData preData = mDBManager.getSportData(preDateStr);
                if (!preData.mDate.isEmpty()) {
                    mSelectedDate = preDate;
                    mSelectedDateStr = preDateStr;
                    mSportData = preData;
                    update();
                } else {
                    Toast.makeText(getActivity(), R.string.no_more_data, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_share:
                // Passes the displayed record's fields to ShareActivity as extras; mDate is empty
                // if the shown day has no stored record.
                Intent intent = new Intent(getActivity(), ShareActivity.class);
                intent.putExtra("type", "sport");
                intent.putExtra("date", mSportData.mDate);
                intent.putExtra("sport_count", mSportData.mSportCount);
                intent.putExtra("distance", mSportData.mDistance);
                intent.putExtra("calory", mSportData.mCalory);
                intent.putExtra("acitive_time", mSportData.mAcitiveTime);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.i(TAG, "onResume");

        // Reread on every resume so a goal changed elsewhere takes effect; update() then redraws
        // with it.
        mSportTarget = SPUtils.Instance(getActivity()).getData("sport_target", 8000);

        update();
    }

    @Override
    public void onConnectChange(boolean isConnected) {
        super.onConnectChange(isConnected);
    }

    @Override
    public void response(byte cmd, byte key, byte[] value) {
        // The Bluetooth callback may arrive off the UI thread, so parsing and view changes are
        // posted to it.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 运动数据应答：年(2位)、月、日，之后为4个大端16位数值
                if (BleUtils.CMD_SPORT_DATA == cmd && BleUtils.KEY_SPORT_RESP == key) {
                    // Any sport reply, valid or not, stops the spinner and cancels the pending
                    // timeout.
                    mRefreshLayout.setRefreshing(false);
                    mHandler.removeCallbacks(closeRefreshRunnable);
                    // Exactly 11 bytes are expected, three date bytes then four 16-bit values; any
                    // other length is only logged.
                    if (value.length == 11) {
                        SportData data = new SportData();
                        // Each date byte is padded to two digits and the year gets "20" in front,
                        // matching formatter's yyyy-MM-dd form.
                        data.mDate = "20" + String.format("%02d", value[0]) + "-"
                                + String.format("%02d", value[1]) + "-"
                                + String.format("%02d", value[2]);
                        // Masking with 0xFF stops Java's signed bytes from sign-extending; a high
                        // byte 0x01 and low byte 0x2C give 256 + 44 = 300.
                        data.mSportCount = (value[3] & 0xFF) << 8 | (value[4] & 0xFF);
                        data.mCalory = (value[5] & 0xFF) << 8 | (value[6] & 0xFF);
                        data.mDistance = (value[7] & 0xFF) << 8 | (value[8] & 0xFF);
                        data.mAcitiveTime = (value[9] & 0xFF) << 8 | (value[10] & 0xFF);
                        Log.i(TAG, "response, mDate=" + data.mDate + ", mSportCount=" + data.mSportCount + ", mCalory=" + data.mCalory + ", mDistance=" + data.mDistance + ", mAcitiveTime=" + data.mAcitiveTime);
                        // Saved whichever day it belongs to; the screen changes only when that day
                        // is the selected one.
                        mDBManager.saveSportData(data);

                        if (data.mDate.equals(mSelectedDateStr)) {
                            mSportData = data;
                            update();
                        }
                    } else {
                        Log.w(TAG, "response, get sport data fail");
                    }
                }
            }
        });
    }

    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
        // Picker callback: the chosen day becomes the selection and its record, possibly empty, is
        // looked up and drawn.
        mSelectedDate = new Date(millseconds);
        mSelectedDateStr = formatter.format(mSelectedDate);
        mSportData = mDBManager.getSportData(mSelectedDateStr);
        update();

    }

    /**
     * 触发刷新，获取运动数据
     */
    @Override
    public void onRefresh() {
        Log.i(TAG, "onRefresh");
        // Only sends the request; the answer is handled later in response().
        BleUtils.syncSportData();

        // 10秒后关闭刷新显示
        mHandler.removeCallbacks(closeRefreshRunnable);
        mHandler.postDelayed(closeRefreshRunnable, 10 * 1000);
    }

    /**
     * 关闭刷新显示
     */
    Runnable closeRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            mRefreshLayout.setRefreshing(false);
        }
    };
}
