/*
 * Turns app actions into byte commands for the band and posts them to the shared MsgQueue instead
 * of sending them directly. Each helper packs its arguments into a small fixed-size payload and
 * wraps it in a WriteData with a command byte and a key byte from the constants below. It then
 * posts a MsgItem, so commands leave in the order they are called. Bind and login carry a 10-byte
 * identifier from genUid, which caches it in a static field and in SPUtils under "uid".
 */
package com.gallazo.band.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.gallazo.band.data.AlarmItem;
import com.gallazo.band.service.MsgItem;
import com.gallazo.band.service.MsgQueue;
import com.gallazo.band.service.WriteData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;

public class BleUtils {
    private static final String TAG = "BleUtils";

    public static final String DEVICE_NAME = "Daily";

    /**
     * setAlarm always sends this many slots of three bytes each, so its payload is 9 bytes.
     */
    public static final int ALARM_LIST_MAX = 3;

    // 命令源定义
    public static final byte CMD_UPGRADE = 0x01;
    public static final byte CMD_SETTING = 0x02;
    public static final byte CMD_BIND = 0x03;
    public static final byte CMD_REMIND = 0x04;
    public static final byte CMD_SPORT_DATA = 0x05;
    public static final byte CMD_FACTORY = 0x06;
    public static final byte CMD_CONTROL = 0x07;
    public static final byte CMD_DUMP_STACK = 0x08;
    public static final byte CMD_TEST_FLASH = 0x09;
    public static final byte CMD_GET_MAC = 0x11;
    public static final byte CMD_LOG = 0x10;
    public static final byte CMD_POWER_OFF= (byte) 0xd8;

    // 控制
    public static final byte KEY_POWER_OFF = (byte)0x88;

    // 固件升级
    public static final byte KEY_UPGRADE_REQ = 0x01;
    public static final byte KEY_UPGRADE_RESP = 0x02;

    // 设置
    public static final byte KEY_SETTING_TIME = 0x01;
    public static final byte KEY_SETTING_ALARM = 0x02;
    public static final byte KEY_SETTING_ALARM_LIST_REQ = 0x03;
    public static final byte KEY_SETTING_ALARM_LIST_RESP = 0x04;
    public static final byte KEY_SETTING_TARGET= 0x05;
    public static final byte KEY_SETTING_PROFILE = 0x10;
    public static final byte KEY_SETTING_LOSE = 0x20;
    public static final byte KEY_SETTING_OUTSIT = 0x21;
    public static final byte KEY_SETTING_BRIGHT = 0x22;
    public static final byte KEY_SETTING_SYSTEM = 0x23;
    public static final byte KEY_SETTING_CALL_LIST = 0x24;
    public static final byte KEY_SETTING_CALL = 0x25;
    public static final byte KEY_SETTING_MAC_REQ = 0x26;
    public static final byte KEY_SETTING_MAC_RESP = 0x27;
    public static final byte KEY_SETTING_POWER_OFF_RESP = 0x28;

    // 注册，反注册，登录
    public static final byte KEY_BIND_REQ = 0x11;
    /**
     * Key bytes repeat across command groups: 0x02 is both KEY_UPGRADE_RESP and KEY_BIND_RESP. A
     * key is therefore only meaningful together with the command byte it travels with.
     */
    public static final byte KEY_BIND_RESP= 0x02;
    public static final byte KEY_UNBIND = 0x05;
    public static final byte KEY_LOGIN_REQ = 0x13;
    public static final byte KEY_LOGIN_RESP = 0x04;

    // 提醒
    public static final byte KEY_REMIND_EVENT_CALL = 0x01;
    public static final byte KEY_REMIND_EVENT_QQ = 0x02;
    public static final byte KEY_REMIND_EVENT_WEICHAT = 0x03;
    public static final byte KEY_REMIND_EVENT_SMS = 0x04;
    public static final byte KEY_REMIND_EVENT_EMAIL = 0x05;
    public static final byte KEY_REMIND_EVENT_FACEBOOK = 0x06;
    public static final byte KEY_REMIND_EVENT_WHATSAPP = 0x07;
    public static final byte KEY_REMIND_EVENT_LINE = 0x08;
    public static final byte KEY_REMIND_EVENT_EMAIL_MASTER = 0x09;
    public static final byte KEY_REMIND_EVENT_TWITTER = 0x0A;

