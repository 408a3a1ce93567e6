/*
 * Keeps a list of at most three alarms in step across the local database, the list view and the
 * band. Alarms are loaded from DBManager at creation. Tapping a row opens AlarmSettingActivity
 * with request code 100 to edit or delete it, and the add button opens it with code 101 to create
 * one. onActivityResult applies the returned change to mData, the adapter and the database, then
 * sends the whole list to the band through BleUtils.setAlarm. A 15-byte device response replaces
 * the list with the three alarms read from the band.
 */
package com.gallazo.band.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallazo.band.R;
import com.gallazo.band.data.AlarmItem;
import com.gallazo.band.db.DBManager;
import com.gallazo.band.utils.BleUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AlarmListActivity extends BleBaseAppCompatActivity {
    private static final String TAG = "AlarmListActivity";
    /**
     * Limits both how many alarms the add button allows and how many records response() parses
     * from a device reply.
     */
    private static final int ALARM_LIST_MAX = 3;

    private ListView mAlarmLv = null;
    private AlarmListAdapter mAlarmListAdapter = null;
    private ImageButton mAddBtn = null;

    /**
     * The one list shared by the adapter, the click handlers and onActivityResult. A ListView
     * position is used directly as an index here, and the edit flow relies on that when it sends
     * and reads back "index".
     */
    private ArrayList<AlarmItem> mData = new ArrayList<>();

    private DBManager dbManager = null;
    /**
     * Formats the creation time that becomes a new alarm's id, so ids have one-second resolution.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_list);

        // toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        dbManager = new DBManager(this);

        // Replaces the initially empty list with the database contents before the adapter is
        // attached.
        mData = dbManager.getAlarmList();
        for (AlarmItem item: mData) {
            Log.i(TAG, "onCreate, AlarmList: " + item.id + ", " + item.hour + ", " + item.min + ", " + item.repeat);
        }

        mAlarmListAdapter = new AlarmListAdapter();
        mAlarmLv = (ListView) findViewById(R.id.lv_alarm);
        mAlarmLv.setAdapter(mAlarmListAdapter);
        mAlarmLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(AlarmListActivity.this, AlarmSettingActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("index", i);
                // The tapped item travels with its position so the result can be written back into
                // the same slot.
                bundle.putSerializable("alarm_item", mData.get(i));
                intent.putExtra("bundle", bundle);
                // Code 100 marks an edit of an existing alarm; the editor returns index, action
                // and item in a bundle.
                startActivityForResult(intent, 100);
            }
        });

        mAddBtn = (ImageButton) findViewById(R.id.btn_title_add);
        mAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With 3 alarms already listed, the toast shows instead of the editor opening.
                if (mData.size() < ALARM_LIST_MAX) {
                    // No bundle is sent, so the editor starts from a fresh AlarmItem and hides its
                    // delete button.
                    startActivityForResult(new Intent(AlarmListActivity.this, AlarmSettingActivity.class), 101);
                } else {
                    Toast.makeText(AlarmListActivity.this, R.string.alarm_max_tips, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code itself is not checked; only a returned intent that carries a bundle is
        // applied.
        if (requestCode == 100) {
            if (data != null) {
                Bundle bundle = data.getBundleExtra("bundle");
                if (bundle != null) {
                    int index = bundle.getInt("index");
                    AlarmItem item = (AlarmItem) bundle.getSerializable("alarm_item");
                    // "modify" overwrites the slot and saves the item, and "del" removes it by
                    // index and deletes its record. Any other action still reaches the refresh and
                    // the device sync below.
                    if ("modify".equals(bundle.getString("action"))) {
                        mData.set(index, item);
                        dbManager.saveAlarm(item);
                    } else if ("del".equals(bundle.getString("action"))) {
                        mData.remove(index);
                        dbManager.deleteAlarm(item);
                    }
                    mAlarmListAdapter.notifyDataSetChanged();

                    // The full list, not just the changed alarm, is sent to the band after every
                    // edit or delete.
                    BleUtils.setAlarm(mData);
                }
            }
        } else if (requestCode == 101) {
            if (data != null) {
                Bundle bundle = data.getBundleExtra("bundle");
                if (bundle != null) {
                    AlarmItem item = (AlarmItem) bundle.getSerializable("alarm_item");
                    // A new alarm gets its id from the current time before it is added, synced and
                    // stored.
                    item.id = dateFormat.format(new Date());
                    mData.add(item);
                    mAlarmListAdapter.notifyDataSetChanged();

                    BleUtils.setAlarm(mData);
                    dbManager.saveAlarm(item);
                }
            }
        }
    }

    @Override
    public void response(byte cmd, byte key, byte[] value) {
        super.response(cmd, key, value);
        // A 15-byte payload is read as three 3-byte records of hour, minute and repeat starting at
        // offset 2. For example, the second alarm uses bytes 5, 6 and 7, and the third uses bytes
        // 8, 9 and 10.
        if (value.length == 15) {
            // The local list is replaced outright; items built here carry no id, and the database
            // is not written.
            mData.clear();
            for (int i = 0; i < ALARM_LIST_MAX; i++) {
                AlarmItem item = new AlarmItem();
                item.hour = value[i * 3 + 2];
                item.min = value[i * 3 + 3];
                item.repeat = value[i * 3 + 4];
                mData.add(item);
            }
            mAlarmListAdapter.notifyDataSetChanged();
        }
    }

    private class AlarmListAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;

        public AlarmListAdapter() {
            mInflater = LayoutInflater.from(AlarmListActivity.this);
        }

        @Override
        public int getCount() {
            return mData != null ? mData.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return mData != null ? mData.get(i) : null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // A new row view gets its holder stored in its tag, and recycled views reuse that
            // holder instead of looking up their children again.
            if (view == null) {
                view = mInflater.inflate(R.layout.alarm_item, null);

                holder = new ViewHolder();
                holder.mTimeTv = (TextView) view.findViewById(R.id.tv_time);
                holder.mMondayTv = (TextView) view.findViewById(R.id.tv_monday);
                holder.mTuesDayTv = (TextView) view.findViewById(R.id.tv_tuesday);
                holder.mWednesdayTv = (TextView) view.findViewById(R.id.tv_wednesday);
                holder.mThursdayTv = (TextView) view.findViewById(R.id.tv_thursday);
                holder.mFridayTv = (TextView) view.findViewById(R.id.tv_friday);
                holder.mSaturdayTv = (TextView) view.findViewById(R.id.tv_saturday);
                holder.mSundayTv = (TextView) view.findViewById(R.id.tv_sunday);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Hour and minute are joined without padding, so 7 and 5 display as "7:5".
            holder.mTimeTv.setText(mData.get(i).hour + ":" + mData.get(i).min);
            // repeat is a bitmask with bit 0 for Monday up to bit 6 for Sunday; for example 0x05
            // shows Monday and Wednesday, and days whose bit is clear are hidden.
            holder.mMondayTv.setVisibility(((mData.get(i).repeat & 0x01) > 0) ? View.VISIBLE : View.GONE);
            holder.mTuesDayTv.setVisibility(((mData.get(i).repeat & 0x02) > 0) ? View.VISIBLE : View.GONE);
            holder.mWednesdayTv.setVisibility(((mData.get(i).repeat & 0x04) > 0) ? View.VISIBLE : View.GONE);
            holder.mThursdayTv.setVisibility(((mData.get(i).repeat & 0x08) > 0) ? View.VISIBLE : View.GONE);
            holder.mFridayTv.setVisibility(((mData.get(i).repeat & 0x10) > 0) ? View.VISIBLE : View.GONE);
            holder.mSaturdayTv.setVisibility(((mData.get(i).repeat & 0x20) > 0) ? View.VISIBLE : View.GONE);
            holder.mSundayTv.setVisibility(((mData.get(i).repeat & 0x40) > 0) ? View.VISIBLE : View.GONE);

            return view;
        }

        public final class ViewHolder {
            private TextView mTimeTv = null;
            private TextView mMondayTv = null;
            private TextView mTuesDayTv = null;
            private TextView mWednesdayTv = null;
            private TextView mThursdayTv = null;
            private TextView mFridayTv = null;
            private TextView mSaturdayTv = null;
            private TextView mSundayTv = null;
        }
    }
}
