/*
 * A static screen whose content comes entirely from the activity_jade_infor layout. The only code
 * wires the back label so it closes the screen with the back slide animation.
 */
package com.syneria.application.activity.others;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.syneria.application.R;
import com.syneria.application.activity.BaseActivity;

/**
 * The product's introduction; its text is in the layout.
 */
public class JadeInforActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_jade_infor);
        tv_back = (TextView) findViewById(R.id.tv_back);
        tv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The activity is the click listener itself and picks the view by id. Any id other than
        // the back label reaches default and does nothing.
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
