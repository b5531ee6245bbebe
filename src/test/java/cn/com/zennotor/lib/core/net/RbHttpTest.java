/*
 * Exercises RbHttp against a MockWebServer that replaces getRootUrl. It covers form POSTs carrying
 * branch and uuid, multipart uploads, and "coat" requests, which AES-encrypt their parameters
 * under a fresh IV and decrypt the reply with the IV the reply carries. It also covers the error
 * codes given to onFailure, the msgid/result reply read by HttpCoatCallBack, and two request kinds
 * in flight at once. Each callback keeps its outcome in fields named ok and err, which await polls
 * by reflection. tearDown stops the server and resets the branch, the encryption IV and
 * TestSupport.
 */
package cn.com.zennotor.lib.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import cn.com.zennotor.lib.core.config.AppInitConfigure;
import cn.com.zennotor.lib.core.encryption.EncryptConfig;
import cn.com.zennotor.lib.core.model.CoatInBean;
import cn.com.zennotor.lib.core.tool.DeviceUtils;
import cn.com.zennotor.party.App;
import cn.com.zennotor.party.TestSupport;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class RbHttpTest {

    /**
     * Target type for JSON replies; {"name":"x"} fills name with "x".
     */
    static class Item {
        String name;
    }

    /**
     * Its single field is an int, which the failures test uses as a parameter object whose body
     * cannot be built.
     */
    static class Num {
        int n = 5;
    }

    /** Records the outcome; callbacks must be direct subclasses with a concrete type. */
    static class Str extends HttpCallBack<String> {
        /**
         * Set by onSuccess; await stops as soon as either this or err is non-null.
         */
        Object ok;
        DataException err;

        public void onSuccess(String s) {
            ok = s;
        }

        public void onFailure(DataException e) {
            err = e;
        }
    }

    /**
     * Overrides the two-argument onSuccess too, so a coat reply leaves its envelope in coat.
     * onFailure calls super so the default handler still runs, and the failures test reads its
     * toast.
     */
    static class Bean extends HttpCallBack<Item> {
        Item ok;
        CoatInBean coat;
        DataException err;

        public void onSuccess(Item s) {
            ok = s;
        }

        public void onSuccess(CoatInBean c, Item s) {
            coat = c;
        }

        public void onFailure(DataException e) {
            super.onFailure(e);
            err = e;
        }
    }

    /**
     * HttpCoatCallBack reads a msgid/result reply rather than a bare bean, as
     * coatCallBackReadsMsgidAndResult shows.
     */
    static class Coat extends HttpCoatCallBack<Item> {
        Item ok;
        DataException err;

        public void onSuccess(Item s) {
            ok = s;
        }

        public void onFailure(DataException e) {
            err = e;
        }
    }

    private MockWebServer server;
    private RbHttp http;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server on a free port. Paths are resolved under /api on it, so
        // "/form" is recorded as "/api/form".
        server = new MockWebServer();
        server.start();
        http = new RbHttp() {
            @Override
            public String getRootUrl() {
                return server.url("/api").toString();
            }
        };
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        AppInitConfigure.get().setServerBranch(null);
        EncryptConfig.setEncryptIV(EncryptConfig.INIT_ENCRYPT_IV);
        TestSupport.reset();
    }

    /**
     * Uses the same AES/CBC/PKCS5Padding cipher, with the key from EncryptConfig.getEncryptKeys
     * and the IV string's bytes. Encrypting returns Base64 of the UTF-8 ciphertext, and decrypting
     * reverses that. It builds encrypted replies and opens the data field of requests.
     */
    private static String aes(int mode, String text, String iv) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(EncryptConfig.getEncryptKeys(), "AES"), new IvParameterSpec(iv.getBytes()));
        if (mode == Cipher.ENCRYPT_MODE) {
            return java.util.Base64.getEncoder().encodeToString(c.doFinal(text.getBytes("UTF-8")));
        }
        return new String(c.doFinal(java.util.Base64.getDecoder().decode(text)), "UTF-8");
    }

    private static HttpUrl form(RecordedRequest r) {
        // The request body is URL-encoded form data. Parsing it as the query of a dummy URL lets
        // queryParameter decode it, so "v w" comes back with its space.
        return HttpUrl.parse("http://x/?" + r.getBody().readUtf8());
    }

    /**
     * Enqueues the reply before the request is sent, so the next request the server sees gets this
     * body. cb is returned unchanged so creation and queuing fit in one line.
     */
    private <T extends HttpCallBack<?>> T answer(T cb, String body) throws Exception {
        server.enqueue(new MockResponse().setBody(body));
        return cb;
    }

    private static void await(final Object cb) throws Exception {
        TestSupport.waitFor(() -> {
            // getDeclaredField only sees fields declared in the callback's own class, so every
            // callback passed here must declare ok and err itself, as Str, Bean and Coat do.
            java.lang.reflect.Field ok = cb.getClass().getDeclaredField("ok");
            java.lang.reflect.Field err = cb.getClass().getDeclaredField("err");
            return ok.get(cb) != null || err.get(cb) != null;
        });
    }

    @Test
    public void formRequestGivesStringAndBean() throws Exception {
        // The branch is set for this first request only and cleared before the second, which must
        // then carry no branch parameter.
        AppInitConfigure.get().setServerBranch("b1");
        Bundle params = new Bundle();
        params.putString("k", "v w");
        Str s = answer(new Str(), "hello");
        http.send("/form", params, null, s);
        await(s);
        assertEquals("hello", s.ok);
        RecordedRequest r = server.takeRequest();
        assertEquals("POST", r.getMethod());
        assertEquals("/api/form", r.getPath());
        HttpUrl f = form(r);
        assertEquals("v w", f.queryParameter("k"));
        assertEquals("b1", f.queryParameter("branch"));
        // The uuid is never put into params, so RbHttp adds it to every form request.
        assertEquals(DeviceUtils.getUuid(), f.queryParameter("uuid"));

        AppInitConfigure.get().setServerBranch(null);
        Bean b = answer(new Bean(), "{\"name\":\"x\"}");
        http.send("/bean", b);
        await(b);
        assertEquals("x", b.ok.name);
        f = form(server.takeRequest());
        assertEquals(null, f.queryParameter("branch"));
        assertEquals(DeviceUtils.getUuid(), f.queryParameter("uuid"));
    }

    @Test
    public void sendFileIsMultipart() throws Exception {
        File file = new File(App.get().getCacheDir(), "a.png");
        FileWriter w = new FileWriter(file);
        w.write("PNGDATA");
        w.close();
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("pic", file);
        params.put("Content-Type", "image/png");
        params.put("n", 5);
        Str s = answer(new Str(), "ok");
        http.sendFile("/up", params, null, s);
        await(s);
        RecordedRequest r = server.takeRequest();
        assertTrue(r.getHeader("Content-Type").startsWith("multipart/form-data"));
        String body = r.getBody().readUtf8();
        assertTrue(body.contains("name=\"pic\"; filename=\"a.png\"\r\nContent-Type: image/png"));
        assertTrue(body.contains("PNGDATA"));
        assertTrue(body.contains("name=\"n\"\r\nContent-Length: 1\r\n\r\n5"));
        assertTrue(body.contains(DeviceUtils.getUuid()));
    }

    @Test
    public void coatRequestIsEncryptedAndReplyDecoded() throws Exception {
        // The coat test depends on encryption being on by default here; otherwise enc would not be
        // "1".
        assertTrue(AppInitConfigure.get().isEncrypted());
        Bundle params = new Bundle();
        params.putString("q", "1");
        Bundle open = new Bundle();
        open.putString("o", "2");
        String iv = "abcdefghijklmnop";
        // The reply's data is encrypted under the reply's own iv, so the client can only read
        // {"name":"x"} if it decrypts with that iv.
        Bean b = answer(new Bean(), "{\"code\":\"1\",\"iv\":\"" + iv + "\",\"data\":\""
                + aes(Cipher.ENCRYPT_MODE, "{\"name\":\"x\"}", iv) + "\"}");
        http.sendCoat("/coat", params, open, null, b);
        await(b);
        assertEquals("x", b.ok.name);
        assertEquals("1", b.coat.getCode());
        assertEquals("{\"name\":\"x\"}", b.coat.getData());

        HttpUrl f = form(server.takeRequest());
        // appname, enc and iv travel as plain form fields, and the open bundle is sent as
        // unencrypted JSON. Only data is encrypted, and it holds q along with the added uuid and a
        // time in seconds.
        assertEquals("party_1.0.0", f.queryParameter("appname"));
        assertEquals("1", f.queryParameter("enc"));
        // each message has an IV of its own, and its data is encrypted with it
        String sent = f.queryParameter("iv");
        assertEquals(16, sent.length());
        assertNotEquals(EncryptConfig.INIT_ENCRYPT_IV, sent);
        assertEquals("{\"o\":\"2\"}", f.queryParameter("open"));
        JSONObject data = new JSONObject(aes(Cipher.DECRYPT_MODE, f.queryParameter("data"), sent));
        assertEquals("1", data.getString("q"));
        assertEquals(DeviceUtils.getUuid(), data.getString("uuid"));
        // The time is in seconds, so it is compared with currentTimeMillis divided by 1000 and
        // allowed up to 60 s of drift.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - data.getLong("time")) < 60);
        // the next message reuses neither that IV nor the reply's
        b = answer(new Bean(), "{\"code\":\"0\"}");
        http.sendCoat("/coat", params, open, null, b);
        await(b);
        String next = form(server.takeRequest()).queryParameter("iv");
        assertNotEquals(iv, next);
        assertNotEquals(sent, next);
    }

    @Test
    public void failures() throws Exception {
        // HTTP error -> 11 with the status message
        server.enqueue(new MockResponse().setResponseCode(500));
        Str s = new Str();
        http.send("/e", s);
        await(s);
        assertEquals(11, s.err.getCode());
        assertEquals("Server Error", s.err.getMessage());
        // coat code other than "1" -> 11 with its msg, shown by the default onFailure
        Bean b = answer(new Bean(), "{\"code\":\"0\",\"msg\":\"bad\"}");
        http.sendCoat("/c", new Bundle(), null, b);
        await(b);
        assertEquals(11, b.err.getCode());
        assertEquals("bad", ShadowToast.getTextOfLatestToast());
        // unparsable JSON and an empty body for a bean -> 10
        String[] bodies = {"not json", "", "", "{{"};
        int[] codes = {10, 10, -9, -9};
        for (int i = 0; i < 4; i++) {
            b = answer(new Bean(), bodies[i]);
            // Indexes 0 and 1 go through send, and 2 and 3 through sendCoat, matching codes {10,
            // 10, -9, -9}.
            if (i < 2) {
                http.send("/p", b);
            } else {
                // empty or undecodable coat -> -9
                http.sendCoat("/c", new Bundle(), null, b);
            }
            await(b);
            assertEquals(bodies[i], codes[i], b.err.getCode());
        }
        // a body that cannot be built (a field that is no String) -> -10, not a request without it
        s = answer(new Str(), "sent");
        // Num's int field cannot go into the form body, so the call fails with -10 instead of
        // sending a request without that field.
        http.send("/n", new Num(), null, s);
        await(s);
        assertEquals(-10, s.err.getCode());
        // transport failure -> -10
        server.shutdown();
        s = new Str();
        http.send("/gone", s);
        await(s);
        assertEquals(-10, s.err.getCode());
    }

    @Test
    public void coatCallBackReadsMsgidAndResult() throws Exception {
        // A numeric msgid of 1 counts as success and result is parsed into Item. A msgid of "0"
        // with msg gives 11 with that message, and {} with no msgid gives -9.
        Coat c = answer(new Coat(), "{\"msgid\":1,\"result\":{\"name\":\"x\"}}");
        http.send("/m", c);
        await(c);
        assertEquals("x", c.ok.name);
        c = answer(new Coat(), "{\"msgid\":\"0\",\"msg\":\"no\"}");
        http.send("/m", c);
        await(c);
        assertEquals(11, c.err.getCode());
        assertEquals("no", c.err.getMessage());
        c = answer(new Coat(), "{}");
        http.send("/m", c);
        await(c);
        assertEquals(-9, c.err.getCode());
    }

    @Test
    public void plainAndCoatRequestsInFlightTogetherKeepTheirOwnDecoding() throws Exception {
        for (int i = 0; i < 2; i++) {
            // Both replies wait 300 ms before their headers, so the plain and the coat request are
            // in flight together. The plain one must parse the bean, while the coat one must fail
            // with 11, because the same body has no code of "1".
            server.enqueue(new MockResponse().setBody("{\"name\":\"x\"}").setHeadersDelay(300, TimeUnit.MILLISECONDS));
        }
        Bean plain = new Bean();
        Bean coat = new Bean();
        http.send("/p", plain);
        http.sendCoat("/c", new Bundle(), null, coat);
        await(plain);
        await(coat);
        assertEquals("x", plain.ok.name);
        assertEquals(11, coat.err.getCode());
    }
}
