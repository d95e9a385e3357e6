/*
 * Describes a door and window magnet child. getImage returns its icon resource, and getName
 * returns its localised name read through the activity from the constructor.
 */
package com.syneria.application.bean;

import android.app.Activity;

import com.syneria.application.R;

/**
 * Door and window magnet (type code 15 00).
 */
public class MagnetometerDevice extends BaseChildsDevice {

    public MagnetometerDevice(Activity activity) {
        super(activity);
    }

    public int getImage() {
        return R.drawable.item_menci;
    }

    public String getName() {
        return activity.getString(R.string.mckg);
    }
}
