/*
 * Reports whether the system auto-rotate setting is on; an absent setting reads as 0, giving
 * false.
 */
package com.calnora.teachertcp.utils;

import android.content.Context;
import android.provider.Settings;

public class ScreenRotate {
	public static boolean canRotate(Context context){
		return Settings.System.getInt(context.getContentResolver(), 
                Settings.System.ACCELEROMETER_ROTATION , 0) == 1 ;
	}
}
