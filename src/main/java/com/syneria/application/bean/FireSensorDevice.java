/*
 * Describes a smoke and fire child device for lists. getImage returns its icon resource, and
 * getName returns its localised name through the activity given to the constructor.
 */
package com.syneria.application.bean;

import android.app.Activity;

import com.syneria.application.R;

/**
 * Smoke and fire sensor (type code 28 00).
 */
public class FireSensorDevice extends BaseChildsDevice {

    public FireSensorDevice(Activity activity) {
        super(activity);
    }

    public int getImage() {
        return R.drawable.item_yangan;
    }

    public String getName() {
        return activity.getString(R.string.ywcgq);
    }
}
