/*
 * Supplies BaseUpgradeManager's two hooks: the version file address comes from the upgrade_url
 * string resource and the installed version from AppUtils.getVersionName, and check() compares the
 * two.
 */
package com.gallazo.band.upgrade;

import android.content.Context;

import com.gallazo.band.R;
import com.gallazo.band.utils.AppUtils;

/**
 * Upgrade manager of this app: its version file lives at R.string.upgrade_url.
 */
public class AppUpgradeManager extends BaseUpgradeManager {
    private static final String TAG = "AppUpgradeManager";

    public AppUpgradeManager(Context context) {
        super(context);
    }

    @Override
    protected String getCheckUrl() {
        return mContext.getString(R.string.upgrade_url);
    }

    @Override
    protected String getInstalledVersion() {
        return AppUtils.getVersionName(mContext);
    }
}
