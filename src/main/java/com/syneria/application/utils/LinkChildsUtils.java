package com.syneria.application.utils;

import android.util.Log;

import com.gizwits.gizwifisdk.api.GizWifiDevice;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 连接子设备 的一些操作
 */

public class LinkChildsUtils {

    /**
     * 网关的上线通知
     * @param gizWifiDevice
     */
    public  static void networkInfor01(GizWifiDevice gizWifiDevice){

    }
    /**
     * 网模组的子设备删除
     * @param gizWifiDevice
     */
    public static void deleteChild02(GizWifiDevice gizWifiDevice){

    }

    /**
     *  P0扩展协议, 添加子设备-- 搜索子设备 模组端 主动发送的协议
     * @param gizWifiDevice
     */
    public static void searChilds03(GizWifiDevice gizWifiDevice){
        // The payload is exactly two bytes, 0x03 then 0x01, sent as raw binary. A null device
        // throws NullPointerException at write.
        byte[] writeData = new byte[2];
        writeData[0] = 0X03;
        writeData[1] = 0X01;

        // The SDK write call takes a map, so the byte array goes under the "binary" key.
        ConcurrentHashMap <String,Object> writeHashMap = new ConcurrentHashMap <>();
        writeHashMap.put("binary",writeData);
        // 异步写入，不需要返回值
        gizWifiDevice.write(writeHashMap,0);

        // Logging the map prints the array reference, not its byte values.
        Log.i("JadeWifiDevice","didSetDeviceOnboarding:"+ writeHashMap);
    }
    /**
     * 添加子设备==搜索到的子设备的信息
     * @param gizWifiDevice
     */
    public static void childInfor04(GizWifiDevice gizWifiDevice){

    }
    /**
     * 对子设备的信息进行修改
     * @param gizWifiDevice
     */
    public static void reviseInfor05(GizWifiDevice gizWifiDevice){

    }
    /**
     * 手机端 回复子设备的命令
     * @param gizWifiDevice
     */
    public static void replyCommand06(GizWifiDevice gizWifiDevice){

    }
    /**
     * 手机端 查询历史记录
     * @param gizWifiDevice
     */
    public static void historyQuery07(GizWifiDevice gizWifiDevice){

    }
    /**
     * 历史数据信息
     * @param gizWifiDevice
     */
    public static void history08(GizWifiDevice gizWifiDevice){

    }


    public static void debugAA(GizWifiDevice gizWifiDevice){

    }

}
