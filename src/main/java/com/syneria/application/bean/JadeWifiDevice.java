/*
 * Wraps a GizWifiDevice with an int type, an alarm flag and the device's list of BaseChildsDevice
 * entries. It is Parcelable, so the SDK device and every child are written and rebuilt together.
 * The Parcel constructor reads the fields in the same order writeToParcel writes them.
 */
package com.syneria.application.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.gizwits.gizwifisdk.api.GizWifiDevice;

import java.util.List;

public class JadeWifiDevice implements Parcelable {
    private GizWifiDevice gizWifiDevice;
    /**
     * Stays -1 until setTYPE is called; the Parcel constructor overwrites it with the written
     * value.
     */
    private int TYPE = -1;
    private boolean isAlarm;
    private List<BaseChildsDevice> childsDeviceList;

    protected JadeWifiDevice(Parcel in) {
        // The GizWifiDevice class loader lets readParcelable find that class's CREATOR.
        gizWifiDevice = in.readParcelable(GizWifiDevice.class.getClassLoader());
        TYPE = in.readInt();
        isAlarm = in.readByte() != 0;
        // This pairs with writeTypedList below and rebuilds each child through
        // BaseChildsDevice.CREATOR. A null list is written as a null marker and comes back as
        // null.
        childsDeviceList = in.createTypedArrayList(BaseChildsDevice.CREATOR);
    }

    public JadeWifiDevice() {

    }

    public GizWifiDevice getGizWifiDevice() {
        return gizWifiDevice;
    }

    public void setGizWifiDevice(GizWifiDevice gizWifiDevice) {
        this.gizWifiDevice = gizWifiDevice;
    }

    @Override
    public String toString() {
        // Delegates to the wrapped device, so gizWifiDevice must be set before this is called.
        return getGizWifiDevice().toString();
    }

    public int getTYPE() {
        return TYPE;
    }

    public void setTYPE(int TYPE) {
        this.TYPE = TYPE;
    }

    public boolean isAlarm() {
        return isAlarm;
    }

    public void setAlarm(boolean alarm) {
        isAlarm = alarm;
    }

    public List<BaseChildsDevice> getChildsDeviceList() {
        return childsDeviceList;
    }

    public void setChildsDeviceList(List<BaseChildsDevice> childsDeviceList) {
        this.childsDeviceList = childsDeviceList;
    }

    public static final Creator<JadeWifiDevice> CREATOR = new Creator<JadeWifiDevice>() {
        @Override
        public JadeWifiDevice createFromParcel(Parcel in) {
            return new JadeWifiDevice(in);
        }

        @Override
        public JadeWifiDevice[] newArray(int size) {
            return new JadeWifiDevice[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags is passed on so the wrapped device writes itself under the same parcel flags.
        dest.writeParcelable(gizWifiDevice, flags);
        dest.writeInt(TYPE);
        dest.writeByte((byte) (isAlarm ? 1 : 0));
        dest.writeTypedList(childsDeviceList);
    }
}
