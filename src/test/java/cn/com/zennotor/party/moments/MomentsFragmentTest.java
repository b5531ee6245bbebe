/*
 * Tests of the Moments, Organization, Education and Me tabs on the main screen. startMain serves a
 * home reply built from single-quoted JSON in which every capital U becomes the page root U, then
 * waits for the app to store the parsed data. Tabs 2 to 4 each get a title and two links, and Me
 * gets page5. The tests compare the visible tab texts and the URLs each web view last loaded,
 * which shown collects by walking the view tree. The last test checks the token rule of
 * addTokenForUrl on its own.
 */
package cn.com.zennotor.party.moments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import cn.com.zennotor.party.App;
import cn.com.zennotor.party.R;
import cn.com.zennotor.party.TestSupport;
import cn.com.zennotor.party.home.ui.ArticleActivity;
import cn.com.zennotor.party.me.tool.MeHelper;
import cn.com.zennotor.party.me.ui.SettingActivity;
import cn.com.zennotor.party.ui.MainActivity;

/** The Moments, Organization, Education and Me tabs. */
@RunWith(RobolectricTestRunner.class)
public class MomentsFragmentTest {
    /**
     * Every link in the served reply starts with this root.
     */
    static final String U = "http://127.0.0.1:18080/p/";
    /**
     * The suffix added to links that have no query, for the token tk9 that startMain logs in with.
     */
    static final String TK = "?method=get&token=tk9";

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    private MainActivity startMain() throws Exception {
        String json = "{'icons':[],'page5':'Ume','page5_title':'Mine',";
        for (int n = 2; n <= 4; n++) {
            json += "'page" + n + "_title':'P" + n + "','page" + n + "':[{'title':'A" + n + "','link':'Ua" + n
                    + "'},{'title':'B" + n + "','link':'Ub" + n + "'}],";
        }
        TestSupport.serve("/api/v1.0/home", (json + "'android_checker':{'versionCode':'1'}}")
                .replace('\'', '"').replace("U", U));
        TestSupport.login("13800000009", "tk9");
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home reply is parsed off the main thread, so the test waits until the app has stored
        // it under this key.
        TestSupport.waitFor(() -> App.get().getMap().get("key_initialization_bean") != null);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // home's web view preload
        return act;
    }

    @Test
    public void subjectTabsShowTokenPagesOpenLinksAndRefresh() throws Exception {
        MainActivity act = startMain();
        int[] menus = {R.id.menu_moments, R.id.menu_organization, R.id.menu_education};
        for (int i = 0; i < 3; i++) {
            // Menu i shows page i + 2, so its expected title is "P" + n and its links are "Ua" + n
            // and "Ub" + n.
            int n = i + 2;
            act.findViewById(menus[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            View root = act.findViewById(R.id.main_fragment);
            assertEquals("P" + n, ((TextView) root.findViewById(R.id.tv_title)).getText().toString());
            // The indicator's texts are the two link titles, in the order they were served.
            assertEquals("[A" + n + ", B" + n + "]", shown(root.findViewById(R.id.indicator), TextView.class).toString());
            // Each page's web view loaded its link with TK added, because the served links have no
            // query.
            assertEquals("[" + U + "a" + n + TK + ", " + U + "b" + n + TK + "]", shown(root, WebView.class).toString());

            if (i == 0) {
                // links: http opens ArticleActivity, other schemes go outside
                SwipeRefreshLayout swipe = (SwipeRefreshLayout) ((ViewGroup) root.findViewById(R.id.view_pager)).getChildAt(0);
                WebView web = (WebView) swipe.getChildAt(swipe.getChildCount() - 1);
                // An http URL is handled in the app: the client returns true and starts
                // ArticleActivity with the URL in the "url" extra.
                assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, U + "x"));
                Intent intent = shadowOf(act).getNextStartedActivity();
                assertEquals(ArticleActivity.class.getName(), intent.getComponent().getClassName());
                assertEquals(U + "x", intent.getStringExtra("url"));
                // A URL with a non-http scheme leaves the app as an ACTION_VIEW intent whose data
                // is that URL.
                shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086");
                intent = shadowOf(act).getNextStartedActivity();
                assertEquals(Intent.ACTION_VIEW, intent.getAction());
                assertEquals("tel:10086", intent.getDataString());
                // pull to refresh reloads; the loaded page ends the spinner
                swipe.setRefreshing(true);
                // The refresh listener is private, so it is read by reflection and called as a
                // pull gesture would call it.
                ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
                assertEquals(1, shadowOf(web).getReloadInvocations());
                // Finishing a page load stops the spinner that was set at 377.
                shadowOf(web).getWebViewClient().onPageFinished(web, U);
                assertFalse(swipe.isRefreshing());
            }
        }
    }

    @Test
    public void meTabShowsPage5WithTokenAndOpensSettings() throws Exception {
        MainActivity act = startMain();
        act.findViewById(R.id.menu_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View root = act.findViewById(R.id.main_fragment);
        // Me reuses the web view that home preloaded (an idle one): its page still carries the token
        assertEquals("[" + U + "me" + TK + "]", shown(root, WebView.class).toString());
        assertEquals("Mine", ((TextView) root.findViewById(R.id.tv_title)).getText().toString());
        // The menu view on Me opens the settings screen.
        root.findViewById(R.id.view_menu).performClick();
        assertEquals(SettingActivity.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void subjectTabLaysOutBeforeTheDataArrives() throws Exception {
        TestSupport.serve();
        TestSupport.login("13800000009", "tk9");
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        act.findViewById(R.id.menu_moments).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View decor = act.getWindow().getDecorView();
        // Measures and lays out the whole window at 1080 by 1920 right after the tab switch,
        // without waiting for home data; the assert checks that the activity survives this.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        assertFalse(act.isFinishing());
    }

    @Test
    public void addTokenForUrlRule() {
        TestSupport.login("13800000009", "T");
        MeHelper helper = MeHelper.with(App.get());
        // A URL that already has a token is returned unchanged.
        assertEquals(U + "u?token=x", helper.addTokenForUrl(U + "u?token=x"));
        // A query without a method gets "&method=get&token=" plus the token added at its end.
        assertEquals(U + "u?id=1&method=get&token=T", helper.addTokenForUrl(U + "u?id=1"));
        // A method that is already present is kept, and only the token is added.
        assertEquals(U + "u?method=post&token=T", helper.addTokenForUrl(U + "u?method=post"));
        // A URL with no query gets "?method=get&token=" plus the token.
        assertEquals(U + "u?method=get&token=T", helper.addTokenForUrl(U + "u"));
        // another host's page gets no token
        assertEquals("https://other.example/u", helper.addTokenForUrl("https://other.example/u"));
    }

    /** The texts (TextViews) or last loaded urls (WebViews) of the views of the class under root. */
    static List<String> shown(View root, Class<? extends View> clz) {
        // Depth first in child order. A matching view is added but not searched further, and a
        // TextView class also matches its subclasses.
        List<String> found = new ArrayList<>();
        if (clz.isInstance(root)) {
            found.add(root instanceof WebView ? shadowOf((WebView) root).getLastLoadedUrl()
                    : ((TextView) root).getText().toString());
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(shown(((ViewGroup) root).getChildAt(i), clz));
            }
        }
        return found;
    }
}
