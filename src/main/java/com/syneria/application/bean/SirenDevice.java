/*
 * Describes a siren child. It uses the same icon resource as unknown devices, and getName returns
 * its own localised name through the activity.
 */
package com.syneria.application.bean;

import android.app.Activity;

import com.syneria.application.R;

/**
 * Siren (type code 25 02).
 */
public class SirenDevice extends BaseChildsDevice {

    public SirenDevice(Activity activity) {
        super(activity);
    }

    public int getImage() {
        return R.drawable.item_unknow;
    }

    public String getName() {
        return activity.getString(R.string.jh);
    }
}
