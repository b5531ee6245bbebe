/*
 * Stand-in for the maker's analytics SDK (cn.com.zennotor.lib.information), which cannot be had.
 * It sends nothing anywhere: every call only writes what it was told to the Android log.
 */
package cn.com.zennotor.lib.information;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * 统计SDK的替身：只记录日志
 */
public class RBInformer {

    private static final String TAG = "RBInformer";

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume: " + activity.getClass().getName());
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause: " + activity.getClass().getName());
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        Log.i(TAG, "onEvent: " + eventId + " " + map);
    }
}
