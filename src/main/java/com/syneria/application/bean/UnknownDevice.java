package com.syneria.application.bean;

import android.app.Activity;

import com.syneria.application.R;

/**
 * A child whose type code the app does not know.
 */
public class UnknownDevice extends BaseChildsDevice {

    public UnknownDevice(Activity activity) {
        super(activity);
    }

    public int getImage() {
        return R.drawable.item_unknow;
    }

    public String getName() {
        return activity.getString(R.string.unknow);
    }
}
