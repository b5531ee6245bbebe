/*
 * Robolectric tests for the settings screen, the proxy settings screen and the about and text
 * screens, run against a mock server that answers the home request. Each test logs a user in,
 * builds the activity and taps views through click. It then asserts on view texts, toasts,
 * dialogs, the next started activity and values saved in the preference stores. Network work
 * finishes off the main thread, so the tests poll with TestSupport.waitFor before they read the
 * result. The version check reads the android_checker block that home builds, and one test changes
 * that block's code between two checks.
 */
package cn.com.zennotor.party.me.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import cn.com.zennotor.lib.core.config.RbConst;
import cn.com.zennotor.lib.core.config.RbFavoriteSetting;
import cn.com.zennotor.lib.core.net.HttpCallBack;
import cn.com.zennotor.lib.core.tool.FileUtils;
import cn.com.zennotor.party.App;
import cn.com.zennotor.party.R;
import cn.com.zennotor.party.TestSupport;
import cn.com.zennotor.party.config.SswHttp;
import cn.com.zennotor.party.config.SystemCleanableStore;
import cn.com.zennotor.party.me.model.MeLoginDao;
import cn.com.zennotor.party.model.AdBean;
import cn.com.zennotor.party.model.AdDao;
import cn.com.zennotor.party.view.ItemNextIndicator;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Settings, the proxy setting and about. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /**
     * Builds a reply body that holds only android_checker. versionName is fixed at 1.1, mustUpdate
     * at 0, and the explanation is "E" plus the code, so home("2") carries explanation "E2", which
     * the update dialog later shows.
     */
    static String home(String code) {
        return "{\"android_checker\":{\"versionCode\":\"" + code + "\",\"versionName\":\"1.1\",\"mustUpdate\":\"0\",\"explanation\":\"E"
                + code + "\"}}";
    }

    /**
     * Runs the main looper until it is idle after the click, so handlers, dialogs and toasts
     * posted by the click exist before the caller asserts.
     */
    static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the next recorded start intent off Robolectric's queue, so two calls in a row see two
     * different starts; returns null when nothing was started.
     */
    static String nextStarted(android.app.Activity act) {
        Intent intent = shadowOf(act).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void settingsSwitchVersionTextSizeAndQuickTitleTaps() throws Exception {
        TestSupport.login("13800000010", "tk10");
        // A one-element array lets the anonymous dispatcher read a value that the test later
        // changes to "2" between the two version checks.
        final String[] code = {"1"};
        TestSupport.serve(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every request gets this body whatever its path, so the screen's first load and
                // both manual checks see the current code.
                return new MockResponse().setBody(home(code[0]));
            }
        });
        SettingActivity act = Robolectric.buildActivity(SettingActivity.class).setup().get();
        final TextView version = ((ItemNextIndicator) act.findViewById(R.id.view_check_version)).getValueTextView();
        // The home reply arrives off the main thread, so the test waits until the version label is
        // filled before reading it.
        TestSupport.waitFor(() -> version.getText().length() > 0);
        // The label shows the installed name, while the server reply carries 1.1.
        assertEquals("1.0.0", version.getText().toString());
        assertEquals(Color.RED, version.getCurrentTextColor()); // the server's name 1.1 is newer
        assertEquals("标准", ((TextView) act.findViewById(R.id.view_setting_text_size).findViewById(R.id.tv_value))
                .getText().toString());

        // the switch shows "no images" checked when images are not loaded on 2G/3G/4G
        Switch sw = act.findViewById(R.id.switch_not_load_image_model);
        // The switch starts unchecked; after one click the stored 2G/3G/4G image flag reads false.
        assertFalse(sw.isChecked());
        click(sw);
        assertFalse(RbFavoriteSetting.get(act).isLoadImageModeBy2G3G());

        click(act.findViewById(R.id.view_setting_text_size));
        assertEquals(TextSizeSettingActivity.class.getName(), nextStarted(act));

        // check version: same code -> up to date; a higher one -> the update dialog
        click(act.findViewById(R.id.view_check_version));
        // First check, with the server code still "1": the screen only toasts that the app is
        // current.
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        // Raising the served code to "2" makes the next check open the update dialog, whose
        // message is the explanation "E2".
        code[0] = "2";
        click(act.findViewById(R.id.view_check_version));
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("E2", shadowOf(dialog).getMessage().toString());
        dialog.dismiss();

        // title taps: a gap of 1 s or more starts the count again; four quick taps open the proxy screen
        View title = act.findViewById(R.id.title_view);
        for (int i = 0; i < 3; i++) {
            click(title);
        }
        // Moving the recorded tap time back by 1000 ms makes the next tap come one second after
        // the previous one, so the count starts again with it.
        act.lastTimeClickTitle -= 1000;
        for (int i = 0; i < 3; i++) {
            click(title);
        }
        // Six taps in two runs of three have opened nothing and left the screen running.
        assertNull(nextStarted(act));
        assertFalse(act.isFinishing());
        // This is the fourth quick tap in the new run, which starts the proxy screen and finishes
        // settings.
        click(title);
        assertEquals(ProxySettingActivity.class.getName(), nextStarted(act));
        assertTrue(act.isFinishing());
    }

    @Test
    public void clearCacheEmptiesFolderClearableTablesAndSecondLevelStores() throws Exception {
        TestSupport.login("13800000011", "tk11");
        TestSupport.serve("/api/v1.0/home", home("1"));
        FileUtils.deleteDirectory(new File(RbConst.CLIENT_CACHE_PATH)); // what earlier tests left
        // A single 2048-byte file makes the cache size label read "2.00KB" when the screen opens.
        File cache = new File(RbConst.CLIENT_CACHE_PATH, "y.bin");
        cache.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cache)) {
            out.write(new byte[2048]);
        }
        // Seeds an ad row and an ignored version so the test can check that clearing removes them
        // as well as the files.
        AdBean ad = new AdBean();
        ad.setTime(1);
        new AdDao(App.get()).save(ad, "time");
        RbFavoriteSetting.get(App.get()).setIgnoreVersion("1.1");

        SettingActivity act = Robolectric.buildActivity(SettingActivity.class).setup().get();
        final TextView size = ((ItemNextIndicator) act.findViewById(R.id.view_clear_cache)).getValueTextView();
        assertEquals("2.00KB", size.getText().toString());
        click(act.findViewById(R.id.view_clear_cache));
        // The clear item opens a confirm dialog, and the clearing starts only after its confirm
        // button is pressed.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_comfirmbtn));
        // Clearing finishes asynchronously, so the test waits for the done toast before it checks
        // the label, folder, tables and stores.
        TestSupport.waitFor(() -> "清除完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("清除完成", ShadowToast.getTextOfLatestToast());
        assertEquals("0KB", size.getText().toString());
        assertFalse(new File(RbConst.CLIENT_CACHE_PATH).exists());
        assertEquals(0, new AdDao(App.get()).queryAll(true).size());
        assertEquals(1, new MeLoginDao(App.get()).queryAll(true).size()); // the login is kept
        // The ignored version goes back to the empty string, and the stored proxy host reads null.
        assertEquals("", RbFavoriteSetting.get(App.get()).getIgnoreVersion());
        assertNull(SystemCleanableStore.get(App.get()).getProxyHost());
    }

    @Test
    public void savedProxyCarriesTheNextRequests() throws Exception {
        TestSupport.login("13800000012", "tk12");
        // wanted is the server that should act as the proxy; other is the one whose port is stored
        // when the screen opens, as the next asserts show.
        MockWebServer wanted = TestSupport.serve("/api/v1.0/home", home("1"));
        MockWebServer other = TestSupport.serve("/api/v1.0/home", home("1"));
        new SswHttp(); // the shared client, built with the old proxy
        ProxySettingActivity act = Robolectric.buildActivity(ProxySettingActivity.class).setup().get();
        EditText host = act.findViewById(R.id.et_proxy_host);
        EditText port = act.findViewById(R.id.et_proxy_port);
        assertEquals(String.valueOf(other.getPort()), port.getText().toString());

        // Port 0 is rejected with the proxy_port_invalid toast, and the stored port stays at
        // other's port.
        port.setText("0");
        click(act.findViewById(R.id.btn_proxy_save));
        assertEquals(act.getString(R.string.proxy_port_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals(other.getPort(), SystemCleanableStore.get(act).getProxyPort());

        // A valid host and port are saved with the proxy_saved toast, and the screen finishes.
        host.setText(wanted.getHostName());
        port.setText(String.valueOf(wanted.getPort()));
        click(act.findViewById(R.id.btn_proxy_save));
        assertEquals(act.getString(R.string.proxy_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(act.isFinishing());

        Bundle params = new Bundle();
        params.putString("token", "tk12");
        // The callback does nothing, because only the request's arrival at the proxy is checked.
        new SswHttp().send("/api/v1.0/home", params, null, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
            }
        });
        // Waits up to 5 s. A request sent through an HTTP proxy carries the absolute target URL in
        // its request line, so the app's server host appears there even though wanted received it.
        RecordedRequest request = wanted.takeRequest(5, TimeUnit.SECONDS);
        assertTrue(request.getRequestLine(), request.getRequestLine().contains("127.0.0.1:18080/api/v1.0/home"));
        // The old proxy got nothing, so the send at 181 used the newly saved proxy and not the
        // client built at 162.
        assertEquals(0, other.getRequestCount());

        // A fresh proxy screen saved with an empty host clears the proxy, which shows as the
        // proxy_cleared toast and an empty stored host.
        act = Robolectric.buildActivity(ProxySettingActivity.class).setup().get();
        ((EditText) act.findViewById(R.id.et_proxy_host)).setText("");
        click(act.findViewById(R.id.btn_proxy_save));
        assertEquals(act.getString(R.string.proxy_cleared), ShadowToast.getTextOfLatestToast());
        assertEquals("", SystemCleanableStore.get(act).getProxyHost());
    }

    @Test
    public void aboutShowsItsTextAndVersionCodeOnFourQuickTitleTaps() {
        // Both screens take their title from the "title" extra and show a fixed content string
        // under it.
        Intent intent = new Intent(App.get(), AboutUsActivity.class).putExtra("title", App.get().getString(R.string.me_about));
        AboutUsActivity act = Robolectric.buildActivity(AboutUsActivity.class, intent).setup().get();
        assertEquals(act.getString(R.string.me_about), ((TextView) act.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(act.getString(R.string.me_about_content), ((TextView) act.findViewById(R.id.tv_content)).getText().toString());
        intent = new Intent(App.get(), TextContentActivity.class).putExtra("title", App.get().getString(R.string.me_disclaimer));
        TextContentActivity text = Robolectric.buildActivity(TextContentActivity.class, intent).setup().get();
        assertEquals(act.getString(R.string.me_disclaimer), ((TextView) text.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(act.getString(R.string.me_disclaimer_content), ((TextView) text.findViewById(R.id.tv_content)).getText().toString());
        View title = act.findViewById(R.id.title_view);
        for (int i = 0; i < 3; i++) {
            click(title);
            // After each tap the recorded time moves back one second, so every tap in this loop
            // counts as slow.
            act.lastTimeClickPush -= 1000; // slow taps
        }
        // This tap also comes after a slow gap, so it starts a new count at one and shows no
        // toast.
        click(title);
        assertNull(ShadowToast.getTextOfLatestToast());
        // Three quick taps after 212 make four quick taps in a row, which toasts the version code.
        for (int i = 0; i < 3; i++) {
            click(title);
        }
        assertEquals("版本号：1", ShadowToast.getTextOfLatestToast());
    }
}
