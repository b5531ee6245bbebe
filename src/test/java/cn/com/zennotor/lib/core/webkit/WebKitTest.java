/*
 * Robolectric tests for the library's WebView controls, used through ArticleActivity: its chrome
 * client, its view client with the SSL dialog and link rule, and the helper that keeps a pool of
 * WebViews. The tests reach the activity's WebView by reflection on its webView field and take the
 * installed clients from that WebView's shadow. In the pool test, order matters: the pool, the
 * saved settings and the active network set before an activity is built decide which WebView it
 * gets and how that WebView is set up.
 */
package cn.com.zennotor.lib.core.webkit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSslErrorHandler;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import cn.com.zennotor.lib.core.R;
import cn.com.zennotor.lib.core.config.RbConst;
import cn.com.zennotor.lib.core.config.RbFavoriteSetting;
import cn.com.zennotor.lib.core.config.RbSystemStore;
import cn.com.zennotor.lib.core.tool.RbUtils;
import cn.com.zennotor.party.App;
import cn.com.zennotor.party.TestSupport;
import cn.com.zennotor.party.home.ui.ArticleActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The web controls, through ArticleActivity's WebView and clients. */
@RunWith(RobolectricTestRunner.class)
public class WebKitTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /**
     * Builds and sets up a fresh ArticleActivity for one article url, and returns the controller
     * so callers can destroy the screen later.
     */
    private static ActivityController<ArticleActivity> article() {
        return Robolectric.buildActivity(ArticleActivity.class,
                new Intent(App.get(), ArticleActivity.class).putExtra("url", "http://news.example/a")).setup();
    }

    /**
     * Reads the activity's private webView field.
     */
    private static WebView web(Activity act) {
        return ReflectionHelpers.getField(act, "webView");
    }

    @Test
    public void chromeClientProgressTipChooserAndAlert() throws Exception {
        ArticleActivity act = article().get();
        WebView wv = web(act);
        WebChromeClient chrome = shadowOf(wv).getWebChromeClient();
        RbLineProgressBar bar = act.findViewById(R.id.progress_bar);
        // Progress below 100 only moves the bar and shows no dialog.
        chrome.onProgressChanged(wv, 40);
        assertEquals(40, (int) ReflectionHelpers.getField(bar, "progress"));
        assertNull(ShadowDialog.getLatestDialog());
        // the text-zoom tip shows once, at 100
        chrome.onProgressChanged(wv, 100);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof RbWebViewTextZoomWarnDialog && tip.isShowing());
        // The shown flag is stored, and after the tip is dismissed a second progress 100 still
        // leaves a single shown dialog.
        assertTrue(RbSystemStore.get(act).isWebViewTextZoomSettingShowed());
        tip.findViewById(R.id.tv_know).performClick();
        assertFalse(tip.isShowing());
        chrome.onProgressChanged(wv, 100);
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // file chooser: a picked file reaches the page; a cancel hands it null
        final List<Uri[]> picked = new ArrayList<>();
        // Collects, in order, every value the page's callback receives, including null.
        ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                picked.add(value);
            }
        };
        ShadowActivity shadowAct = shadowOf(act);
        assertTrue(chrome.onShowFileChooser(wv, callback, null));
        ShadowActivity.IntentForResult chooser = shadowAct.getNextStartedActivityForResult();
        // The chooser wraps an image pick intent under request code 1, and feeding a result back
        // through the shadow delivers the picked uri to the callback.
        assertEquals(1, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        Uri file = Uri.parse("file:///sdcard/a.jpg");
        shadowAct.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, picked.get(0)[0]);
        // A second chooser that is cancelled hands null to the callback, which becomes the second
        // entry.
        chrome.onShowFileChooser(wv, callback, null);
        shadowAct.receiveResult(shadowAct.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(picked.get(1));

        // JS alert: a dialog with the page's message, the page's call confirmed
        Class<?> receiver = Class.forName("android.webkit.JsResult$ResultReceiver");
        // JsResult is built by reflection from a proxy of its nested ResultReceiver interface
        // whose methods all return null, so confirm can run without a real page behind it.
        Object noop = Proxy.newProxyInstance(receiver.getClassLoader(), new Class<?>[]{receiver},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return null;
                    }
                });
        JsResult result = ReflectionHelpers.callConstructor(JsResult.class,
                ReflectionHelpers.ClassParameter.from(receiver, noop));
        // The alert shows the page's message with the app name as its title, and it confirms the
        // result, which leaves mResult true.
        assertTrue(chrome.onJsAlert(wv, "http://news.example/a", "hello", result));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("hello", shadowOf(alert).getMessage().toString());
        assertEquals(act.getString(R.string.app_name), shadowOf(alert).getTitle().toString());
        assertTrue((Boolean) ReflectionHelpers.getField(result, "mResult"));
    }

    @Test
    public void viewClientSslDialogAndSchemes() throws Exception {
        ArticleActivity act = article().get();
        WebView wv = web(act);
        WebViewClient client = shadowOf(wv).getWebViewClient();
        RbLineProgressBar bar = act.findViewById(R.id.progress_bar);
        // The bar shows while a page loads and hides once the page has finished.
        client.onPageStarted(wv, "http://news.example/a", null);
        assertEquals(android.view.View.VISIBLE, bar.getVisibility());
        client.onPageFinished(wv, "http://news.example/a");
        assertEquals(android.view.View.GONE, bar.getVisibility());

        // Each SSL error code is paired, by index, with the message expected at the start of the
        // dialog, and the shared to-go-on text follows that message.
        int[] errors = {SslError.SSL_UNTRUSTED, SslError.SSL_EXPIRED, SslError.SSL_IDMISMATCH,
                SslError.SSL_NOTYETVALID, SslError.SSL_INVALID};
        int[] texts = {R.string.rb_ssl_certificate_not_trust, R.string.rb_ssl_certificate_has_expired,
                R.string.rb_ssl_certificate_host_not_match, R.string.rb_ssl_certificate_not_yet_valid,
                R.string.rb_ssl_certificate_error_msg};
        SslCertificate cert = new SslCertificate("news.example", "ca", "", "");
        SslErrorHandler handler = null;
        for (int i = 0; i < errors.length; i++) {
            // Each error gets a fresh handler, so each dialog's buttons are checked against their
            // own handler.
            handler = ReflectionHelpers.callConstructor(SslErrorHandler.class);
            client.onReceivedSslError(wv, handler, new SslError(errors[i], cert, "https://news.example/"));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(act.getString(texts[i]) + act.getString(R.string.rb_ssl_certificate_to_go_on),
                    shadowOf(dialog).getMessage().toString());
            assertEquals(act.getString(R.string.rb_ssl_certificate_error), shadowOf(dialog).getTitle().toString());
            // The dialog cannot be cancelled, so the user has to choose one of its buttons.
            assertFalse(shadowOf(dialog).isCancelable());
            if (i == 0) {
                // continue never accepts the failed certificate: the load is cancelled, the screen stays
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                assertFalse(((ShadowSslErrorHandler) Shadow.extract(handler)).wasProceedCalled());
                assertTrue(((ShadowSslErrorHandler) Shadow.extract(handler)).wasCancelCalled());
                assertFalse(act.isFinishing());
            }
        }
        // The negative button on the last dialog cancels that dialog's handler and finishes the
        // activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((ShadowSslErrorHandler) Shadow.extract(handler)).wasCancelCalled());
        assertTrue(act.isFinishing());

        // the library's own link rule: another scheme goes outside, http stays in the WebView
        RbWebViewClient base = new RbWebViewClient(act) {
            @Override
            protected RbLineProgressBar getProgressBar() {
                return null;
            }
        };
        // A bare subclass with no progress bar shows the base client's own rule: a mailto link
        // returns true, and an ACTION_VIEW intent for it is started.
        assertTrue(base.shouldOverrideUrlLoading(wv, "mailto:a@news.example"));
        Intent out = shadowOf(App.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals(Uri.parse("mailto:a@news.example"), out.getData());
        // An http link returns false, leaving the WebView to load it itself.
        assertFalse(base.shouldOverrideUrlLoading(wv, "http://news.example/b"));
    }

    @Test
    public void helperReusesIdleWebViewWithAppUserAgent() throws Exception {
        // Fills the pool with one WebView before any screen exists.
        RbWebViewHelper.get().initWebViewInstance(1);
        RbWebView pooled = ReflectionHelpers.<List<RbWebView>>getField(RbWebViewHelper.get(), "webViews").get(0);
        // The user agent must end with the app's tag and version name, and mixed content is never
        // allowed.
        assertTrue(pooled.getSettings().getUserAgentString()
                .endsWith(" Android/party/" + RbUtils.getVersionName(App.get())));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, pooled.getSettings().getMixedContentMode());
        // the first screen is on 3G with pictures off and a pinched zoom
        ConnectivityManager cm = (ConnectivityManager) App.get().getSystemService(App.CONNECTIVITY_SERVICE);
        // A mobile UMTS network, together with the 2G/3G image setting turned off, makes the first
        // screen block network images.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, true, NetworkInfo.State.CONNECTED));
        RbFavoriteSetting.get(App.get()).setLoadImageModeBy2G3G(false);
        RbFavoriteSetting.get(App.get()).setWebViewTextZoom(125);
        ActivityController<ArticleActivity> first = article();
        assertSame(pooled, web(first.get()));
        assertTrue(pooled.getSettings().getBlockNetworkImage());
        assertEquals(125, pooled.getSettings().getTextZoom());
        // in use: the next screen gets a new one; once the first screen is gone its WebView is reused
        ActivityController<ArticleActivity> second = article();
        WebView other = web(second.get());
        assertNotSame(pooled, other);
        // Destroying the first screen detaches the pooled WebView, so it can be handed out again.
        first.pause().stop().destroy();
        assertNull(pooled.getParent());
        // reused on wifi after a size pick: it shows what the settings give now, as a new one would
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // On wifi with the default zoom, the reused WebView loads images again and uses the
        // default zoom, so the settings are applied on every reuse and not only when the WebView
        // is created.
        RbFavoriteSetting.get(App.get()).setWebViewTextZoom(RbConst.WEB_VIEW_TEXT_ZOOM);
        ArticleActivity third = article().get();
        assertSame(pooled, web(third));
        assertFalse(pooled.getSettings().getBlockNetworkImage());
        assertEquals(RbConst.WEB_VIEW_TEXT_ZOOM, pooled.getSettings().getTextZoom());
        // The javascript interface named gxrb now holds the third screen as its context, not the
        // destroyed first screen.
        assertSame(third, ReflectionHelpers.getField(shadowOf(pooled).getJavascriptInterface("gxrb"), "mContext"));
        // the second pooled WebView is reused as well, each time it is idle
        for (int i = 0; i < 2; i++) {
            // Destroying and rebuilding the second screen twice returns the same other WebView
            // both times, so it goes back to the pool as well.
            second.pause().stop().destroy();
            second = article();
            assertSame(other, web(second.get()));
        }
        // the singleton keeps no screen's context
        assertFalse(ReflectionHelpers.getField(RbWebViewHelper.get(), "mContext") instanceof Activity);
    }
}
