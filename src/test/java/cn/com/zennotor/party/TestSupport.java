package cn.com.zennotor.party;

import android.os.Looper;

import com.google.gson.Gson;

import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import cn.com.zennotor.lib.core.cache.CacheManager;
import cn.com.zennotor.lib.core.cache.SingletonManager;
import cn.com.zennotor.lib.core.db.ORMDatabaseHelper;
import cn.com.zennotor.lib.core.net.RbHttp;
import cn.com.zennotor.lib.core.webkit.RbWebViewHelper;
import cn.com.zennotor.party.config.SystemCleanableStore;
import cn.com.zennotor.party.me.model.MeLoginBean;
import cn.com.zennotor.party.me.tool.MeHelper;
import cn.com.zennotor.party.presenter.NetworkReceiver;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Shared by the tests. Robolectric keeps static fields between tests, while each test gets a new App,
 * so {@link #reset()} (run it in @After) drops the singletons that hold the last test's context.
 */
public final class TestSupport {

    private static final List<MockWebServer> servers = new ArrayList<>();

    static {
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
    }

    private TestSupport() {
    }

    /**
     * Starts a loopback server and makes it the app's proxy, so the app's requests to its server
     * setting reach it. Each pair is a path fragment and the JSON body answered for it; other paths
     * get 404.
     */
    public static MockWebServer serve(final String... pathAndBody) throws IOException {
        return serve(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                for (int i = 0; i < pathAndBody.length; i += 2) {
                    if (request.getRequestLine().contains(pathAndBody[i])) {
                        return new MockResponse().setBody(pathAndBody[i + 1]);
                    }
                }
                return new MockResponse().setResponseCode(404);
            }
        });
    }

    public static MockWebServer serve(Dispatcher dispatcher) throws IOException {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(dispatcher);
        server.start();
        servers.add(server);
        SystemCleanableStore store = SystemCleanableStore.get(App.get());
        store.setProxyHost(server.getHostName());
        store.setProxyPort(server.getPort());
        ReflectionHelpers.setStaticField(RbHttp.class, "httpClient", null);
        return server;
    }

    /** Runs the main looper, letting network threads answer, until the condition holds (5 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 250 && !condition.call(); i++) {
            Thread.sleep(20);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Stores a logged-in user the way the login screens do. */
    public static MeLoginBean login(String mobile, String token) {
        MeLoginBean bean = new Gson().fromJson(
                String.format("{\"mobile\":\"%s\",\"token\":\"%s\"}", mobile, token), MeLoginBean.class);
        MeHelper.with(App.get()).saveLoginBean(bean);
        return bean;
    }

    public static void reset() throws IOException {
        for (MockWebServer server : servers) {
            server.shutdown();
        }
        servers.clear();
        SingletonManager.get().clearSingletons(SingletonManager.PERSISTENT_SECOND);
        CacheManager.get().clearCache();
        ReflectionHelpers.setStaticField(MeHelper.class, "helper", null);
        ReflectionHelpers.setStaticField(ORMDatabaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(RbHttp.class, "httpClient", null);
        ReflectionHelpers.setStaticField(RbWebViewHelper.class, "helper", null);
        ReflectionHelpers.setStaticField(com.squareup.picasso.Picasso.class, "singleton", null);
        // Screens of earlier tests are never destroyed and would still hear this test's broadcasts.
        ReflectionHelpers.setStaticField(android.support.v4.content.LocalBroadcastManager.class, "mInstance", null);
        NetworkReceiver.isBrokenTip = false;
        // ButterKnife's click lock is re-opened by a posted runnable that a finished test may not run.
        ReflectionHelpers.setStaticField(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
    }
}
