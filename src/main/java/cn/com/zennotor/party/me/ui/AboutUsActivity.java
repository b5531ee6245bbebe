/*
 * Hidden gesture on the about screen: quick taps on the title are counted, and a long toast with
 * the app's version code appears when the count reaches three.
 */
package cn.com.zennotor.party.me.ui;

import android.widget.Toast;

import butterknife.OnClick;

import cn.com.zennotor.lib.core.tool.RbUtils;
import cn.com.zennotor.party.R;

/**
 * 关于我们
 */

public class AboutUsActivity extends TextContentActivity {

    /**
     * Counts taps whose gap to the previous tap was under one second; it resets on a slow tap and
     * after the toast.
     */
    int pushClickCount;// 点击计数
    long lastTimeClickPush;

    @OnClick(R.id.title_view)
    public void onTitleClick() {
        long currentTime = System.currentTimeMillis();
        // Example: taps at 0, 0.5, 0.9 and 1.4 s push the count to 1, 2 and 3, so the fourth tap
        // shows the toast. The very first tap only records the time, because lastTimeClickPush
        // starts at 0.
        if (currentTime - lastTimeClickPush < 1000) {
            pushClickCount++;
            if (pushClickCount == 3) {
                pushClickCount = 0;
                String msg = String.format("版本号：%s", RbUtils.getVersionCode(act));
                showMessage(msg);
            }
        } else {
            pushClickCount = 0;
        }
        lastTimeClickPush = currentTime;
    }

    private void showMessage(String str) {
        Toast.makeText(act, str, Toast.LENGTH_LONG).show();
    }
}