    /**
     * These are key bytes, while the KEY_REMIND_EVENT_* values above are sent as payload bytes, so
     * equal values here and there do not clash.
     */
    public static final byte KEY_REMIND_FIND_PHONE = 0x05;
    public static final byte KEY_REMIND_SET = 0x06;
    public static final byte KEY_REMIND_TRIGGER = 0x07;
    public static final byte KEY_REMIND_FIND_WATCH = 0x04;

    /**
     * Sleep and sport keys are both sent under CMD_SPORT_DATA.
     */
    public static final byte KEY_SLEEP_REQ = 0x04;
    public static final byte KEY_SLEEP_RESP = 0x03;
    public static final byte KEY_SLEEP_SET = 0x05;
    public static final byte KEY_SPORT_REQ = 0x01;
    public static final byte KEY_SPORT_RESP = 0x02;

    // 工厂测试
    public static final byte KEY_FACTORY_ECHO_REQ = 0x01;

    /**
     * Cached uid string shared by every caller. It stays empty until genUid finds a source.
     */
    public static String sUid = "";
    public static byte[] genUid(Context context) {
        // Fixed 10-byte identifier. Bytes past the uid's length stay zero.
        byte[] uid = new byte[10];

        // Lookup order is the in-memory cache, then the stored "uid" value, then MD5.md5ForString
        // of the Wi-Fi MAC. A derived value is saved so later calls find it in storage.
        if (TextUtils.isEmpty(sUid)) {
            sUid = SPUtils.Instance(context).getData("uid", "");
            if (TextUtils.isEmpty(sUid)) {
                String mac = AppUtils.getWifiMacAddr(context);
                // With no MAC nothing is cached, so the next call tries every source again.
                if (!TextUtils.isEmpty(mac)) {
                    sUid = MD5.md5ForString(mac);
                    SPUtils.Instance(context).saveData("uid", sUid);
                }
            }
        }

        Log.i(TAG, "genUid, sUid=" + sUid);

        if (!TextUtils.isEmpty(sUid)) {
            // getBytes uses the default charset, and at most 10 bytes are copied. A 32-character
            // ASCII uid keeps its first 10 characters, while a 6-byte uid fills uid[0..5] only.
            byte[] srcBuf = sUid.getBytes();
            int length = uid.length < srcBuf.length ? uid.length : srcBuf.length;
            for (int i = 0; i < length; i++) {
                uid[i] = srcBuf[i];
            }
        }

        return uid;
    }

    public static void bind(Context context) {
        // The bind payload is the 10-byte uid. The first MsgItem argument here is CMD_BIND, which
        // equals the literal 3 the other senders pass.
        WriteData writeData = new WriteData(BleUtils.CMD_BIND,
                BleUtils.KEY_BIND_REQ, genUid(context));
        MsgItem item = new MsgItem(BleUtils.CMD_BIND, writeData);
        MsgQueue.getInstance().postEvent(item);
    }

    public static void unbind() {
        // Unbind sends a one-byte zero payload instead of the uid.
        WriteData writeData = new WriteData(BleUtils.CMD_BIND,
                BleUtils.KEY_UNBIND, new byte[1]);
        MsgItem item = new MsgItem(BleUtils.CMD_BIND, writeData);
        MsgQueue.getInstance().postEvent(item);
    }

    public static void login(Context context) {
        // Login differs from bind only in its key and sends the same uid.
        WriteData writeData = new WriteData(BleUtils.CMD_BIND,
                BleUtils.KEY_LOGIN_REQ, genUid(context));
        MsgItem item = new MsgItem(BleUtils.CMD_BIND, writeData);
        MsgQueue.getInstance().postEvent(item);
    }

    // 同步时间
    public static void syncTime() {
        // Six bytes in local time: two-digit year, month, day, hour, minute and second.
        byte[] buf = new byte[6];
        Calendar cal = Calendar.getInstance();
        // Taking YEAR % 100 keeps the last two digits so the value fits in one byte.
        buf[0] = (byte)(cal.get(Calendar.YEAR) % 100 & 0xff);
        // Calendar.MONTH counts from 0. The addition binds tighter than &, so January is stored as
        // 1.
        buf[1] = (byte)(cal.get(Calendar.MONTH) + 1 & 0xff);
        buf[2] = (byte)(cal.get(Calendar.DAY_OF_MONTH) & 0xff);
        buf[3] = (byte)(cal.get(Calendar.HOUR_OF_DAY) & 0xff);
        buf[4] = (byte)(cal.get(Calendar.MINUTE) & 0xff);
        buf[5] = (byte)(cal.get(Calendar.SECOND) & 0xff);

        Log.i(TAG, "syncTime, YEAR=" + buf[0] + ", MONTH=" + buf[1] + ", DAY_OF_MONTH=" + buf[2]
                + ", HOUR_OF_DAY=" + buf[3] + ", MINUTE=" + buf[4] + ", SECOND=" + buf[5]);
        WriteData writeData = new WriteData(BleUtils.CMD_SETTING,
                BleUtils.KEY_SETTING_TIME, buf);
        MsgItem item = new MsgItem(3, writeData);
        MsgQueue.getInstance().postEvent(item);
    }

