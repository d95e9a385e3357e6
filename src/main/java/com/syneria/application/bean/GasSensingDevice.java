/*
 * Describes a gas-sensing child device. getImage returns its icon, and getName reads its localised
 * name through the activity passed in at construction.
 */
package com.syneria.application.bean;

import android.app.Activity;

import com.syneria.application.R;

/**
 * Gas sensor (type code 2b 00).
 */
public class GasSensingDevice extends BaseChildsDevice {

    public GasSensingDevice(Activity activity) {
        super(activity);
    }

    public int getImage() {
        return R.drawable.item_qigan;
    }

    public String getName() {
        return activity.getString(R.string.qtcgq);
    }
}
