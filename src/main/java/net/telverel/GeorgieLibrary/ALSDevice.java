/*
 * Identifies the running device from prefixes of the upper-cased Build manufacturer and model, and
 * keeps the result in the static deviceType field that getDeviceType, getFixedIconSize and
 * toString share. Both getDeviceType and getFixedIconSize write that field for the Samsung GT-P
 * models, so toString reports whichever call last matched. A device with no matching prefix leaves
 * the field at its earlier value, which is PHONE if nothing matched before.
 */
package net.telverel.GeorgieLibrary;

import android.os.Build;
import android.util.Log;

public class ALSDevice {

	private static DeviceType deviceType = DeviceType.PHONE;
	 private static final int SCREEN_RESOLUTION_SMALL=1;
	    private static final int SCREEN_RESOLUTION_NORMAL=2;
	    private static final int SCREEN_RESOLUTION_LARGE=3;
	    private static final int SCREEN_RESOLUTION_XLARGE=4;
	    private static final int SCREEN_RESOLUTION_XXLARGE=5;
	    
	    private static int screenHeight=0;
	    private static int screenWidth=0;
	    private static int screenResolution=ALSDevice.SCREEN_RESOLUTION_SMALL;

	public ALSDevice() {
	}

	public static DeviceType getDeviceType() {

		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// Upper-casing lets the prefixes below be written in capitals: for example, model gt-p5110
		// becomes GT-P5110, matches GT-P51 and gives TABLET_LANDSCAPE.
		manufacturer = manufacturer.toUpperCase();
		model = model.toUpperCase();
		Log.w("ALSLibrary", "ALSDevice: manufacturer = " + manufacturer
				+ " and model = " + model);

		// Branches are tested in order and the first match wins; a model that matches none leaves
		// deviceType unchanged rather than resetting it to PHONE.
		if (manufacturer.equalsIgnoreCase("SAMSUNG")&& model.startsWith("GT-P31")) {
			deviceType = DeviceType.TABLET_PORTRAIT;
		} else if (manufacturer.equalsIgnoreCase("SAMSUNG") && model.startsWith("GT-P51")) {
			deviceType = DeviceType.TABLET_LANDSCAPE;
		} else if (manufacturer.equalsIgnoreCase("SAMSUNG") && model.startsWith("GT-P52")) {
			deviceType = DeviceType.TABLET_LANDSCAPE;
		} else if (manufacturer.equalsIgnoreCase("ASUS") && model.startsWith("NEXUS 7")) {
			deviceType = DeviceType.TABLET_PORTRAIT;
		} else if (manufacturer.equalsIgnoreCase("SAMSUNG") && model.startsWith("NEXUS 10")) {
			deviceType = DeviceType.TABLET_LANDSCAPE;
		}

		return ALSDevice.deviceType;

	}
	
	@Override
	public String toString() {
		// UNKNOWN is never assigned in this class and would fall through to PHONE.
		if ( deviceType == DeviceType.TABLET_LANDSCAPE ) {
			return "TABLET_LANDSCAPE";
		} else if ( deviceType == DeviceType.TABLET_PORTRAIT ) {
			return "TABLET_PORTRAIT";
		}
		else {
			return "PHONE";
		}
	}
	
	    public static int getFixedIconSize()
	    {
	    	
			String manufacturer = Build.MANUFACTURER;
			String model = Build.MODEL;
			manufacturer = manufacturer.toUpperCase();
			model = model.toUpperCase();
			
			// This default applies to any device the chain below does not raise. The GT-P branches
			// set deviceType instead and leave the size at 110.
			int iconSize = 110;
			
			Log.w("ALSLibrary", "ALSDevice: manufacturer = " + manufacturer
					+ " and model = " + model);

			if (manufacturer.equalsIgnoreCase("SAMSUNG") && model.startsWith("GT-P31")) {
				deviceType = DeviceType.TABLET_PORTRAIT;
			} else if (manufacturer.equalsIgnoreCase("SAMSUNG") && model.startsWith("GT-P51")) {
				deviceType = DeviceType.TABLET_LANDSCAPE;
			} else if (manufacturer.equalsIgnoreCase("SAMSUNG") && model.startsWith("GT-P52")) {
				deviceType = DeviceType.TABLET_LANDSCAPE;
			} else if (manufacturer.equalsIgnoreCase("ASUS") && model.startsWith("NEXUS 7")) {
				iconSize = 150;
			} else if (manufacturer.equalsIgnoreCase("SAMSUNG") && model.startsWith("NEXUS 10")) {
				iconSize = 180;
			}

			return iconSize;
	    }

	public enum DeviceType {
		PHONE, TABLET_PORTRAIT, TABLET_LANDSCAPE, UNKNOWN
	};

}
