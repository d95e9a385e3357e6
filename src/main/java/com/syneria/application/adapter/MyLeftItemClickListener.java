/*
 * Routes taps in the side menu list to a screen by row position. Rows 0 to 3 each start their own
 * activity from the stored activity: user centre, settings, info and about.
 */
package com.syneria.application.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.syneria.application.activity.others.AboutActivity;
import com.syneria.application.activity.others.JadeInforActivity;
import com.syneria.application.activity.others.SettingsActivity;
import com.syneria.application.activity.others.UserCentreActivity;
import com.syneria.application.ui.DragLayout;

public class MyLeftItemClickListener implements AdapterView.OnItemClickListener {
    private Activity activity;
    private DragLayout dl;

    public MyLeftItemClickListener(Activity activity, DragLayout dl) {
        this.activity = activity;
        this.dl = dl;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the row index chooses the target; id is ignored, and any position outside 0 to 3
        // falls through without starting anything.
        switch (position) {
            case 0:
                //跳入用户中心
                Intent intent = new Intent(activity, UserCentreActivity.class);
                // No extras are attached to any of these intents, so the target screens receive
                // nothing from this listener.
                activity.startActivity(intent);
                break;

            case 1:
                //跳入设置
                Intent intent2 = new Intent(activity, SettingsActivity.class);
                activity.startActivity(intent2);
                break;
            case 2:
                //跳入法师信息
                Intent intent3 = new Intent(activity, JadeInforActivity.class);
                activity.startActivity(intent3);
                break;
            case 3://跳入关于我们
                Intent intent5 = new Intent(activity, AboutActivity.class);
                activity.startActivity(intent5);
                break;
        }

    }
}
