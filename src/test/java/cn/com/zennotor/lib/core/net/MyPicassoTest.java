/*
 * Covers two network helpers. The first is MyPicasso's choice between the requested image and the
 * default drawable, which depends on the connection type, the mobile subtype and the user's
 * setting for loading images on 2G/3G/4G. The second is RbDownloadTask's callbacks for a full
 * download, a 404, and a cancel issued from inside onProgress. load reads Picasso's request by
 * reflection instead of fetching anything. download waits until the last recorded event is a word,
 * not a number.
 */
package cn.com.zennotor.lib.core.net;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.squareup.picasso.RequestCreator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.com.zennotor.lib.core.cache.SingletonManager;
import cn.com.zennotor.lib.core.config.RbFavoriteSetting;
import cn.com.zennotor.party.App;
import cn.com.zennotor.party.R;
import cn.com.zennotor.party.TestSupport;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class MyPicassoTest {
    /**
     * No request is ever made to this URL; it is only compared with the URI that the request
     * records.
     */
    static final String URL = "http://127.0.0.1:18080/a.png";

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /** Sets the network (type -1: none) and the 2G/3G/4G image setting, then loads through a fresh MyPicasso. */
    private static String load(int type, int subtype, boolean imagesOnMobile, Object what) {
        ConnectivityManager cm = (ConnectivityManager) App.get().getSystemService(App.CONNECTIVITY_SERVICE);
        // A type below zero sets no active network at all. Otherwise a connected NetworkInfo with
        // the given type and subtype is installed.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
        RbFavoriteSetting.get(App.get()).setLoadImageModeBy2G3G(imagesOnMobile);
        // Clearing this singleton tier before MyPicasso.with is what gives each call the fresh
        // instance the helper's comment promises. Without it, an instance from an earlier case
        // could be reused.
        SingletonManager.get().clearSingletons(SingletonManager.PERSISTENT_SECOND);
        MyPicasso picasso = MyPicasso.with(App.get());
        RequestCreator rc = what instanceof String ? picasso.load((String) what) : picasso.load((Integer) what);
        // RequestCreator keeps its Request.Builder in the private field data, which holds either a
        // uri or a resourceId. The helper returns the URI string, or else "res:" plus the id, e.g.
        // "res:" + R.drawable.image_default.
        Object data = ReflectionHelpers.getField(rc, "data");
        Object uri = ReflectionHelpers.getField(data, "uri");
        return uri != null ? uri.toString() : "res:" + ReflectionHelpers.getField(data, "resourceId");
    }

    @Test
    public void loadsTheUrlOnlyWhenTheNetworkAndSettingAllowIt() {
        int wifi = ConnectivityManager.TYPE_WIFI, mobile = ConnectivityManager.TYPE_MOBILE;
        String def = "res:" + R.drawable.image_default;
        // Wifi loads the URL even with the mobile setting off. No network and an empty URL both
        // fall back to the default drawable.
        assertEquals(URL, load(wifi, 0, false, URL));
        assertEquals(def, load(-1, 0, true, URL));
        assertEquals(def, load(wifi, 0, true, ""));
        // On mobile with the setting off, the EDGE, UMTS and LTE subtypes all fall back. Only
        // switching the setting on lets LTE load the URL.
        assertEquals(def, load(mobile, TelephonyManager.NETWORK_TYPE_EDGE, false, URL));
        assertEquals(def, load(mobile, TelephonyManager.NETWORK_TYPE_UMTS, false, URL));
        assertEquals(def, load(mobile, TelephonyManager.NETWORK_TYPE_LTE, false, URL));
        assertEquals(URL, load(mobile, TelephonyManager.NETWORK_TYPE_LTE, true, URL));
        // Resource ids follow the same rule: a real id passes on wifi, while id 0 or no network
        // gives the default drawable.
        assertEquals("res:" + R.drawable.app_download_qr_code, load(wifi, 0, false, R.drawable.app_download_qr_code));
        assertEquals(def, load(wifi, 0, true, 0));
        assertEquals(def, load(-1, 0, true, R.drawable.app_download_qr_code));
    }

    /**
     * Records every callback as one string: progress as its bare number, the rest as lowercase
     * words. This lets download recognise the final event by its first character.
     */
    private static class Listener implements RbDownloadTask.DownloadListener {
        final List<String> events = new ArrayList<>();
        RbDownloadTask task;

        @Override
        public void onSuccess(String imageUrl, String savePath) {
            events.add("success " + imageUrl + " " + savePath);
        }

        @Override
        public void onProgress(Integer... progress) {
            // When task is set, the first progress report cancels it without interrupting, so such
            // a run has to end in onCancel.
            events.add("" + progress[0]);
            if (task != null) {
                task.cancel(false);
            }
        }

        @Override
        public void onCancel() {
            events.add("cancel");
        }

        @Override
        public void onFailed() {
            events.add("failed");
        }
    }

    private static List<String> download(String url, String path, boolean cancel) throws Exception {
        final Listener listener = new Listener();
        RbDownloadTask task = new RbDownloadTask(App.get(), path, listener);
        if (cancel) {
            listener.task = task;
        }
        task.execute(url);
        // Progress entries are digits and never match "[a-z].*". Polling therefore stops only at
        // success, cancel or failed.
        TestSupport.waitFor(() -> listener.events.size() > 0
                && listener.events.get(listener.events.size() - 1).matches("[a-z].*"));
        return listener.events;
    }

    @Test
    public void downloadTaskWritesTheFileWithProgressAndReportsFailureAndCancel() throws Exception {
        MockWebServer server = TestSupport.serve(new QueueDispatcher());
        // Setting body[i] = (byte) i repeats the pattern 0 to 255 over 16 KiB, so a dropped,
        // doubled or reordered chunk fails the byte comparison.
        byte[] body = new byte[16384];
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) i;
        }
        // QueueDispatcher hands out these responses in order, one per download below: the full
        // body, then a 404, then 1 MiB sent at 16 KiB per 50 ms. At that rate the third download
        // takes about 3 s, so it is still running when the cancel takes effect.
        server.enqueue(new MockResponse().setBody(new Buffer().write(body)));
        server.enqueue(new MockResponse().setResponseCode(404));
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[1 << 20])).throttleBody(16384, 50, TimeUnit.MILLISECONDS));
        // The test does not create the dl/sub folders, so the task itself must create them for the
        // write to succeed.
        File file = new File(App.get().getCacheDir(), "dl/sub/f.bin");
        String url = server.url("/f.bin").toString();

        List<String> events = download(url, file.getPath(), false);
        assertEquals("success " + url + " " + file.getPath(), events.get(events.size() - 1));
        assertTrue(events.contains("100"));
        assertArrayEquals(body, Files.readAllBytes(file.toPath()));

        // The 404 produces a failure with no progress events before it.
        assertEquals("[failed]", download(url, file.getPath(), false).toString());
        events = download(url, file.getPath(), true);
        assertEquals("cancel", events.get(events.size() - 1));
    }
}
