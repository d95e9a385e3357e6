/*
 * Wraps lists of Gizwits SDK devices in JadeWifiDevice objects, one wrapper per device, kept in
 * input order. Each of the three static transforms builds a fresh list, stores it in its matching
 * static field and returns that same list.
 */
package com.syneria.application.utils;

import com.syneria.application.bean.JadeWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiDevice;

import java.util.ArrayList;
import java.util.List;

public class Giz2JadeUtil {
    /**
     * Each static list is replaced, not cleared, by its transform, so references taken earlier
     * keep the old contents.
     */
    public static ArrayList<JadeWifiDevice> jadeBoundList;
    public static ArrayList<JadeWifiDevice> jadeFoundList;
    public static ArrayList<JadeWifiDevice> jadeOfflineList;
    public List <GizWifiDevice> deviceslist;



    public List <JadeWifiDevice> jadeList;

    public ArrayList <GizWifiDevice> boundDevicesList;
    public ArrayList <GizWifiDevice> foundDevicesList;
    public ArrayList <GizWifiDevice> offlineDevicesList;


    /**
     * A null argument throws NullPointerException in the loop, and an empty one yields and stores
     * an empty list.
     */
    public  static  ArrayList <JadeWifiDevice> boundTransform(ArrayList <GizWifiDevice> boundDevicesList){

        jadeBoundList = new ArrayList <>();
        for (GizWifiDevice giz: boundDevicesList){
            JadeWifiDevice jdw = new JadeWifiDevice();
            jdw.setGizWifiDevice(giz);
            jadeBoundList.add(jdw);
        }
        return  jadeBoundList;
    }

    public static ArrayList <JadeWifiDevice> foundTransform (ArrayList <GizWifiDevice> foundDevicesList){
        jadeFoundList = new ArrayList <>();

        for (GizWifiDevice giz: foundDevicesList){
            JadeWifiDevice jdw = new JadeWifiDevice();
            jdw.setGizWifiDevice(giz);
            jadeFoundList.add(jdw);
        }
        return  jadeFoundList;
    }

    public static  ArrayList <JadeWifiDevice> offlineTransform (ArrayList <GizWifiDevice> offlineDevicesList){

        jadeOfflineList = new ArrayList <>();

        for (GizWifiDevice giz: offlineDevicesList){
            JadeWifiDevice jdw = new JadeWifiDevice();
            jdw.setGizWifiDevice(giz);
            jadeOfflineList.add(jdw);
        }
        return  jadeOfflineList;
    }
}
