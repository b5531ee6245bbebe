/*
 * Keeps one shared Toast. Each showText call cancels the toast still on screen before showing the
 * new text, so quick successive calls replace messages instead of queueing them.
 */
package cn.com.zennotor.lib.core.tool;

import android.content.Context;
import android.widget.Toast;

/**
 * 只保留一个的Toast：新提示出现时，取消仍在显示的上一个提示
 */
public class Boast {

    private static Toast toast;

    public static void showText(Context context, CharSequence text) {
        showText(context, text, Toast.LENGTH_SHORT);
    }

    public static void showText(Context context, int resId) {
        showText(context, context.getText(resId), Toast.LENGTH_SHORT);
    }

    public static void showText(Context context, CharSequence text, int duration) {
        if (toast != null) {
            toast.cancel();
        }
        // Application context, so the static field never holds an Activity.
        toast = Toast.makeText(context.getApplicationContext(), text, duration);
        toast.show();
    }
}
