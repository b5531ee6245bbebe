/*
 * Drives the home tab of MainActivity under Robolectric against a loopback server from
 * TestSupport.serve, whose dispatcher answers every request, whatever its path, with the JSON from
 * initJson. The test waits for the tip text to arrive, then checks the carousel, lists, menu and
 * "more" links. Each tap is checked through assertOpens, which takes the next started activity and
 * compares its class and "url" extra with a link built from U. Pull-to-refresh is checked last by
 * changing the served tip and waiting for the new one. TestSupport.reset runs after the test, so
 * singletons holding this test's context do not leak into the next.
 */
package cn.com.zennotor.party.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import cn.com.zennotor.party.R;
import cn.com.zennotor.party.TestSupport;
import cn.com.zennotor.party.home.ui.ArticleActivity;
import cn.com.zennotor.party.home.ui.SecondMenuWebActivity;
import cn.com.zennotor.party.model.InitBean;
import cn.com.zennotor.party.ui.MainActivity;
import cn.com.zennotor.party.view.TitleView;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The home tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * Prefix that initJson puts in place of each capital U in the JSON, so the expected urls in
     * the asserts are written as U plus a suffix.
     */
    static final String U = "http://127.0.0.1:18080/p/";

    /**
     * Shuts the servers down and clears the statics that the app's singletons keep between
     * Robolectric tests.
     */
    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /** The init data as /api/v1.0/home answers it; only the tip text varies. */
    static String initJson(String tip) {
        return ("{'tops':[{'title':'Top1','url':'U1'},{'title':'Top2','url':'U2'}],"
                + "'tips':[{'title':'" + tip + "','url':'Utip'}],"
                + "'meetings':[{'title':'Meet1','url':'Um1'},{'title':'Meet2','url':'Um2'}],"
                + "'activitys':[{'title':'Act1','url':'Ua1'}],"
                + "'icons':[{'icon':'menu2','title':'Menu2','url':'Un2'}],"
                + "'page2':[{'title':'S','link':'Us'}],'page5':'Ume','readme':'Uread','more1':'Umore1','more2':'Umore2',"
                + "'android_checker':{'versionCode':'1','versionName':'1.0.0'}}").replace('\'', '"').replace("U", U);
    }

    @Test
    public void homeShowsInitDataOpensItsLinksAndRefreshes() throws Exception {
        // One-element array so the anonymous dispatcher, running on the server's thread, reads
        // whatever tip the test sets later for the refresh.
        final String[] tip = {"Tip1"};
        MockWebServer server = TestSupport.serve(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(initJson(tip[0]));
            }
        });
        TestSupport.login("13800000001", "tk1");
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView tvTip = act.findViewById(R.id.tv_day_prompt);
        // Polls the main looper for up to 5 s until the fragment has filled the tip from the
        // server's answer.
        TestSupport.waitFor(() -> tvTip.getText().length() > 0);
        assertEquals("Tip1", tvTip.getText().toString());
        // The first recorded request must be the home data call.
        assertTrue(server.takeRequest().getRequestLine().contains("/api/v1.0/home"));

        // carousel: each top's title on its page; a tap opens the article
        ViewPager pager = act.findViewById(R.id.vp_image_brower);
        // Two tops in the JSON give two carousel pages.
        assertEquals(2, pager.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            assertEquals("Top" + (i + 1), ((TextView) pager.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        // Page index 1 holds Top2, whose 'U2' became U + "2".
        pager.getChildAt(1).performClick();
        assertOpens(act, ArticleActivity.class, U + "2");

        click(tvTip);
        assertOpens(act, ArticleActivity.class, U + "tip");

        // lists: titles filled by tag, a tap opens the item's url
        ListView meetings = act.findViewById(R.id.lv_party_meetings);
        ListView activities = act.findViewById(R.id.lv_party_activities);
        assertEquals(View.VISIBLE, act.findViewById(R.id.ll_meeting).getVisibility());
        assertEquals("Meet2", ((TextView) meetings.getChildAt(1).findViewWithTag("title")).getText().toString());
        assertEquals("Act1", ((TextView) activities.getChildAt(0).findViewWithTag("title")).getText().toString());
        // Position 1 is Meet2, whose url 'Um2' expands to U + "m2".
        meetings.performItemClick(meetings.getChildAt(1), 1, 1);
        assertOpens(act, ArticleActivity.class, U + "m2");
        activities.performItemClick(activities.getChildAt(0), 0, 0);
        assertOpens(act, ArticleActivity.class, U + "a1");

        // menu: only a tag with an icon bean gets its title and a click
        View menu = act.findViewById(R.id.ll_home_menu);
        // The JSON has an icon bean only for "menu2", so "menu1" keeps empty text and gets no
        // click listener.
        TextView menu1 = menu.findViewWithTag("menu1");
        TextView menu2 = menu.findViewWithTag("menu2");
        assertEquals("", menu1.getText().toString());
        assertFalse(menu1.hasOnClickListeners());
        assertEquals("Menu2", menu2.getText().toString());
        menu2.performClick();
        // The second menu screen also receives the whole icon bean as a parcelable extra, checked
        // through its title.
        Intent second = assertOpens(act, SecondMenuWebActivity.class, U + "n2");
        assertEquals("Menu2", ((InitBean.IconBean) second.getParcelableExtra("iconBean")).getTitle());

        click(act.findViewById(R.id.tv_meetings_more_read));
        assertOpens(act, ArticleActivity.class, U + "more1");
        click(act.findViewById(R.id.tv_activities_more_read));
        assertOpens(act, ArticleActivity.class, U + "more2");
        ((TitleView) act.findViewById(R.id.title_view)).getMenuView().performClick();
        assertOpens(act, ArticleActivity.class, U + "read");

        // pull to refresh asks the server again and shows the new data
        tip[0] = "Tip2";
        SwipeRefreshLayout swipe = act.findViewById(R.id.swipe_container);
        // Marked as refreshing first, so the final assert shows that the screen turned the spinner
        // off after reloading.
        swipe.setRefreshing(true);
        // Calls the listener directly because setRefreshing alone does not notify it.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        TestSupport.waitFor(() -> "Tip2".contentEquals(tvTip.getText()));
        assertEquals("Tip2", tvTip.getText().toString());
        assertTrue(server.takeRequest().getRequestLine().contains("/api/v1.0/home"));
        // One request at start plus one for the refresh; a second request on start would break
        // this count.
        assertEquals(2, server.getRequestCount());
        assertFalse(swipe.isRefreshing());
    }

    /**
     * Runs the posted work after the click, so a started activity is recorded before it is
     * checked.
     */
    private static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * getNextStartedActivity consumes the intent, so consecutive calls check the starts in the
     * order they happened.
     */
    private static Intent assertOpens(Activity act, Class<?> cls, String url) {
        Intent intent = shadowOf(act).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("url"));
        return intent;
    }
}
