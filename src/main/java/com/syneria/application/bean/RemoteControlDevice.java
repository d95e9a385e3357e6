/*
 * One class serves all three remote-control type codes. getImage returns their shared icon, and
 * getName their shared localised name, read through the activity.
 */
package com.syneria.application.bean;

import android.app.Activity;

import com.syneria.application.R;

/**
 * Remote control (type codes 15 01, 0f 01 and 1d 02).
 */
public class RemoteControlDevice extends BaseChildsDevice {

    public RemoteControlDevice(Activity activity) {
        super(activity);
    }

    public int getImage() {
        return R.drawable.item_remot;
    }

    public String getName() {
        return activity.getString(R.string.sbykq);
    }
}
