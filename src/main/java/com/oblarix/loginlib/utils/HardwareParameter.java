/*
 * Exposes device details read from Build, TelephonyManager and system files. imei() and cpuName()
 * compute their value once and cache it in static fields. Because of that cache, an imei read
 * before READ_PHONE_STATE was granted stays "default" for the life of the process.
 */
package com.oblarix.loginlib.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class HardwareParameter {
	private static String yImei;
	private static String yCpuName;

	public static final String imei() {
		// Caches "default" without the permission and the text "null" when the device id is empty,
		// so neither is retried later.
		if (yImei == null) {
			if (GlobalEnvirment.checkPermissioned()) {
				yImei = ((TelephonyManager) GlobalEnvirment.gAppContext
						.getSystemService(Context.TELEPHONY_SERVICE))
						.getDeviceId();
				if (yImei == null || yImei.length() == 0) {
					yImei = "null";
				}

			} else {
				yImei = "default";
			}
		}
		return yImei;
	}

	public static final int sdkLevel() {
		return android.os.Build.VERSION.SDK_INT;
	}

	public static String brand() {
		return android.os.Build.BRAND;
	}

	public static String productId() {
		return android.os.Build.ID;
	}

	public static String productModel() {
		return android.os.Build.MODEL;
	}

	public static String productName() {
		return android.os.Build.PRODUCT;
	}

	public static String serialNO() {
		return Build.SERIAL;
	}

	public static String Manufacturer() {
		return android.os.Build.MANUFACTURER;
	}

	public static String operatorVersion() {
		return android.os.Build.VERSION.RELEASE;
	}

	public static String cpuName() {
		if (yCpuName == null) {
			// The /proc/cpuinfo fallback runs only when Build.CPU_ABI is null.
			if (Build.CPU_ABI == null) {
				yCpuName = cpuNameFromFile();
			} else {
				yCpuName = Build.CPU_ABI;
			}
		}
		return yCpuName;
	}

	public static String macAddress() {
		return obtainMacFromFile();
	}

	public static final long currentTime() {
		return System.currentTimeMillis();
	}

	/**
	 * Runs cat on the wlan0 address file and returns its first line trimmed. It returns null when
	 * the command fails or prints nothing.
	 */
	public static String obtainMacFromFile() {
		String line = "";
		String macSerial = null;
		try {
			Process process =
					Runtime.getRuntime().exec( "cat /sys/class/net/wlan0/address ");
			InputStreamReader ir = new InputStreamReader(process.getInputStream());
			LineNumberReader input=new LineNumberReader(ir);
			for (;null != line;) {
				line = input.readLine();
				if (line != null) {
					macSerial = line.trim();
					break;
				}
			}
			input.close();
			process.destroy();
		} catch (Exception ex){
		}
		return macSerial;
	}

	private static String cpuNameFromFile() {
		FileReader fr = null;
		BufferedReader br = null;
		String readString;
		String result = null;
		try {
			fr = new FileReader("/proc/cpuinfo");
			br = new BufferedReader(fr);
			readString = br.readLine();
			// Splits the first line at its first colon plus whitespace, e.g. "Processor\t: ARMv7
			// rev 1" gives "ARMv7 rev 1". A line without that separator throws at array[1] and an
			// empty file throws on split; both leave the result null.
			String[] array = readString.split(":\\s+", 2);
			for (int i = 0; i < array.length; i++) {
			}
			result = array[1];
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fr != null) {
				try {
					fr.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
}
