/*
 * Robolectric tests of the start screens. They cover the splash timer leading to the guide on
 * first launch and to Main later, the skip button, and view links that open the web page only for
 * news hosts. They also cover the rooted-device toast, the home preload for a stored user and the
 * toast when the network drops. Each test starts activities on the paused main looper and reads
 * started intents through shadows, and tearDown clears shared state through TestSupport.
 */
package cn.com.zennotor.party.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.com.zennotor.party.App;
import cn.com.zennotor.party.R;
import cn.com.zennotor.party.TestSupport;
import cn.com.zennotor.party.config.SystemCleanableStore;
import okhttp3.mockwebserver.MockWebServer;

/** Splash, guide, network lost. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @After
    public void tearDown() throws Exception {
        // Robolectric keeps static fields between tests, so without this the singletons and
        // servers tied to this test's App would carry into the next one.
        TestSupport.reset();
    }

    private static Activity start(Class<? extends Activity> clz, Intent intent) {
        // setup() takes the activity through create, start and resume, so anything onCreate starts
        // or posts is already queued when it returns.
        return Robolectric.buildActivity(clz, intent).setup().get();
    }

    private static Intent next(Activity a) {
        // Each started intent is handed out once, so a second call gives the next one or null.
        return shadowOf(a).getNextStartedActivity();
    }

    private static void idle(long ms) {
        // Runs every task posted on the main looper that falls due within ms; idle(0) runs only
        // what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void splashThenGuideThenMain() {
        // the start's signature check stays in force: this build lacks the maker's signature
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        Activity w = start(WelcomeActivity.class, null);
        assertEquals("1.0.0", ((TextView) w.findViewById(R.id.tv_version)).getText().toString());
        // Nothing has fired at 1500 ms but something has by 2100 ms, so the splash delay lies
        // between the two.
        idle(1500);
        assertNull(next(w));
        idle(600);
        assertEquals(GuideActivity.class.getName(), next(w).getComponent().getClassName());
        assertTrue(w.isFinishing());

        // the button (and back) leave the guide for good
        Activity g = start(GuideActivity.class, null);
        g.findViewById(R.id.btn_guide_enter).performClick();
        assertEquals(MainActivity.class.getName(), next(g).getComponent().getClassName());
        assertTrue(g.isFinishing());
        // Leaving the guide clears the first-launch flag, which the later launches below rely on.
        assertFalse(SystemCleanableStore.get(App.get()).isFirstLauncher());
        Activity g2 = start(GuideActivity.class, null);
        g2.onBackPressed();
        assertEquals(MainActivity.class.getName(), next(g2).getComponent().getClassName());

        // later launches: the skip button goes to Main at once
        Activity w2 = start(WelcomeActivity.class, null);
        w2.findViewById(R.id.ll_ad_skip).performClick();
        idle(0); // lets ButterKnife re-enable clicks
        assertEquals(MainActivity.class.getName(), next(w2).getComponent().getClassName());
        assertTrue(w2.isFinishing());
        idle(2500); // and only once: the splash timer no longer fires after the skip
        assertNull(next(w2));
    }

    @Test
    public void viewLinkOpensWebOnlyForNewsHosts() {
        SystemCleanableStore.get(App.get()).setFirstLauncher(false);
        // Accepted: news.example and its subdomains, in any letter case; each must open
        // WebActivity with the whole link as its url extra.
        String[] web = {"https://a.news.example/x", "http://news.example/y", "HTTPS://NEWS.EXAMPLE/z"};
        for (String url : web) {
            Activity w = start(WelcomeActivity.class, view(url));
            Intent i = next(w);
            assertEquals(url, WebActivity.class.getName(), i.getComponent().getClassName());
            assertEquals(url, i.getStringExtra("url"));
            assertFalse(w.isFinishing());
            // back from the page -> into the app
            shadowOf(w).receiveResult(i, Activity.RESULT_CANCELED, null);
            assertEquals(MainActivity.class.getName(), next(w).getComponent().getClassName());
        }
        // Rejected: other hosts, a name merely ending in news, news.example inside another domain,
        // a non-http scheme and a javascript link; each must start nothing and show the normal
        // splash.
        String[] other = {"https://evil.example/x", "https://notnews.example/x",
                "https://news.example.evil.example/x", "ftp://news.example/x", "javascript:news.example"};
        for (String url : other) {
            Activity w = start(WelcomeActivity.class, view(url));
            assertNull(url, next(w));
            assertEquals("1.0.0", ((TextView) w.findViewById(R.id.tv_version)).getText().toString());
        }
    }

    private static Intent view(String url) {
        // The tested link travels encoded in the url parameter of a news.example open address.
        return new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://news.example/open?url=" + Uri.encode(url)));
    }

    @Test
    public void rootedDeviceWarned() {
        // Setting the test-keys tag is enough to bring up the rooted-device toast on start.
        ShadowBuild.setTags("test-keys");
        start(WelcomeActivity.class, null);
        assertEquals("设备已root，请注意数据安全", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loggedInSplashPreloadsHome() throws Exception {
        // serve makes the server the app's proxy; the first start has no stored user, and the
        // final count of one shows that it sent nothing.
        MockWebServer server = TestSupport.serve("/api/v1.0/home", "{\"page5_title\":\"我的\"}");
        start(WelcomeActivity.class, null); // no user: no preload
        TestSupport.login("13800000000", "T1");
        final App app = App.get();
        start(WelcomeActivity.class, null);
        // The preload answers on a network thread, so the looper is turned until the result is
        // cached under this key.
        TestSupport.waitFor(() -> app.getMap().get("key_initialization_bean") != null);
        assertNotNull(app.getMap().get("key_initialization_bean"));
        // The home request must carry the stored token in its form body.
        assertTrue(server.takeRequest().getBody().readUtf8().contains("token=T1"));
        assertEquals(1, server.getRequestCount());
    }

    /** The retry message when the connection drops, not when it comes back. */
    @Test
    public void networkLostToast() {
        Activity g = start(GuideActivity.class, null);
        ConnectivityManager cm = (ConnectivityManager) App.get().getSystemService(App.CONNECTIVITY_SERVICE);
        // No active network means disconnected, which should bring the retry toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        App.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(0);
        assertEquals(g.getString(R.string.rb_net_broken_retry), ShadowToast.getTextOfLatestToast());
        // Cleared so that the count below sees only what the reconnect broadcast shows.
        ShadowToast.reset();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        App.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(0);
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
