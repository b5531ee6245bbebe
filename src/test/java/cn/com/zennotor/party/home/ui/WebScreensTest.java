/*
 * Checks the web screens (ArticleActivity, WebActivity, SecondMenuWebActivity) under Robolectric
 * by building each with a fixed "url" extra and reading its private webView field. The first test
 * works through the JavaScript interface registered as "gxrb": device info, plain and AES-wrapped
 * user data, a reload posted from another thread, the image pager, the logout broadcast and
 * closing the screen. The second test feeds links to each screen's WebViewClient and reads the
 * resulting action from the app's started activities or the WebView's last loaded url. With a user
 * logged in, "method=get&token=" is appended with ? or &, depending on whether the url already has
 * a query.
 */
package cn.com.zennotor.party.home.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

import cn.com.zennotor.lib.core.encryption.Aes;
import cn.com.zennotor.lib.core.encryption.EncryptConfig;
import cn.com.zennotor.lib.core.library.photoview.ui.ImagePagerActivity;
import cn.com.zennotor.lib.core.tool.DeviceUtils;
import cn.com.zennotor.lib.core.tool.RbUtils;
import cn.com.zennotor.lib.core.webkit.RbWebViewHelper;
import cn.com.zennotor.party.App;
import cn.com.zennotor.party.R;
import cn.com.zennotor.party.TestSupport;
import cn.com.zennotor.party.js.GxrbJsInterface;
import cn.com.zennotor.party.me.ui.MeLoginActivity;
import cn.com.zennotor.party.model.InitBean;
import cn.com.zennotor.party.ui.WebActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The web screens, their link rules and the page bridge gxrb. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

    /**
     * Base page every screen opens; links on its host are handled inside the app, links on other
     * hosts are not.
     */
    private static final String URL = "http://news.example/a.html";
    /**
     * JUnit builds a new instance per test, so this shadow belongs to the App of the running test.
     */
    private final ShadowApplication app = shadowOf(App.get());

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /**
     * The extras are added after "url", so a caller's own "url" extra would replace the default
     * one.
     */
    private static <T extends Activity> T open(Class<T> clz, Intent extras) {
        return Robolectric.buildActivity(clz, new Intent(App.get(), clz).putExtra("url", URL).putExtras(extras))
                .setup().get();
    }

    /**
     * Relies on each screen keeping its WebView in a field named exactly webView.
     */
    private static WebView web(Activity act) {
        return ReflectionHelpers.getField(act, "webView");
    }

    @Test
    public void articleLoadsWithTokenAndBridgeServesThePage() throws Exception {
        // Logged in, so the loaded url below carries the token.
        TestSupport.login("13800000000", "T1");
        RbWebViewHelper.get().initWebViewInstance(2); // the pool as WelcomeActivity leaves it
        ArticleActivity act = open(ArticleActivity.class, new Intent());
        WebView wv = web(act);
        // The url has no query, so the token part starts with ?.
        assertEquals(URL + "?method=get&token=T1", shadowOf(wv).getLastLoadedUrl());
        GxrbJsInterface js = (GxrbJsInterface) shadowOf(wv).getJavascriptInterface("gxrb");

        JsonObject info = JsonParser.parseString(js.info()).getAsJsonObject();
        assertEquals("android", info.get("apptype").getAsString());
        assertEquals(RbUtils.getVersionName(act), info.get("appver").getAsString());
        assertEquals(DeviceUtils.getUuid(), info.get("uuid").getAsString());
        assertTrue(JsonParser.parseString(js.network()).getAsJsonObject().has("type"));
        assertTrue(js.getUserInfo().contains("\"token\":\"T1\""));
        // logged in: the user, AES-encrypted with the app's key and an IV of its own
        JsonObject coat = JsonParser.parseString(js.getUserInfo("1")).getAsJsonObject();
        // The wrapper marks the data as encrypted with enc "1" and carries the IV next to the
        // data.
        assertEquals("1", coat.get("enc").getAsString());
        // The IV must differ from the library's initial one.
        assertNotEquals(EncryptConfig.INIT_ENCRYPT_IV, coat.get("iv").getAsString());
        assertEquals("party_" + RbUtils.getVersionName(act), coat.get("appname").getAsString());
        // Decrypts with the app's keys, using the bytes of the IV string as sent, and expects the
        // stored mobile and token.
        String user = Aes.decText(coat.get("data").getAsString(), EncryptConfig.getEncryptKeys(),
                coat.get("iv").getAsString().getBytes());
        assertTrue(user.contains("\"mobile\":\"13800000000\"") && user.contains("\"token\":\"T1\""));

        // the page calls the bridge on its own thread; the reload waits for the WebView's thread
        Thread bridge = new Thread(js::refreshMainController);
        bridge.start();
        bridge.join();
        // Nothing reloads until the main looper runs, so the bridge posts the reload instead of
        // calling the WebView from its own thread.
        assertEquals(0, shadowOf(wv).getReloadInvocations());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(wv).getReloadInvocations());

        // The comma list is split into three urls, and the index is the position of the current
        // url "u1", which is 1.
        js.openImageBrower("u0,u1,u2", "u1");
        Intent pager = app.getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(Arrays.asList("u0", "u1", "u2"), pager.getStringArrayListExtra("image_urls"));
        assertEquals(1, pager.getIntExtra("image_index", -1));
        // An empty list falls back to a single-item list holding the current url, at index 0.
        js.openImageBrower("", "u9");
        pager = app.getNextStartedActivity();
        assertEquals(Arrays.asList("u9"), pager.getStringArrayListExtra("image_urls"));
        assertEquals(0, pager.getIntExtra("image_index", -1));

        final ArrayList<String> got = new ArrayList<>();
        // Registered on the LocalBroadcastManager instance that TestSupport.reset drops, so
        // receivers from earlier tests do not hear this broadcast.
        LocalBroadcastManager.getInstance(act).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent.getAction());
            }
        }, new IntentFilter("cn.com.zennotor.party.user.logout"));
        js.logout();
        // The logout broadcast arrives only after the main looper runs.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("cn.com.zennotor.party.user.logout"), got);

        js.closeCurrentView();
        assertTrue(act.isFinishing());
    }

    /** A page on another host opens outside the app: neither the token nor the bridge reaches it. */
    private void goesOutside(WebView wv) {
        // Returning true means the WebView itself does not load the page.
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://other.example/b"));
        Intent next = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(Uri.parse("http://other.example/b"), next.getData());
    }

    @Test
    public void linkRulesPerScreen() throws Exception {
        // not logged in: getUserInfo answers "0", and "1" also opens the login screen
        WebActivity web = open(WebActivity.class, new Intent().putExtra("title", "T"));
        // Nobody is logged in, so the url loads without a token.
        WebView wv = web(web);
        assertEquals(URL, shadowOf(wv).getLastLoadedUrl());
        assertEquals("T", web.getTitleView().getTitleView().getText().toString());
        GxrbJsInterface js = (GxrbJsInterface) shadowOf(wv).getJavascriptInterface("gxrb");
        // With "0", the not-logged-in answer starts nothing.
        assertEquals("0", js.getUserInfo("0"));
        assertNull(app.getNextStartedActivity());
        assertEquals("0", js.getUserInfo("1"));
        assertEquals(MeLoginActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        // http opens another WebActivity; another scheme goes outside
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://news.example/b"));
        // A link on the page's own host becomes a new WebActivity with the link unchanged;
        // goesOutside shows that http on another host does not.
        Intent next = app.getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://news.example/b", next.getStringExtra("url"));
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "tel:10086");
        next = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(Uri.parse("tel:10086"), next.getData());
        goesOutside(wv);
        // with links kept in this screen, the WebView loads the link itself
        wv = web(open(WebActivity.class, new Intent().putExtra("isOpenActivityForLink", false)));
        // false lets the WebView load the link itself, and nothing is started.
        assertFalse(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://news.example/b"));
        assertNull(app.getNextStartedActivity());

        TestSupport.login("13800000000", "T1");
        InitBean.IconBean icon = new com.google.gson.Gson().fromJson("{\"title\":\"学习\"}", InitBean.IconBean.class);
        SecondMenuWebActivity menu = open(SecondMenuWebActivity.class, new Intent().putExtra("iconBean", icon));
        wv = web(menu);
        // SecondMenuWebActivity adds the token to its own url the same way the article does.
        assertEquals(URL + "?method=get&token=T1", shadowOf(wv).getLastLoadedUrl());
        // The title comes from the icon bean, not from a "title" extra.
        assertEquals("学习", ((TextView) menu.findViewById(R.id.tv_title)).getText().toString());
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://news.example/b?id=7");
        next = app.getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), next.getComponent().getClassName());
        // The link already has ?id=7, so the token is appended with & and the link opens in an
        // ArticleActivity.
        assertEquals("http://news.example/b?id=7&method=get&token=T1", next.getStringExtra("url"));
        goesOutside(wv);

        ArticleActivity article = open(ArticleActivity.class, new Intent());
        wv = web(article);
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://news.example/b");
        // By default an article loads same-host links in its own WebView, with the token added,
        // and starts nothing.
        assertEquals("http://news.example/b?method=get&token=T1", shadowOf(wv).getLastLoadedUrl());
        assertNull(app.getNextStartedActivity());
        goesOutside(wv);
        // Going outside leaves the article's WebView on its previous page.
        assertEquals("http://news.example/b?method=get&token=T1", shadowOf(wv).getLastLoadedUrl());
        article = open(ArticleActivity.class, new Intent().putExtra("isOpenActivityForLink", true));
        wv = web(article);
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://news.example/b?id=7");
        // With the flag true, the article starts a new screen for the link instead, and its url
        // carries the token.
        assertEquals("http://news.example/b?id=7&method=get&token=T1", app.getNextStartedActivity().getStringExtra("url"));
        // no app for the scheme: only the pay scheme offers the download
        app.checkActivities(true);
        // With activity checking on, a scheme that no app handles fails to start; this one shows
        // no dialog.
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "other://x");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Only this scheme is answered with the download dialog, identified by its message string.
        shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "h59c047d5://pay");
        assertEquals(article.getString(R.string.home_download_ggjpay_msg),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
