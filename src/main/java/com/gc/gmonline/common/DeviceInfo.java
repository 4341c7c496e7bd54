/*
 * Holds the device identifiers that ChatActivity sends; put leaves out any that are null.
 */
package com.gc.gmonline.common;

/**
 * The device values that DeviceInit.initDevice collects.
 */
public class DeviceInfo {
	public String model;
	public String simSerial;
	public String imei;
	public String androidId;
}
