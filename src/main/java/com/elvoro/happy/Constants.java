/*
 * Holds the ad SDK app ID and the native express slot ID used when loading ads.
 */
package com.elvoro.happy;

public class Constants {
    /**
     * 在联盟平台上创建广点通移动联盟应用后分配的APPID
     */
    public static final String APPID = "YOUR_APP_ID";
    /**
     * 在联盟平台上创建原生模板广告位后，分配的广告位ID
     */
    public static final String NativeExpressPosID = "YOUR_NATIVE_EXPRESS_POS_ID";
}
