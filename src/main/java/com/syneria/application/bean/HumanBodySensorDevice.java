/*
 * Describes an infra-red body sensor child. getImage returns its icon resource, and getName
 * returns its localised name read through the stored activity.
 */
package com.syneria.application.bean;

import android.app.Activity;

import com.syneria.application.R;

/**
 * Infra-red body sensor (type code 0d 00).
 */
public class HumanBodySensorDevice extends BaseChildsDevice {

    public HumanBodySensorDevice(Activity activity) {
        super(activity);
    }

    public int getImage() {
        return R.drawable.item_hongwai;
    }

    public String getName() {
        return activity.getString(R.string.rtgyq);
    }
}
