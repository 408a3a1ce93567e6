/*
 * Sets which reminds the band should give, shown as one switch row per remind plus an alarm row
 * that opens the alarm list. Every refresh goes through updateView, which runs on resume, after
 * the service binds and on each connection change, and enables the switches only while the band is
 * connected. A switch tap reaches the two-argument onClick with the row and its SwitchButton, and
 * that method stores the new state under the row's own key. The same key names are read back in
 * updateView, so a key changed in one place must be changed in the other.
 */
package com.gallazo.band.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.gallazo.band.R;
import com.gallazo.band.utils.BleUtils;
import com.gallazo.band.utils.SPUtils;
import com.gallazo.band.view.SettingItemView;
import com.kyleduo.switchbutton.SwitchButton;

/**
 * Remind toggles for the band. Each switch's state is kept in SPUtils under a "remind_" key.
 * Only the lose and outsit toggles are also pushed straight to the band through BleUtils.
 *
 * @ClassName RemindActivity
 * @Descripe 提醒设置
 */
public class RemindActivity extends BleBaseAppCompatActivity implements View.OnClickListener,
        SettingItemView.OnClickListener {
    private static final String TAG = "RemindActivity";

    /**
     * Each of these rows except the alarm row has its switch wired to onClick(View, View). The
     * alarm row uses the plain click listener instead.
     */
    private SettingItemView mCallItem = null;
    private SettingItemView mQQItem = null;
    private SettingItemView mWeiChatItem = null;
    private SettingItemView mSmsItem = null;
    private SettingItemView mEmailItem = null;
    private SettingItemView mLoseItem = null;
    private SettingItemView mOutsitItem = null;
    private SettingItemView mFacebookItem = null;
    private SettingItemView mWhatsAppItem = null;
    private SettingItemView mLineItem = null;
    private SettingItemView mEmailMasterItem = null;
    private SettingItemView mTwitterItem = null;
    private SettingItemView mAlarmItem = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remind);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.set_remind);
        setSupportActionBar(toolbar);

        mCallItem = (SettingItemView) findViewById(R.id.item_call);
        mQQItem = (SettingItemView) findViewById(R.id.item_qq);
        mWeiChatItem = (SettingItemView) findViewById(R.id.item_weichat);
        mSmsItem = (SettingItemView) findViewById(R.id.item_sms);
        mEmailItem = (SettingItemView) findViewById(R.id.item_email);
        mLoseItem = (SettingItemView) findViewById(R.id.item_lose);
        mOutsitItem = (SettingItemView) findViewById(R.id.item_outsit);
        mFacebookItem = (SettingItemView) findViewById(R.id.item_facebook);
        mWhatsAppItem = (SettingItemView) findViewById(R.id.item_whatsapp);
        mLineItem = (SettingItemView) findViewById(R.id.item_line);
        mEmailMasterItem = (SettingItemView) findViewById(R.id.item_email_master);
        mTwitterItem = (SettingItemView) findViewById(R.id.item_twitter);
        mAlarmItem = (SettingItemView) findViewById(R.id.item_alarm);


        // Switch taps arrive with both the row and its SwitchButton, so the handler can pick the
        // key by row id and read the checked state from the button.
        mCallItem.setSwitchButtonOnClickListener(this);
        mQQItem.setSwitchButtonOnClickListener(this);
        mWeiChatItem.setSwitchButtonOnClickListener(this);
        mSmsItem.setSwitchButtonOnClickListener(this);
        mEmailItem.setSwitchButtonOnClickListener(this);
        mLoseItem.setSwitchButtonOnClickListener(this);
        mOutsitItem.setSwitchButtonOnClickListener(this);
        mFacebookItem.setSwitchButtonOnClickListener(this);
        mWhatsAppItem.setSwitchButtonOnClickListener(this);
        mLineItem.setSwitchButtonOnClickListener(this);
        mEmailMasterItem.setSwitchButtonOnClickListener(this);
        mTwitterItem.setSwitchButtonOnClickListener(this);
        // The alarm row has no stored toggle. A tap on the whole row goes to onClick(View) and
        // opens the alarm list.
        mAlarmItem.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes each time the screen comes back, so a connection that dropped or returned
        // while another screen was shown is reflected here.
        updateView(isConnected());
    }

    @Override
    public void onClick(View view) {
        // Only the alarm row is handled here. Switch rows never reach this method, because their
        // taps go to the two-argument overload.
        switch (view.getId()) {
            case R.id.item_alarm:
                startActivity(new Intent(this, AlarmListActivity.class));
            default:
                break;
        }
    }

    @Override
    public void onClick(View view, View switchButton) {
        // The switch has already flipped when this runs, so isChecked is the new value to store or
        // send.
        boolean isChecked = ((SwitchButton) switchButton).isChecked();
        switch (view.getId()) {
            case R.id.item_call:
                SPUtils.Instance(this).saveData("remind_call", isChecked);
                break;
            case R.id.item_qq:
                SPUtils.Instance(this).saveData("remind_qq", isChecked);
                break;
            case R.id.item_weichat:
                SPUtils.Instance(this).saveData("remind_weichat", isChecked);
                break;
            case R.id.item_sms:
                SPUtils.Instance(this).saveData("remind_sms", isChecked);
                break;
            case R.id.item_email:
                SPUtils.Instance(this).saveData("remind_email", isChecked);
                break;
            case R.id.item_outsit:
                // For outsit and lose, the band is told first and the choice is then stored
                // locally. All other rows are only stored.
                BleUtils.setOutsitRemind(isChecked);
                SPUtils.Instance(this).saveData("remind_outsit", isChecked);
                break;
            case R.id.item_lose:
                BleUtils.setLoseRemind(isChecked);
                SPUtils.Instance(this).saveData("remind_lose", isChecked);
                break;
            case R.id.item_facebook:
                SPUtils.Instance(this).saveData("remind_facebook", isChecked);
                break;
            case R.id.item_whatsapp:
                SPUtils.Instance(this).saveData("remind_whatsapp", isChecked);
                break;
            case R.id.item_line:
                SPUtils.Instance(this).saveData("remind_line", isChecked);
                break;
            case R.id.item_email_master:
                SPUtils.Instance(this).saveData("remind_email_master", isChecked);
                break;
            case R.id.item_twitter:
                SPUtils.Instance(this).saveData("remind_twitter", isChecked);
                break;
            default:
                break;
        }
    }

    /**
     * Switches are enabled only while connected. Stored states are loaded back only when
     * connected; while disconnected, the switches keep whatever they last showed, but greyed out.
     */
    private void updateView(boolean isConnected) {
        mCallItem.setSwitchButtonEnable(isConnected);
        mQQItem.setSwitchButtonEnable(isConnected);
        mWeiChatItem.setSwitchButtonEnable(isConnected);
        mSmsItem.setSwitchButtonEnable(isConnected);
        mEmailItem.setSwitchButtonEnable(isConnected);
        mLoseItem.setSwitchButtonEnable(isConnected);
        mOutsitItem.setSwitchButtonEnable(isConnected);
        mFacebookItem.setSwitchButtonEnable(isConnected);
        mWhatsAppItem.setSwitchButtonEnable(isConnected);
        mLineItem.setSwitchButtonEnable(isConnected);
        mEmailMasterItem.setSwitchButtonEnable(isConnected);
        mTwitterItem.setSwitchButtonEnable(isConnected);

        // A key that was never saved reads as true, so on a fresh install every remind shows as on
        // once the band connects.
        if (isConnected) {
            mCallItem.setSwitch(SPUtils.Instance(this).getData("remind_call", true));
            mQQItem.setSwitch(SPUtils.Instance(this).getData("remind_qq", true));
            mWeiChatItem.setSwitch(SPUtils.Instance(this).getData("remind_weichat", true));
            mSmsItem.setSwitch(SPUtils.Instance(this).getData("remind_sms", true));
            mEmailItem.setSwitch(SPUtils.Instance(this).getData("remind_email", true));
            mLoseItem.setSwitch(SPUtils.Instance(this).getData("remind_lose", true));
            mOutsitItem.setSwitch(SPUtils.Instance(this).getData("remind_outsit", true));
            mFacebookItem.setSwitch(SPUtils.Instance(this).getData("remind_facebook", true));
            mWhatsAppItem.setSwitch(SPUtils.Instance(this).getData("remind_whatsapp", true));
            mLineItem.setSwitch(SPUtils.Instance(this).getData("remind_line", true));
            mEmailMasterItem.setSwitch(SPUtils.Instance(this).getData("remind_email_master", true));
            mTwitterItem.setSwitch(SPUtils.Instance(this).getData("remind_twitter", true));
        }
    }

    @Override
    protected void onBindService() {
        super.onBindService();
        // Binding can finish after onResume has already run, so the connection state is checked
        // again once the service is bound.
        updateView(isConnected());
    }

    @Override
    public void onConnectChange(boolean isConnected) {
        super.onConnectChange(isConnected);
        // Uses the state passed in rather than asking isConnected() again.
        updateView(isConnected);
    }

    @Override
    public void response(byte cmd, byte key, byte[] value) {
        // Band replies are left to the base class; this screen reacts to none of them.
        super.response(cmd, key, value);
    }
}
