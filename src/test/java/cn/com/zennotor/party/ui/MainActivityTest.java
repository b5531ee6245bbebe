/*
 * Tests of the main screen with a mock server that answers only the home request. A test can
 * switch that answer from home.json to 401 and count how often it is requested. The tests cover
 * the login gate, the home data broadcast, the update dialog and its version rules, the tab
 * switching and the double back press to exit. They also cover polling for home data while the
 * server refuses, and logout. Main looper time is advanced with idle, so delays and polls can be
 * checked in milliseconds without real waiting.
 */
package cn.com.zennotor.party.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import cn.com.zennotor.lib.core.config.RbFavoriteSetting;
import cn.com.zennotor.lib.core.net.RbHttp;
import cn.com.zennotor.party.App;
import cn.com.zennotor.party.R;
import cn.com.zennotor.party.TestSupport;
import cn.com.zennotor.party.education.EducationFragment;
import cn.com.zennotor.party.home.HomeFragment;
import cn.com.zennotor.party.me.MeFragment;
import cn.com.zennotor.party.me.tool.MeHelper;
import cn.com.zennotor.party.me.ui.MeLoginActivity;
import cn.com.zennotor.party.model.VersionBean;
import cn.com.zennotor.party.moments.MomentsFragment;
import cn.com.zennotor.party.organization.OrganizationFragment;
import cn.com.zennotor.party.presenter.MainPresenter;
import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The main screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The action of the local broadcast that carries the parsed home data; the receiver in setUp
     * keeps the last one.
     */
    private static final String INIT_BACK = "cn.com.zennotor.ngjb.global.initialization.back";
    /**
     * homes counts home requests on the server's thread. known picks between the home.json body
     * and a 401, and is volatile because the dispatcher reads it on that thread.
     */
    private final AtomicInteger homes = new AtomicInteger();
    private volatile boolean known = true;
    private MockWebServer server;
    private Intent broadcast;

    @Before
    public void setUp() throws Exception {
        // The stub file holds a {root} placeholder, which is replaced with the base URL used for
        // links.
        final String home = new String(Files.readAllBytes(Paths.get("stubs/server/home.json")),
                StandardCharsets.UTF_8).replace("{root}", "http://127.0.0.1:18080");
        server = TestSupport.serve(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest r) {
                // Requests other than home get 404 and are not counted.
                if (!r.getRequestLine().contains("/api/v1.0/home")) {
                    return new MockResponse().setResponseCode(404);
                }
                homes.incrementAndGet();
                return known ? new MockResponse().setBody(home) : new MockResponse().setResponseCode(401);
            }
        });
        LocalBroadcastManager.getInstance(App.get()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcast = intent;
            }
        }, new IntentFilter(INIT_BACK));
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    private static Object initBean() {
        return App.get().getMap().get("key_initialization_bean");
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static int running() {
        // Reads the private static client of RbHttp by reflection and counts only running calls,
        // not queued ones.
        return ((OkHttpClient) ReflectionHelpers.getStaticField(RbHttp.class, "httpClient"))
                .dispatcher().runningCallsCount();
    }

    @Test
    public void loginGate() throws Exception {
        // With no login stored, the screen starts the login screen for a result, and a cancelled
        // result finishes the main screen.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MeLoginActivity.class.getName(), login.intent.getComponent().getClassName());
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertTrue(main.isFinishing());

        // logged in on the login screen: the screen starts over as with a stored user, fetching home
        // data with the new token and hearing a later logout
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        main = c.get();
        login = shadowOf(main).getNextStartedActivityForResult();
        TestSupport.login("13800000000", "T5");
        // After a successful login the controller's activity is replaced, so c.get() is a new
        // instance that stays open.
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> initBean() != null);
        assertNotSame(main, c.get());
        assertFalse(c.get().isFinishing());
        // The first home request carries the token given to the login at 753.
        assertTrue(server.takeRequest().getBody().readUtf8().contains("token=T5"));
        LocalBroadcastManager.getInstance(App.get()).sendBroadcast(new Intent("cn.com.zennotor.party.user.logout"));
        idle(10);
        assertFalse(MeHelper.with(App.get()).isLogin());
    }

    @Test
    public void loggedInMain() throws Exception {
        // With a login stored, no login screen is started, and the broadcast extra is the same
        // object that the app stored.
        TestSupport.login("13800000000", "T1");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(String.valueOf(shadowOf(main).getNextStartedActivity()).contains("MeLogin"));
        TestSupport.waitFor(() -> broadcast != null);
        assertTrue(server.takeRequest().getBody().readUtf8().contains("token=T1"));
        assertSame(initBean(), broadcast.getSerializableExtra("initialization"));

        // a second later: the update dialog; ignoring records the version
        idle(1000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The negative button ignores the update, and the ignored version saved is the name served
        // in home.json.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertFalse(dialog.isShowing());
        assertEquals("1.1.0", RbFavoriteSetting.get(main).getIgnoreVersion());

        int[] ids = {R.id.menu_moments, R.id.menu_organization, R.id.menu_education, R.id.menu_me, R.id.menu_home};
        String[] tags = {"动态", "组织", "教育", "我的", "首页"};
        Class<?>[] pages = {MomentsFragment.class, OrganizationFragment.class, EducationFragment.class,
                MeFragment.class, HomeFragment.class};
        // Each tab click shows its fragment under its tag, and the last one returns to home.
        for (int k = 0; k < ids.length; k++) {
            main.findViewById(ids[k]).performClick();
            idle(10);
            assertEquals(tags[k], main.getCurrentTag());
            assertTrue(tags[k], pages[k].isInstance(main.getCurrentFragment()));
            assertTrue(main.getCurrentFragment().isAdded());
        }

        // version rules: [code, name, mustUpdate] -> shown?
        String[][] cases = {{"2", "1.1.0", "0"}, {"2", "1.1.0", "1"}, {"1", "1.2.0", "0"}, {"0", "1.2.0", "1"},
                {"3", "1.2.0", "0"}};
        // With 1.1.0 ignored earlier, case 0 shows nothing and case 1 still shows because
        // mustUpdate is 1. Cases 2 and 3, with codes 1 and 0, show nothing even when mustUpdate is
        // 1, and case 4, with code 3, shows the dialog.
        boolean[] shown = {false, true, false, false, true};
        MainPresenter presenter = new MainPresenter(main);
        for (int k = 0; k < cases.length; k++) {
            // Clearing the shadow's dialogs lets getLatestAlertDialog reflect only the current
            // case.
            ShadowAlertDialog.reset();
            presenter.checkVersion(new Gson().fromJson(String.format(
                    "{versionCode:%s,versionName:'%s',mustUpdate:'%s'}", (Object[]) cases[k]), VersionBean.class));
            assertEquals(k + "", shown[k], ShadowAlertDialog.getLatestAlertDialog() != null);
        }

        // double back exits
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // A press 2100 ms after any earlier one only toasts; a press 2100 ms after that toasts
        // again without finishing; a press 500 ms later finishes the screen.
        idle(2100);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次返回键退出掌上党建", ShadowToast.getTextOfLatestToast());
        idle(2100);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        idle(500);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void pollsWhileMissingAndLogout() throws Exception {
        known = false;
        TestSupport.login("13800000000", "T1");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // While the server answers 401, one request is made; after 4900 ms there is still only
        // one.
        TestSupport.waitFor(() -> homes.get() == 1);
        idle(4900);
        assertEquals(1, homes.get());
        known = true;
        // At 5000 ms a second request is made and succeeds, and after that no request follows for
        // 10 s and no call is left running.
        idle(100);
        TestSupport.waitFor(() -> initBean() != null);
        assertEquals(2, homes.get());
        idle(10000);
        assertEquals(2, homes.get());
        assertEquals(0, running());

        // missing again while another tab shows: a refresh polls once, no re-poll
        known = false;
        main.findViewById(R.id.menu_me).performClick();
        // Clearing the stored data makes the refresh broadcast find it missing while another tab
        // shows.
        App.get().getMap().put("key_initialization_bean", null);
        LocalBroadcastManager.getInstance(main).sendBroadcast(
                new Intent("cn.com.zennotor.ngjb.global.initialization.refresh"));
        TestSupport.waitFor(() -> homes.get() == 3 && running() == 0); // the reply has arrived
        idle(10000);
        assertEquals(3, homes.get());
        assertEquals(0, running());

        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("cn.com.zennotor.party.user.logout"));
        idle(10);
        assertFalse(MeHelper.with(main).isLogin());
        // Logout clears the login and the token.
        assertNull(MeHelper.with(main).getToken());
        // With the static helper field nulled, MeHelper.with still reports no login, so the logout
        // did not stay only in the instance that field held.
        ReflectionHelpers.setStaticField(MeHelper.class, "helper", null);
        assertFalse(MeHelper.with(main).isLogin());
    }
}
