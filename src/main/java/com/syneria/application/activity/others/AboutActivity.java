/*
 * Shows the app's name and the version name read from the package manager, plus a back label that
 * closes the screen. Both texts are filled once, in onCreate.
 */
package com.syneria.application.activity.others;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.syneria.application.R;
import com.syneria.application.activity.BaseActivity;

/**
 * About: the app's name and version.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_back;
    private TextView tv_about_name;
    private TextView tv_about_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about);
        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_about_name = (TextView) findViewById(R.id.tv_about_name);
        tv_about_version = (TextView) findViewById(R.id.tv_about_version);

        tv_about_name.setText(R.string.app_name);
        // version stays null if the lookup throws or the package has no versionName. In that case
        // the text below shows only the label followed by a space.
        String version = null;
        try {
            // Passing 0 as the flags asks only for the basic package info, which already includes
            // versionName.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Our own package is always found.
        }
        tv_about_version.setText(getString(R.string.about_version) + " " + (version == null ? "" : version));
        tv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                // The transition is set after finish so that it animates this closing screen.
                overridePendingTransition(R.anim.anim_back_in, R.anim.anim_back_out);
                break;
            default:
                break;
        }
    }
}
