/*
 * Reports whether this app's package owns the base activity of the top running task, comparing
 * package names without regard to case. A SecurityException from the task query is logged and
 * yields false.
 */
package com.calnora.teachertcp.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class EasyUtils {
	@SuppressWarnings("deprecation")
	public static boolean isAppRunningForeground(Context context) {

		boolean isFore = false;

		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		try {
			List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
			// A null or empty task list also leaves the result false.
			if (tasksInfo != null && tasksInfo.size() >= 1) {
				ActivityManager.RunningTaskInfo task = tasksInfo.get(0);
				isFore = context.getPackageName().equalsIgnoreCase(task.baseActivity.getPackageName());
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}

		if (isFore)
			return true;
		return false;
	}
}
