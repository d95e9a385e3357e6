/*
 * Holds one child device's state: its name, online, alarm and unknown flags, a byte array
 * described as its 64-bit address, its position and an information byte array. It is Parcelable so
 * it can travel inside a JadeWifiDevice parcel. writeToParcel and the Parcel constructor must keep
 * exactly the same field order. The activity reference is not written, so a copy rebuilt from a
 * parcel has a null activity.
 */
package com.syneria.application.bean;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

public class BaseChildsDevice implements Parcelable{
    public String alias;    //子设备的名字
    public boolean isOnline;
    public byte[] ieee;     //子设备的64位地址
    public int position;    //子设备的position
    public byte[] inform;   //子设备的信息
    public boolean isAlarm; //子设备的报警属性
    public boolean isUnknown;//子设备是否是新的子设备
    public Activity activity;

    public BaseChildsDevice(Activity activity) {
        this.activity = activity;
    }

    /**
     * Reads fields in the same order writeToParcel writes them. Each boolean comes back as true
     * for any nonzero byte.
     */
    protected BaseChildsDevice(Parcel in) {
        alias = in.readString();
        isOnline = in.readByte() != 0;
        // createByteArray returns null when a null array was written, so ieee and inform survive a
        // round trip as null.
        ieee = in.createByteArray();
        position = in.readInt();
        inform = in.createByteArray();
        isAlarm = in.readByte() != 0;
        isUnknown = in.readByte() != 0;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public byte[] getIeee() {
        return ieee;
    }

    public void setIeee(byte[] ieee) {
        this.ieee = ieee;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public byte[] getInform() {
        return inform;
    }

    public void setInform(byte[] inform) {
        this.inform = inform;
    }

    public boolean isAlarm() {
        return isAlarm;
    }

    public void setAlarm(boolean alarm) {
        isAlarm = alarm;
    }

    public boolean isUnknown() {
        return isUnknown;
    }

    public void setUnknown(boolean unknown) {
        isUnknown = unknown;
    }

    /**
     * Used by Parcel readers such as JadeWifiDevice's createTypedArrayList to rebuild instances
     * through the Parcel constructor.
     */
    public static final Creator<BaseChildsDevice> CREATOR = new Creator<BaseChildsDevice>() {
        @Override
        public BaseChildsDevice createFromParcel(Parcel in) {
            return new BaseChildsDevice(in);
        }

        @Override
        public BaseChildsDevice[] newArray(int size) {
            return new BaseChildsDevice[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(alias);
        // Booleans are stored as one byte each, 1 for true and 0 for false, matching the
        // readByte() != 0 checks on the read side.
        dest.writeByte((byte) (isOnline ? 1 : 0));
        dest.writeByteArray(ieee);
        dest.writeInt(position);
        dest.writeByteArray(inform);
        dest.writeByte((byte) (isAlarm ? 1 : 0));
        dest.writeByte((byte) (isUnknown ? 1 : 0));
    }
}
