/*
 * Shows the stored user name and can open LoginActivity. The name is read from the UserName
 * preference in onResume rather than onCreate, so it is refreshed each time the screen comes back
 * to the front. The back label closes the screen.
 */
package com.syneria.application.activity.others;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.syneria.application.R;
import com.syneria.application.activity.BaseActivity;
import com.syneria.application.activity.user.LoginActivity;

/**
 * User centre: the signed-in user name and a way to sign in.
 */
public class UserCentreActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_back;
    private TextView tv_user_name;
    private Button bt_user_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_centre);
        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        bt_user_login = (Button) findViewById(R.id.bt_user_login);
        tv_back.setOnClickListener(this);
        bt_user_login.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The empty default covers a user who has never signed in. LoginActivity writes this key
        // after a successful login.
        String name = spf.getString("UserName", "");
        if (TextUtils.isEmpty(name)) {
            tv_user_name.setText(R.string.not_signed_in);
        } else {
            tv_user_name.setText(name);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                overridePendingTransition(R.anim.anim_back_in, R.anim.anim_back_out);
                break;
            case R.id.bt_user_login:
                // This screen is not finished, so it stays beneath the login screen. The y2
                // animation pair is used here instead of the slide pair used for back.
                startActivity(new Intent(this, LoginActivity.class));
                overridePendingTransition(R.anim.anim_y2_in, R.anim.anim_y2_out);
                break;
            default:
                break;
        }
    }
}