    // 设置闹钟
    public static void setAlarm(ArrayList<AlarmItem> data) {
        // Always 9 bytes: hour/minute/repeat triples in list order. With two alarms, bytes 6..8
        // stay zero, and an empty list sends nine zeros.
        byte[] buf = new byte[ALARM_LIST_MAX * 3];
        int size = data.size();
        // Alarms after the third are dropped without notice.
        if (size > ALARM_LIST_MAX) {
            size = ALARM_LIST_MAX;
        }

        for (int i = 0; i < size; i++) {
            buf[i * 3 + 0] = data.get(i).hour;
            buf[i * 3 + 1] = data.get(i).min;
            buf[i * 3 + 2] = data.get(i).repeat;
        }

        WriteData writeData = new WriteData(BleUtils.CMD_SETTING,
                BleUtils.KEY_SETTING_ALARM, buf);
        MsgItem item = new MsgItem(3, writeData);
        MsgQueue.getInstance().postEvent(item);
    }

    // 获取闹钟列表
    public static void getAlarmList() {
        // This request has no payload (value is null), as with the other query and trigger
        // commands below.
        WriteData writeData = new WriteData(BleUtils.CMD_SETTING,
                BleUtils.KEY_SETTING_ALARM_LIST_REQ, null);
        MsgItem item = new MsgItem(3, writeData);
        MsgQueue.getInstance().postEvent(item);
    }

    // 查找手表
    public static void findDevice() {
        WriteData writeData = new WriteData(BleUtils.CMD_REMIND,
                BleUtils.KEY_REMIND_FIND_WATCH, null);
        MsgItem item = new MsgItem(3, writeData);
        MsgQueue.getInstance().postEvent(item);
    }

    // 设置个人信息
    public static void setProfile(int sex, float height, float weight) {
        byte[] buf = new byte[4];

        // Only low bytes are sent: sex as given, buf[1] fixed at 20, and height and weight
        // truncated toward zero and masked. For example 175.8 becomes 175 (0xAF), while 300 wraps
        // to 44.
        buf[0] = (byte)(sex & 0xff);
        buf[1] = 20;
        buf[2] = (byte)((int)height & 0xff);
        buf[3] = (byte)((int)weight & 0xff);
        WriteData writeData = new WriteData(BleUtils.CMD_SETTING,
                BleUtils.KEY_SETTING_PROFILE, buf);
        MsgItem item = new MsgItem(3, writeData);
        MsgQueue.getInstance().postEvent(item);
    }

    // 设置亮屏
    public static void setBright(boolean on) {
        byte[] buf = new byte[1];

        // 1 turns the screen-brightness setting on and 0 turns it off.
        buf[0] = (byte)(on ? 1 : 0);
        WriteData writeData = new WriteData(BleUtils.CMD_SETTING,
                BleUtils.KEY_SETTING_BRIGHT, buf);
        MsgItem item = new MsgItem(3, writeData);
        MsgQueue.getInstance().postEvent(item);
    }

    // 关机
    public static void setPowerOff() {
        // Power-off uses its own command byte, CMD_POWER_OFF, rather than CMD_SETTING.
        WriteData writeData = new WriteData(BleUtils.CMD_POWER_OFF,
                BleUtils.KEY_POWER_OFF, null);
        MsgItem item = new MsgItem(3, writeData);
        MsgQueue.getInstance().postEvent(item);
    }

    // 设置防丢提醒
    public static void setLoseRemind(boolean on) {
        byte[] buf = new byte[1];

        // Encoded like setBright, with 1 for on and 0 for off.
        buf[0] = (byte)(on ? 1 : 0);
        WriteData writeData = new WriteData(BleUtils.CMD_SETTING,
                BleUtils.KEY_SETTING_LOSE, buf);
        MsgItem item = new MsgItem(3, writeData);
        MsgQueue.getInstance().postEvent(item);
    }

