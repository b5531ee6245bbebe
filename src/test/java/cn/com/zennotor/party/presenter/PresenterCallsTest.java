/*
 * Tests presenter methods that are called directly, with a mock server whose dispatcher shares two
 * lists with the test. Replies are queued in replies and handed out in order, and each request's
 * line and body are logged in bodies for later assertions. pendingCalls reads the shared HTTP
 * client's dispatcher, so a test can prove that a call sent nothing or wait until a call has
 * finished. Covered here are the app info upload with its version rule, ad image download and
 * reuse, and the quick-tap request for closed beta mode.
 */
package cn.com.zennotor.party.presenter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.com.zennotor.lib.core.config.RbConst;
import cn.com.zennotor.lib.core.config.RbSystemStore;
import cn.com.zennotor.lib.core.ui.GroupBaseFragment;
import cn.com.zennotor.party.App;
import cn.com.zennotor.party.TestSupport;
import cn.com.zennotor.party.config.SswHttp;
import cn.com.zennotor.party.me.model.MeLoginBean;
import cn.com.zennotor.party.me.presenter.SettingContract;
import cn.com.zennotor.party.me.presenter.SettingPresenter;
import cn.com.zennotor.party.model.AdBean;
import cn.com.zennotor.party.model.AdDao;
import cn.com.zennotor.party.model.VersionBean;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Presenter calls that no screen makes yet. */
@RunWith(RobolectricTestRunner.class)
public class PresenterCallsTest {
    /**
     * Bodies for the next requests, used in order; when the list is empty the dispatcher answers
     * "IMG".
     */
    final List<String> replies = new ArrayList<>();
    final List<String> bodies = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        // The flag is static, so it is cleared here or the next test could see a value from this
        // one.
        AdDao.adPictureDownloaded = false;
        TestSupport.reset();
    }

    /** Answers each request with the next reply and keeps its line and form body. */
    MockWebServer serve() throws Exception {
        return TestSupport.serve(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The form body is kept with the request line so that fields such as type=1 or
                // upgrade=1 can be searched as plain text.
                bodies.add(request.getRequestLine() + " " + request.getBody().readUtf8());
                // Ad image downloads get "IMG" once the queue is empty, and the ad test reads that
                // text back from the saved file.
                return new MockResponse().setBody(replies.isEmpty() ? "IMG" : replies.remove(0));
            }
        });
    }

    /** Calls still queued or running on the app's shared client. */
    static int pendingCalls() {
        okhttp3.Dispatcher dispatcher = new SswHttp().getHttpClient().dispatcher();
        // Queued plus running: zero means that every call has finished or that none was made.
        return dispatcher.queuedCallsCount() + dispatcher.runningCallsCount();
    }

    static MainPresenter mainPresenter() {
        // A view stub that gives the app context; the version callback does nothing and there is
        // no current fragment.
        return new MainPresenter(new MainContract.IMainView() {
            public Context getContext() {
                return App.get();
            }

            public void onCheckVersionComplete(VersionBean version) {
            }

            public GroupBaseFragment getCurrentFragment() {
                return null;
            }
        });
    }

    @Test
    public void uploadAppInfoOncePerNewVersion() throws Exception {
        MockWebServer server = serve();
        RbSystemStore store = RbSystemStore.get(App.get());
        MainPresenter presenter = mainPresenter();
        replies.add("{\"msgid\":\"1\"}");
        presenter.uploadAppInfo();
        // The upload finishes off the main thread. The test waits until the reply has stored the
        // version and the call has ended.
        TestSupport.waitFor(() -> "1.0.0".equals(store.getInstalledVersion()) && pendingCalls() == 0);
        assertEquals("1.0.0", store.getInstalledVersion());
        String sent = bodies.get(0);
        // The first upload carries type=1 and the current version, and no upgrade field.
        assertTrue(sent, sent.contains("/json/interface/uploadUserToken.php") && sent.contains("type=1")
                && sent.contains("version=1.0.0") && !sent.contains("upgrade"));

        presenter.uploadAppInfo(); // same version: nothing is sent
        // The check holds right away because a call that was never queued cannot be pending.
        assertEquals(0, pendingCalls());

        // an older stored version uploads with upgrade=1; a reply other than msgid 1 stores nothing
        store.setInstalledVersion("0.9");
        replies.add("{\"msgid\":\"0\"}");
        presenter.uploadAppInfo();
        TestSupport.waitFor(() -> server.getRequestCount() == 2 && pendingCalls() == 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bodies.get(1), bodies.get(1).contains("upgrade=1"));
        assertEquals("0.9", store.getInstalledVersion());

        // 1.9 -> 1.10 is a new version too, though "1.10" sorts below "1.9" as text
        shadowOf(App.get().getPackageManager()).getInternalMutablePackageInfo(App.get().getPackageName()).versionName = "1.10";
        store.setInstalledVersion("1.9");
        replies.add("{\"msgid\":\"1\"}");
        presenter.uploadAppInfo();
        TestSupport.waitFor(() -> "1.10".equals(store.getInstalledVersion()) && pendingCalls() == 0);
        assertTrue(bodies.get(2), bodies.get(2).contains("version=1.10") && bodies.get(2).contains("upgrade=1"));
    }

    static AdBean ad(long time, String url) {
        AdBean ad = new AdBean();
        ad.setTime(time);
        ad.setUrl(url);
        return ad;
    }

    @Test
    public void adImageDownloadAndReuse() throws Exception {
        MockWebServer server = serve();
        MainPresenter presenter = mainPresenter();
        AdDao dao = new AdDao(App.get());
        // The image URLs share the root of the server_url resource, and the download requests
        // reach the mock server, as the request count at 582 shows.
        String root = App.get().getString(cn.com.zennotor.party.R.string.server_url) + "/images/";
        File a = new File(RbConst.CLIENT_IMAGE_PATH + "/ad/a.png");
        File b = new File(RbConst.CLIENT_IMAGE_PATH + "/ad/b.png");

        presenter.doAdData(ad(1, root + "a.png"));
        TestSupport.waitFor(() -> AdDao.adPictureDownloaded);
        // The saved file holds the dispatcher's default body, and the stored row points to that
        // file.
        assertEquals("IMG", new String(Files.readAllBytes(a.toPath())));
        assertEquals(a.getPath(), dao.getLastAdBean(2).getImageLocalPath());

        // the same ad with its file in place is reused at once, without a request
        AdDao.adPictureDownloaded = false;
        presenter.doAdData(ad(1, root + "a.png"));
        // The flag is set again during the call, without waiting, and the request count stays at
        // 1.
        assertTrue(AdDao.adPictureDownloaded);
        assertEquals(1, server.getRequestCount());

        // a changed ad is downloaded and replaces the stored row and file
        AdDao.adPictureDownloaded = false;
        // A new time and URL download b.png, delete a.png and leave one row in the table, holding
        // time 2.
        presenter.doAdData(ad(2, root + "b.png"));
        TestSupport.waitFor(() -> AdDao.adPictureDownloaded);
        assertTrue(b.exists());
        assertFalse(a.exists());
        assertEquals(1, dao.queryAll(true).size());
        assertEquals(2, dao.getLastAdBean(2).getTime());

        // an ad without an image address drops the stored one
        presenter.doAdData(ad(3, ""));
        assertNull(dao.getLastAdBean(2));
    }

    @Test
    public void closedBetaModeAfterQuickTaps() throws Exception {
        serve();
        MeLoginBean user = TestSupport.login("13800000030", "tk30");
        // A view stub that gives only the context; the version callbacks do nothing.
        SettingPresenter presenter = new SettingPresenter(new SettingContract.ISettingView() {
            public Context getContext() {
                return App.get();
            }

            public void setVersionInfo(VersionBean data) {
            }

            public void openUpdateDialog(VersionBean data) {
            }
        });
        // Replies 1, 3 and 0 answer the three seventh taps in order and map to the three toasts of
        // the loop below.
        for (String msgid : Arrays.asList("1", "3", "0")) {
            replies.add("{\"msgid\":\"" + msgid + "\"}");
        }
        for (String shown : Arrays.asList("成功进入内测模式", "已经进入内测模式", "进入内测模式失败")) {
            ReflectionHelpers.setField(presenter, "lastTimeClickPush", 0L); // a pause before each run
            // Six quick taps only count down, ending with the "one more tap" toast and no request.
            for (int tap = 1; tap <= 6; tap++) {
                presenter.requestClosedBetaMode();
            }
            assertEquals("再点击1次进入内测模式", ShadowToast.getTextOfLatestToast());
            assertEquals(0, pendingCalls());
            presenter.requestClosedBetaMode(); // the seventh
            TestSupport.waitFor(() -> shown.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(shown, ShadowToast.getTextOfLatestToast());
        }
        presenter.requestClosedBetaMode(); // more quick taps send nothing
        assertEquals(0, pendingCalls());
        // One request per run, three in all. The first carries the test code endpoint, the user's
        // mobile number and a uuid field.
        assertEquals(3, bodies.size());
        assertTrue(bodies.get(0), bodies.get(0).contains("/json/interface/upTestCode.php")
                && bodies.get(0).contains("user=" + user.getMobile()) && bodies.get(0).contains("uuid="));
    }
}
