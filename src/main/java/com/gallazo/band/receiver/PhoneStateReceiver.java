/*
 * Turns phone-call, SMS and app-notification broadcasts into reminders sent to the band through
 * BleUtils. Each source is gated by its own boolean preference read through SPUtils, defaulting to
 * true, so a reminder goes out unless the user turned it off. Calls pass the caller number to
 * remindCall, while SMS and notifications send only an event code through remind. Notifications
 * arrive as NotifyService.ACTION_NOTIFICATION_POSTED broadcasts carrying a "package_name" extra,
 * which is matched against the package constants below.
 */
package com.gallazo.band.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.gallazo.band.service.NotifyService;
import com.gallazo.band.utils.BleUtils;
import com.gallazo.band.utils.SPUtils;

/**
 * 提醒
 *
 * @ClassName PhoneStateReceiver
 */

public class PhoneStateReceiver extends BroadcastReceiver {
    private final static String TAG = "PhoneStateReceiver";

    /**
     * Compared exactly with the notification's package; a package not listed here produces no
     * reminder.
     */
    private static final String PACKAGE_QQ = "com.tencent.mobileqq";
    private static final String PACKAGE_WEICHAT = "com.tencent.mm";
    private static final String PACKAGE_FACEBOOK = "com.facebook.katana";
    private static final String PACKAGE_EMAIL = "com.android.email";
    private static final String PACKAGE_WHATSAPP = "com.whatsapp";
    private static final String PACKAGE_LINE = "jp.naver.line.android";
    private static final String PACKAGE_EMAILMASTER = "com.netease.mail";
    private static final String PACKAGE_TWITTER = "com.twitter.android";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i(TAG, "onReceive, [Broadcast]: " + action);
        if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
            String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The current state from the telephony manager decides, so only a ringing state sends
            // a reminder; off-hook and idle broadcasts send nothing.
            int callState = telManager.getCallState();
            if (TelephonyManager.CALL_STATE_RINGING == callState
                    && SPUtils.Instance(context).getData("remind_call", true)) {
                BleUtils.remindCall(context, number);
            }
        } else if (action.equals(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)) {
            if (SPUtils.Instance(context).getData("remind_sms", true)) {
                // Each source sends its own KEY_REMIND_EVENT_ code. Keep the codes distinct when
                // adding a source.
                BleUtils.remind(BleUtils.KEY_REMIND_EVENT_SMS);
            }
        } else if (action.equals(NotifyService.ACTION_NOTIFICATION_POSTED)) {
            Bundle bundle = intent.getExtras();
            // The chain below stops at the first equal constant, and each branch pairs its package
            // with its own preference key and event code.
            String pkg = bundle.getString("package_name");
            Log.i(TAG, "onReceive, ACTION_NOTIFICATION_POSTED package: " + pkg);

            if (pkg.equals(PACKAGE_QQ)) {
                if (SPUtils.Instance(context).getData("remind_qq", true)) {
                    BleUtils.remind(BleUtils.KEY_REMIND_EVENT_QQ);
                }
            } else if (pkg.equals(PACKAGE_WEICHAT)) {
                if (SPUtils.Instance(context).getData("remind_weichat", true)) {
                    BleUtils.remind(BleUtils.KEY_REMIND_EVENT_WEICHAT);
                }
            } else if (pkg.equals(PACKAGE_EMAIL)) {
                if (SPUtils.Instance(context).getData("remind_email", true)) {
                    BleUtils.remind(BleUtils.KEY_REMIND_EVENT_EMAIL);
                }
            } else if (pkg.equals(PACKAGE_FACEBOOK)) {
                if (SPUtils.Instance(context).getData("remind_facebook", true)) {
                    BleUtils.remind(BleUtils.KEY_REMIND_EVENT_FACEBOOK);
                }
            } else if (pkg.equals(PACKAGE_WHATSAPP)) {
                if (SPUtils.Instance(context).getData("remind_whatsapp", true)) {
                    BleUtils.remind(BleUtils.KEY_REMIND_EVENT_WHATSAPP);
                }
            } else if (pkg.equals(PACKAGE_LINE)) {
                if (SPUtils.Instance(context).getData("remind_line", true)) {
                    BleUtils.remind(BleUtils.KEY_REMIND_EVENT_LINE);
                }
            } else if (pkg.equals(PACKAGE_EMAILMASTER)) {
                if (SPUtils.Instance(context).getData("remind_email_master", true)) {
                    BleUtils.remind(BleUtils.KEY_REMIND_EVENT_EMAIL_MASTER);
                }
            } else if (pkg.equals(PACKAGE_TWITTER)) {
                if (SPUtils.Instance(context).getData("remind_twitter", true)) {
                    BleUtils.remind(BleUtils.KEY_REMIND_EVENT_TWITTER);
                }
            }
        }
    }
}
