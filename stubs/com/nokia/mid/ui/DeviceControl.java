// Stand-in for the Nokia UI API's DeviceControl, which no registry serves: the backlight is a device, so the call is only reported.
package com.nokia.mid.ui;

public final class DeviceControl
{
	/**
	 * The Nokia API sets the backlight level; this stub only prints the call.
	 */
	public static final void setLights(int light, int level)
	{
		System.out.println("DeviceControl.setLights(" + light + ", " + level + ")");
	}
}
