/*
 * Decides, after one of the app's screens is hidden, whether the app or a home screen is now in
 * front. It first looks for the app's package in any process running at foreground importance.
 * Failing that, it takes the top activity of the most recent task and accepts it if its package
 * matches an activity that resolves for ACTION_MAIN with CATEGORY_HOME.
 */
package cn.com.zennotor.lib.core.tool;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * 防界面劫持：本应用界面被遮盖时，判断盖上来的是否是别的应用
 */
public class AntiHijackingUtil {

    /**
     * 在界面onStop时调用
     *
     * @return true 本应用仍在前台（切换到了本应用的另一个界面）或回到了桌面；
     *         false 其它应用的界面盖在了本应用之上（或本应用已进入后台）
     */
    public static boolean checkActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = context.getPackageName();

        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Skips processes that are not in the foreground or have no package list. Only a
                // foreground process that contains this package shows that the app is still in
                // front.
                if (process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        || process.pkgList == null) {
                    continue;
                }
                for (String pkg : process.pkgList) {
                    if (packageName.equals(pkg)) {
                        return true;
                    }
                }
            }
        }

        // 顶层是桌面：用户按了Home键
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
            String topPackage = tasks.get(0).topActivity.getPackageName();
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            // Every activity that resolves for the home intent is accepted, not only the launcher
            // currently set as default.
            List<ResolveInfo> homes = context.getPackageManager()
                    .queryIntentActivities(homeIntent, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo home : homes) {
                if (home.activityInfo != null && topPackage.equals(home.activityInfo.packageName)) {
                    return true;
                }
            }
        }
        return false;
    }
}
