package com.syneria.application.utils;

import com.syneria.application.bean.BaseChildsDevice;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Helpers for the gateway's binary frames.
 */
public class InterceptArrayUtil {

    /**
     * Two upper-case hex digits a byte, separated by spaces: {0x15, 0x01} gives "15 01".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", bytes[i] & 0xff));
        }
        return sb.toString();
    }

    /**
     * Hex text as bytesToHex gives it (spaces are skipped) to eight binary digits a byte, highest
     * bit first: "A5" gives "10100101".
     */
    public static String hexStringToBinary(String hex) {
        String digits = hex.replace(" ", "");
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < digits.length(); i += 2) {
            int b = Integer.parseInt(digits.substring(i, i + 2), 16);
            sb.append(Integer.toBinaryString(b | 0x100).substring(1));
        }
        return sb.toString();
    }

    /**
     * Binary digits to their value: "01100111" gives 103.
     */
    public static int binaryToAlgorism(String binary) {
        return Integer.parseInt(binary, 2);
    }

    /**
     * Sets the child's alias from the name field of its record, bytes 17 to 48.
     */
    public static void childsSetAlias(byte[] record, BaseChildsDevice child) {
        child.setAlias(setString(Arrays.copyOfRange(record, 17, 49)));
    }

    /**
     * The UTF-8 text of the bytes up to the first zero byte (all of them when there is none).
     */
    public static String setString(byte[] bytes) {
        int end = 0;
        while (end < bytes.length && bytes[end] != 0) {
            end++;
        }
        return new String(bytes, 0, end, StandardCharsets.UTF_8);
    }

    /**
     * The first four bytes as an unsigned big-endian number (seconds, for a history record's
     * time).
     */
    public static long byte4ToInt(byte[] bytes) {
        return ((long) (bytes[0] & 0xff) << 24) | ((bytes[1] & 0xff) << 16)
                | ((bytes[2] & 0xff) << 8) | (bytes[3] & 0xff);
    }
}
