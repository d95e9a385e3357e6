/*
 * Shows whether push is on, using the isPush preference read once when the screen is created. The
 * screen does not change the setting itself.
 */
package com.syneria.application.activity.others;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.syneria.application.R;
import com.syneria.application.activity.BaseActivity;

/**
 * Settings: the push state that MainActivity.didChannelIDBind stores as isPush.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_back;
    private TextView tv_push_state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_settings);
        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_push_state = (TextView) findViewById(R.id.tv_push_state);
        // A missing key reads as false, so the screen shows push as off until a bind result has
        // been stored. The value is not read again on resume, so a later change appears only after
        // the screen is reopened.
        if (spf.getBoolean("isPush", false)) {
            tv_push_state.setText(R.string.push_on);
        } else {
            tv_push_state.setText(R.string.push_off);
        }
        tv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                overridePendingTransition(R.anim.anim_back_in, R.anim.anim_back_out);
                break;
            default:
                break;
        }
    }
}
