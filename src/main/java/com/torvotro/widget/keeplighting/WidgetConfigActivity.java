/*
 * Process-wide toggle flag and wake lock shared by widget provider code.
 */
package com.torvotro.widget.keeplighting;

import android.os.PowerManager;

public class WidgetConfigActivity {
	
	public static boolean switch_on = false;
	
	public static PowerManager.WakeLock wakeLock = null;
	
}
