package br.lanvevo.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class ActivityStackUtils {

    /**
     * True while the app is in the foreground (its process has foreground importance, i.e. one of
     * its activities is on screen).
     */
    public static boolean isApplicationTaskOnTop(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am != null ? am.getRunningAppProcesses() : null;
        if (processes != null) {
            String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo p : processes) {
                if (packageName.equals(p.processName)) {
                    return p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    /**
     * True if a task whose base activity belongs to this app exists.
     */
    public static boolean isApplicationTaskRunning(Context context) {
        String packageName = context.getPackageName();
        for (ActivityManager.RunningTaskInfo info : getTasks(context)) {
            if (info.baseActivity != null && packageName.equals(info.baseActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Logs the running tasks (id, activity count, base and top activity).
     */
    public static void printTasks(Context context, String tag) {
        for (ActivityManager.RunningTaskInfo info : getTasks(context)) {
            LogUtil.log(tag, "Task " + info.id + " (" + info.numActivities + " activities) base: "
                    + info.baseActivity + " top: " + info.topActivity);
        }
    }

    @SuppressWarnings("deprecation")
    private static List<ActivityManager.RunningTaskInfo> getTasks(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am != null ? am.getRunningTasks(Integer.MAX_VALUE) : null;
        return tasks != null ? tasks : java.util.Collections.<ActivityManager.RunningTaskInfo>emptyList();
    }
}
