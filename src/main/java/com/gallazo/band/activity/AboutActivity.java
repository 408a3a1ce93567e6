/*
 * Shows the app's version name and a button whose effect depends on an asynchronous update check.
 * onCreate wires the toolbar's back navigation and fills in the version text. It then starts
 * AppUpgradeManager.check. Only when that check reports a newer version does canUpgrade become
 * true and the button label change to the upgrade text. After that, a click starts the download
 * and locks the button; before it, a click only shows the "newest" toast.
 */
package com.gallazo.band.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.gallazo.band.R;
import com.gallazo.band.upgrade.AppUpgradeManager;
import com.gallazo.band.upgrade.BaseUpgradeManager;
import com.gallazo.band.utils.AppUtils;

public class AboutActivity extends BaseAppCompatActivity {
    private static final String TAG = "AboutActivity";

    private TextView mVersionTv = null;
    private Button mUpgradeBtn = null;

    /**
     * Set only by the found-new-version callback, and it decides whether a click downloads or just
     * shows a toast.
     */
    private boolean canUpgrade = false;
    private String mVersion = "1.0";
    private AppUpgradeManager mUpgradeManager = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mVersionTv = (TextView) findViewById(R.id.tv_verion);
        mVersionTv.setText(AppUtils.getVersionName(this));

        mUpgradeBtn = (Button) findViewById(R.id.btn_upgrade);
        mUpgradeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canUpgrade) {
                    // Disabling the button right after starting stops further taps from calling
                    // download() again.
                    mUpgradeManager.download();
                    mUpgradeBtn.setText(R.string.downloading);
                    mUpgradeBtn.setEnabled(false);
                } else {
                    Toast.makeText(AboutActivity.this, R.string.newest, Toast.LENGTH_SHORT).show();
                }
            }
        });

        mUpgradeManager = new AppUpgradeManager(this);
        mUpgradeManager.check(new BaseUpgradeManager.OnFoundNewVersionInterface() {
            @Override
            public void onFoundNewVersion(String version, String introduction, String url) {
                // The label is the "upgrade to" string followed directly by the version text the
                // check reports.
                mUpgradeBtn.setText(getString(R.string.upgrade_to) + version);
                canUpgrade = true;
            }

            @Override
            public void onNotFoundNewVersion() {

            }
        });
    }

}
