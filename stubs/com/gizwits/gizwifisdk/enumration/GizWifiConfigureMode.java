/*
 * Stand-in for the Gizwits Wi-Fi SDK. No package registry serves that SDK, and what it talks to
 * (its cloud account and binding service, and the gateways themselves) is a sign-in service and
 * devices, so this plain stand-in does the work from what it is given. Written from the calls
 * this project makes; it holds only the members the project uses.
 */
package com.gizwits.gizwifisdk.enumration;

public enum GizWifiConfigureMode {
    GizWifiSoftAP,
    GizWifiAirLink
}
