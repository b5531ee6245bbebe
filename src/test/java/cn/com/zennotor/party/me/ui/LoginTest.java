/*
 * Covers the login flow: requesting an SMS code with its countdown, code login, and the
 * set-password and enter-password screens. Each test builds one screen under Robolectric. A
 * loopback server from TestSupport answers every request with whatever JSON the test last put in
 * reply. The click helper sets that reply, clicks, waits for the request and then for a condition
 * such as a toast, a started activity or the screen finishing. It returns the request line and
 * form body, which has checks for fields and a non-empty uuid. Stored login state is read back
 * through MeHelper, and TestSupport.reset clears it after each test.
 */
package cn.com.zennotor.party.me.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import cn.com.zennotor.party.App;
import cn.com.zennotor.party.R;
import cn.com.zennotor.party.TestSupport;
import cn.com.zennotor.party.me.model.MeLoginBean;
import cn.com.zennotor.party.me.tool.MeHelper;
import cn.com.zennotor.party.ui.MainActivity;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Login by SMS code, set password, enter password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Written by the test thread and read by the server's dispatcher thread, so volatile makes
     * each new answer visible there.
     */
    private static volatile String reply;
    /**
     * A new server per test, started in setUp and shut down by TestSupport.reset.
     */
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        // The answer does not depend on the path; the test checks the path in the returned request
        // instead.
        server = TestSupport.serve(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody(reply);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /** Clicks the view while the server answers {@code answer}; returns the request line and form. */
    private String click(View v, String answer, Callable<Boolean> done) throws Exception {
        // Must be set before the click, because the request goes out on the click.
        reply = answer;
        // Cleared so that toast() waits for a toast from this click and not an earlier one.
        ShadowToast.reset();
        shadowOf(Looper.getMainLooper()).idle(); // ButterKnife drops a click in the same frame
        v.performClick();
        // Waits up to 5 s for the request; the result is read below, so any click made through
        // this helper must send one.
        RecordedRequest r = server.takeRequest(5, TimeUnit.SECONDS);
        TestSupport.waitFor(done);
        // The request line and the body are joined, so query parameters and form fields can be
        // searched the same way.
        return r.getRequestLine() + " " + r.getBody().readUtf8();
    }

    /**
     * Each field is a substring check; the regex needs a uuid with at least one character before
     * the next &, so "uuid=&" fails.
     */
    private static void has(String form, String... fields) {
        for (String f : fields) {
            assertTrue(form, form.contains(f));
        }
        assertTrue(form, form.matches(".*uuid=[^&]+.*"));
    }

    private static Callable<Boolean> toast() {
        return () -> ShadowToast.shownToastCount() > 0;
    }

    private static Callable<Boolean> started(Activity a) {
        // Only peeks, so the test can then take the intent with getNextStartedActivity and inspect
        // it.
        return () -> shadowOf(a).peekNextStartedActivity() != null;
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    @Test
    public void codeLoginWithToken() throws Exception {
        // Built with no extras; the code screen needs no login bean.
        final Activity a = Robolectric.buildActivity(MeLoginActivity.class).setup().get();
        final TextView send = a.findViewById(R.id.tv_send_code);
        type(a, R.id.et_phone, "13800000000");
        // A successful answer disables the send view for the countdown, which is the wait
        // condition here.
        String req = click(send, "{\"status\":\"success\",\"msg\":\"ok\"}", () -> !send.isEnabled());
        assertTrue(req, req.contains("/api/v1.0/mcode?mobile=13800000000&method=GET"));
        // The countdown starts at 90 and drops by one each second of looper time: 90, then 89
        // after 1 s.
        assertEquals("获取验证码（90）", send.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("获取验证码（89）", send.getText().toString());
        // 1 s plus 89 s makes the full 90, after which the view is enabled again with its plain
        // label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(89));
        assertTrue(send.isEnabled());
        assertEquals("获取验证码", send.getText().toString());

        type(a, R.id.et_code, "123456");
        // The done condition is the screen finishing, which the token answer triggers.
        req = click(a.findViewById(R.id.btn_next), "{\"token\":\"T9\",\"mobile\":\"13800000000\"}", a::isFinishing);
        has(req, "/api/v1.0/login", "action=1", "mobile=13800000000", "mcode=123456");
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // stored: a fresh helper reads it back
        ReflectionHelpers.setStaticField(MeHelper.class, "helper", null);
        assertEquals("T9", MeHelper.with(App.get()).getToken());
    }

    @Test
    public void codeLoginBranches() throws Exception {
        final Activity a = Robolectric.buildActivity(MeLoginActivity.class).setup().get();
        View send = a.findViewById(R.id.tv_send_code);
        // The phone field is empty here, yet a request must still go out, since click reads it;
        // the failure message comes back as a toast and sending stays enabled.
        click(send, "{\"status\":\"fail\",\"msg\":\"手机号码格式错误\"}", toast());
        assertEquals("手机号码格式错误", ShadowToast.getTextOfLatestToast());
        assertTrue(send.isEnabled());

        View next = a.findViewById(R.id.btn_next);
        // An answer with neither token nor auth only shows its message: no finish, no next screen,
        // no login.
        click(next, "{\"msg\":\"验证码错误\"}", toast());
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(MeHelper.with(App.get()).isLogin());

        // password "0" leads to the set-password screen, carrying the auth in the login bean.
        click(next, "{\"auth\":\"A1\",\"password\":\"0\"}", started(a));
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(MeSettingPasswordActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("A1", ((MeLoginBean) i.getParcelableExtra("loginBean")).getAuth());

        // password "1" leads to the enter-password screen instead; the code screen stays open and
        // nobody is logged in yet.
        click(next, "{\"auth\":\"A2\",\"password\":\"1\"}", started(a));
        i = shadowOf(a).getNextStartedActivity();
        assertEquals(MeInputPasswordActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("A2", ((MeLoginBean) i.getParcelableExtra("loginBean")).getAuth());
        assertFalse(a.isFinishing());
        assertFalse(MeHelper.with(App.get()).isLogin());
    }

    private static Intent withAuth(Class<?> clz, String auth) {
        // A bean holding only the auth, as the code screen would pass it on.
        MeLoginBean bean = new Gson().fromJson("{\"auth\":\"" + auth + "\"}", MeLoginBean.class);
        return new Intent(App.get(), clz).putExtra("loginBean", bean);
    }

    private static void assertMain(Activity a, String token) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
        // Masks with the flag so that any other flags on the intent do not fail the check.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertEquals(token, MeHelper.with(App.get()).getToken());
        assertTrue(MeHelper.with(App.get()).isLogin());
    }

    @Test
    public void settingPassword() throws Exception {
        final Activity a = Robolectric.buildActivity(MeSettingPasswordActivity.class,
                withAuth(MeSettingPasswordActivity.class, "A1")).setup().get();
        View hint = a.findViewById(R.id.tv_password_msg);
        // Lengths 5, 6, 21 and 20 show the hint, hide it, show it and hide it, so only 6 to 20
        // characters pass.
        String[] lengths = {"12345", "123456", "123456789012345678901", "12345678901234567890"};
        int[] shown = {View.VISIBLE, View.GONE, View.VISIBLE, View.GONE};
        for (int k = 0; k < lengths.length; k++) {
            type(a, R.id.et_setting_password, lengths[k]);
            assertEquals(lengths[k], shown[k], hint.getVisibility());
        }
        type(a, R.id.et_setting_password, "abcdef");
        TextView more = a.findViewById(R.id.et_more_password);
        type(a, R.id.et_more_password, "abcde");
        // Index 2 is the right drawable, which stays empty while the confirmation differs.
        assertNull(more.getCompoundDrawables()[2]);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_more_password_msg).getVisibility());
        View confirm = a.findViewById(R.id.btn_confirm);
        // Clicked directly because no request is expected: the mismatch is caught on the screen,
        // as the zero request count confirms.
        confirm.performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.getRequestCount());

        type(a, R.id.et_more_password, "abcdef");
        assertNotNull(more.getCompoundDrawables()[2]);
        assertEquals(View.GONE, a.findViewById(R.id.tv_more_password_msg).getVisibility());
        // An answer without a token only shows its message and starts nothing.
        click(confirm, "{\"msg\":\"授权已过期\"}", toast());
        assertEquals("授权已过期", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        String req = click(confirm, "{\"token\":\"T3\",\"mobile\":\"13800000000\"}", started(a));
        // Setting a password is login action 3 with the auth from the bean and the new password.
        has(req, "/api/v1.0/login", "action=3", "auth=A1", "password=abcdef");
        assertMain(a, "T3");
    }

    @Test
    public void inputPassword() throws Exception {
        final Activity a = Robolectric.buildActivity(MeInputPasswordActivity.class,
                withAuth(MeInputPasswordActivity.class, "A2")).setup().get();
        View confirm = a.findViewById(R.id.btn_confirm);
        type(a, R.id.et_input_password, "wrong1");
        // A wrong password shows the server's message, starts nothing and leaves the user logged
        // out.
        click(confirm, "{\"msg\":\"密码错误\"}", toast());
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(MeHelper.with(App.get()).isLogin());

        type(a, R.id.et_input_password, "secret1");
        String req = click(confirm, "{\"token\":\"T2\",\"mobile\":\"13800000000\"}", started(a));
        // Entering a password is login action 2; the token answered is then stored and
        // MainActivity opens.
        has(req, "/api/v1.0/login", "action=2", "auth=A2", "password=secret1");
        assertMain(a, "T2");
    }
}
