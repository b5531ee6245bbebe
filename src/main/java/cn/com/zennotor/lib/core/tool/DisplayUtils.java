/*
 * Converts dp to pixels using the screen density. Adding 0.5 before the int cast rounds the
 * result: 3dp at density 1.5 gives 4.5 + 0.5 = 5 px.
 */
package cn.com.zennotor.lib.core.tool;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DisplayUtils {

    /**
     * dip转px（四舍五入）
     */
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
}
