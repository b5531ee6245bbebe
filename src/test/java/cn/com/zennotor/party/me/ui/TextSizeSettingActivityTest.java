/*
 * Test of the text size picker, with a main screen and a settings screen left open behind it. A
 * stored size of 1.15 shows as the third row, "大", checked. Picking the second row stores size
 * 1.0, resets the web view zoom from 130 to 100, and broadcasts a change that destroys both
 * screens behind the picker. rows turns the list into one string so that a single assert checks
 * every label and which one is checked.
 */
package cn.com.zennotor.party.me.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.com.zennotor.lib.core.config.RbFavoriteSetting;
import cn.com.zennotor.party.App;
import cn.com.zennotor.party.R;
import cn.com.zennotor.party.TestSupport;
import cn.com.zennotor.party.ui.MainActivity;
import okhttp3.mockwebserver.MockWebServer;

/** Text size. */
@RunWith(RobolectricTestRunner.class)
public class TextSizeSettingActivityTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /** Each row's label, with "*" when its check mark shows. */
    static String rows(ListView list) {
        // Each label is followed by a space, or by "* " when its check mark is visible, so the
        // result always ends with a space, for example "小 标准 大* 特大 ".
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.append(((TextView) row.findViewById(R.id.tv_label)).getText())
                    .append(row.findViewById(R.id.iv_bubble_checked).getVisibility() == View.VISIBLE ? "* " : " ");
        }
        return rows.toString();
    }

    @Test
    public void pickSavesSizeResetsZoomAndRecreatesSettingsAndMain() throws Exception {
        RbFavoriteSetting setting = RbFavoriteSetting.get(App.get());
        // A zoom of 130 is stored next to the size so the pick can be seen to reset it.
        setting.setSystemTextSize(1.15f);
        setting.setWebViewTextZoom(130);
        TestSupport.login("13800000020", "tk20");
        MockWebServer server = TestSupport.serve("/api/v1.0/home",
                "{\"icons\":[],\"android_checker\":{\"versionCode\":\"1\",\"versionName\":\"1.0.0\"}}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Waits for both screens' home requests, two in all, so that neither reply lands after the
        // pick.
        TestSupport.waitFor(() -> server.getRequestCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();

        TextSizeSettingActivity act = Robolectric.buildActivity(TextSizeSettingActivity.class).setup().get();
        ListView list = act.findViewById(R.id.lv_text_size_setting);
        // Idling lets the list lay out its rows; getChildAt returns nothing before that.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("小 标准 大* 特大 ", rows(list));

        // The second row is "标准", which stores a size of 1.0.
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("小 标准* 大 特大 ", rows(list));
        assertEquals(1.0f, setting.getSystemTextSize(), 0f);
        assertEquals(100, setting.getWebViewTextZoom());
        // the broadcast recreates both screens; the new Settings takes the flag that skips its version request
        assertTrue(main.isDestroyed());
        assertTrue(settings.isDestroyed());
        // The flag reads false once the recreated settings screen has used it.
        assertFalse(SettingActivity.isReCreateBySettingTextSize);
    }
}
