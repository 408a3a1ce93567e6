/*
 * Lets the user pick which weekdays an alarm repeats on and returns them as a one-byte bitmask.
 * update() turns the incoming alarm's repeat bits into one RepeatItem per weekday. Each list tap
 * toggles both the row's checkbox and the matching item. The finish button folds the selections
 * back into a byte, bit i for weekday i, and returns it under "repeat" with RESULT_OK.
 */
package com.gallazo.band.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.gallazo.band.R;
import com.gallazo.band.data.AlarmItem;

import java.util.ArrayList;

public class AlarmRepeatSelectActivity extends BaseAppCompatActivity {
    private ListView mAlarmRepeatLv = null;
    private AlarmRepeatListAdapter mAlarmRepeatListAdapter = null;
    private ImageButton mFinishBtn = null;

    /**
     * Stays a freshly built AlarmItem when the caller sends no bundle.
     */
    private AlarmItem mAlarmItem = new AlarmItem();
    /**
     * Array order fixes the bit positions: index 0 (Monday) is bit 0 and index 6 (Sunday) is bit
     * 6, matching the masks the alarm list and settings screens test.
     */
    private int[] mWeekdays = {R.string.monday, R.string.tuesday, R.string.wednesday,
            R.string.thursday, R.string.friday, R.string.saturday, R.string.sunday};
    private ArrayList<RepeatItem> mData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_repeat_select);

        // toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        Bundle bundle= getIntent().getBundleExtra("bundle");
        if (bundle != null) {
            mAlarmItem = (AlarmItem) bundle.getSerializable("alarm_item");
        }

        mAlarmRepeatListAdapter = new AlarmRepeatListAdapter();
        mAlarmRepeatLv = (ListView) findViewById(R.id.lv_alarm_repeat);
        mAlarmRepeatLv.setAdapter(mAlarmRepeatListAdapter);
        mAlarmRepeatLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The holder comes from the tag set in getView. The checkbox state is copied into
                // mData so the selection survives when the row is rebound.
                AlarmRepeatListAdapter.ViewHolder holder = (AlarmRepeatListAdapter.ViewHolder) view.getTag();
                holder.mItemCb.toggle();
                mData.get(i).isSelected = holder.mItemCb.isChecked();
            }
        });

        mFinishBtn = (ImageButton) findViewById(R.id.btn_title_finish);
        mFinishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                byte repeat = 0;
                for (int i = 0;i < mData.size(); i++) {
                    // Each selected position sets its own bit; Monday and Friday selected gives
                    // 1<<0 | 1<<4 = 0x11.
                    repeat |= (mData.get(i).isSelected ? 1 : 0) << i;
                }
                Intent intent = new Intent();
                // Stored as a byte extra, so the receiver has to read it with getByteExtra.
                intent.putExtra("repeat", repeat);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Must run after the adapter exists, because update() calls notifyDataSetChanged on it.
        update();
    }

    private void update() {
        for (int i = 0; i < mWeekdays.length; i++) {
            RepeatItem item = new RepeatItem();
            item.text = getString(mWeekdays[i]);
            // Position i is selected when bit i of the repeat mask is set; for example repeat 0x40
            // selects only Sunday.
            item.isSelected = ((mAlarmItem.repeat & (1 << i)) > 0);
            mData.add(item);
        }
        mAlarmRepeatListAdapter.notifyDataSetChanged();
    }

    class RepeatItem {
        public String text = "";
        public boolean isSelected = false;
    }

    private class AlarmRepeatListAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;

        public AlarmRepeatListAdapter() {
            mInflater = LayoutInflater.from(AlarmRepeatSelectActivity.this);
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
            if (view == null) {
                view = mInflater.inflate(R.layout.alarm_repeat_item, null);

                holder = new ViewHolder();
                holder.mItemTv = (TextView) view.findViewById(R.id.item_tv);
                holder.mItemCb = (CheckBox) view.findViewById(R.id.item_cb);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            holder.mItemTv.setText(mData.get(i).text);
            // Checkbox state is reapplied from mData on every bind, because a recycled view keeps
            // the previous row's checked state.
            holder.mItemCb.setChecked(mData.get(i).isSelected);

            return view;
        }

        public final class ViewHolder {
            private TextView mItemTv = null;
            private CheckBox mItemCb = null;
        }
    }
}