    // 设置久坐提醒
    public static void setOutsitRemind(boolean on) {
        byte[] buf = new byte[1];

        // Unlike setBright and setLoseRemind, off is encoded as 2, not 0.
        buf[0] = (byte)(on ? 1 : 2);
        WriteData writeData = new WriteData(BleUtils.CMD_SETTING,
                BleUtils.KEY_SETTING_OUTSIT, buf);
        MsgItem item = new MsgItem(3, writeData);
        MsgQueue.getInstance().postEvent(item);
    }

    // 设置运动目标
    public static void setSportTarget(int target) {
        byte[] buf = new byte[2];

        // Big-endian 16-bit target: 10000 (0x2710) gives buf[0]=0x27 and buf[1]=0x10. Bits above
        // 16 are lost, so 70000 arrives as 4464.
        buf[1] = (byte)(target & 0xff);
        buf[0] = (byte)((target >> 8) & 0xff);
        WriteData writeData = new WriteData(BleUtils.CMD_SETTING,
                BleUtils.KEY_SETTING_TARGET, buf);
        MsgItem item = new MsgItem(3, writeData);
        MsgQueue.getInstance().postEvent(item);
    }

    // 从硬件端获取运动数据
    public static void syncSportData() {
        // The sport and sleep requests share CMD_SPORT_DATA and differ only in their key.
        WriteData writeData = new WriteData(BleUtils.CMD_SPORT_DATA,
                BleUtils.KEY_SPORT_REQ, null);
        MsgItem item = new MsgItem(3, writeData);
        MsgQueue.getInstance().postEvent(item);
    }

    // 获取睡眠数据
    public static void syncSleepData() {
        WriteData writeData = new WriteData(BleUtils.CMD_SPORT_DATA,
                BleUtils.KEY_SLEEP_REQ, null);
        MsgItem item = new MsgItem(3, writeData);
        MsgQueue.getInstance().postEvent(item);
    }

    // 提醒事项
    public static void remind(byte event) {
        byte[] buf = new byte[1];
        // The event code is the only payload byte. remindCall uses the same key with a caller name
        // appended after the code.
        buf[0] = event;
        WriteData writeData = new WriteData(BleUtils.CMD_REMIND,
                BleUtils.KEY_REMIND_TRIGGER, buf);
        MsgItem item = new MsgItem(3, writeData);
        MsgQueue.getInstance().postEvent(item);
    }

    // 提醒来电
    public static void remindCall(Context context, String number) {
        if (!TextUtils.isEmpty(number)) {
            // The contact name for the number is preferred, and the raw number is used when no
            // name is found.
            String name = AppUtils.getDisplayNameByNumber(context, number);
            byte[] srcBuf = null;
            if (!TextUtils.isEmpty(name)) {
                try {
                    // The name is encoded as UTF-8, the number with the default charset. If UTF-8
                    // is rejected, the number's bytes are used instead.
                    srcBuf = name.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    srcBuf = number.getBytes();
                }
            } else {
                srcBuf = number.getBytes();
            }
            // Text is capped at 14 bytes, so the payload is at most 15 with the event prefix. An
            // 11-digit number gives a 12-byte buffer, and a 20-byte name is cut to 14.
            int length = srcBuf.length > 14 ? 14 : srcBuf.length;

            byte[] buf = new byte[length + 1];
            // The first byte marks the reminder as a call, and the text follows from index 1.
            buf[0] = BleUtils.KEY_REMIND_EVENT_CALL;
            System.arraycopy(srcBuf, 0, buf, 1, length);
            WriteData writeData = new WriteData(BleUtils.CMD_REMIND,
                    BleUtils.KEY_REMIND_TRIGGER, buf);
            MsgItem item = new MsgItem(3, writeData);
            MsgQueue.getInstance().postEvent(item);
        } else {
            // A null or empty number posts nothing.
            Log.w(TAG, "remindCall, phoneNumber is null");
        }
    }

    public static void enterUpgradeMode() {
        // The upgrade request carries no payload.
        WriteData writeData = new WriteData(BleUtils.CMD_UPGRADE,
                BleUtils.KEY_UPGRADE_REQ, null);
        MsgItem item = new MsgItem(3, writeData);
        MsgQueue.getInstance().postEvent(item);
    }
}
