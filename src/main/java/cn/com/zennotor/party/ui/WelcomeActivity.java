/*
 * Runs the launch splash screen. onCreate reads the openAds extra, and init then either opens a
 * matching deep-link URL in WebActivity or starts a one-second tick on mHandler that moves on
 * after about two seconds. The timer, the skip tap, the WebActivity result and the openAds=false
 * case all end in intoApp. intoApp cancels pending timer messages, opens GuideActivity on first
 * launch or MainActivity otherwise, and finishes the splash. The back key is swallowed, and onStop
 * shows a warning toast when AntiHijackingUtil reports that its activity check failed.
 */
package cn.com.zennotor.party.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.com.zennotor.lib.core.tool.AntiHijackingUtil;
import cn.com.zennotor.lib.core.tool.Boast;
import cn.com.zennotor.lib.core.tool.DeviceUtils;
import cn.com.zennotor.lib.core.tool.LogUtils;
import cn.com.zennotor.lib.core.tool.RbUtils;
import cn.com.zennotor.lib.core.webkit.RbWebViewHelper;
import cn.com.zennotor.party.R;
import cn.com.zennotor.party.config.SystemCleanableStore;
import cn.com.zennotor.party.me.tool.MeHelper;
import cn.com.zennotor.party.model.InitBean;
import cn.com.zennotor.party.presenter.WelcomeContract;
import cn.com.zennotor.party.presenter.WelcomePresenter;

import java.util.Locale;
import java.util.UUID;

public class WelcomeActivity extends BaseActivity implements WelcomeContract.IWelcomeView {
    final public int CODE_LOGIN = 10;
    private final int CODE_SPLASH_IMAGE_BACK = 9;
    private final int CODE_LAUNCHER_FROM_OUTER = 13;

    private final int CODE_TIME_WELCOME_DWELL = 10;
    private final int CODE_TIME_AD_DWELL = 11;

    private final int CODE_TIMING_AD = 12;


    private final int ONE_SECOND = 1000;

    /**
     * splashTime starts at 1, and the welcome timer keeps re-posting itself while splashTime is
     * below this value.
     */
    private final int SPLASH_WAIT_INIT_RECEIVE = 2;
    private final int SPLASH_WAIT_DOWNLOAD_AD = 3;

    @Bind(R.id.iv_welcome)
    ImageView iv_welcome;
    @Bind(R.id.tv_version)
    TextView tv_version;
    @Bind(R.id.iv_ad)
    ImageView iv_ad;
    @Bind(R.id.tv_timing)
    TextView tv_timing;
    @Bind(R.id.ll_ad_skip)
    LinearLayout ll_ad_timing;

    WelcomeContract.IWelcomePresenter presenter;
    /**
     * Counts welcome-timer ticks, and handleMessage compares it against SPLASH_WAIT_INIT_RECEIVE
     * to decide when to leave.
     */
    int splashTime = 1;
    /**
     * Defaults to true and can be overridden by the openAds intent extra; false skips the timer
     * and enters the app at once.
     */
    boolean openAds = true;


    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // With splashTime = 1, the first tick at 1 s re-posts and raises it to 2. The
                // second tick at 2 s finds 2 not below 2 and calls intoApp, so the splash stays up
                // for about two seconds.
                case CODE_TIME_WELCOME_DWELL:
                    if (splashTime < SPLASH_WAIT_INIT_RECEIVE) {
                        Message message = mHandler.obtainMessage(CODE_TIME_WELCOME_DWELL);
                        mHandler.sendMessageDelayed(message, ONE_SECOND);
                        splashTime += 1;
                    } else {
                        intoApp();
                    }
                    break;
                case CODE_TIME_AD_DWELL:
                    intoApp();
                    break;

            }
            // Returning false lets the Handler's own handleMessage run after this callback as
            // well.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        openAds = getIntent().getBooleanExtra("openAds", openAds);
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void init() {
        // Resets the stored initialization bean to null and stores a fresh random UUID as the
        // application id for this launch.
        appMap.put("key_initialization_bean", null);
        appMap.put("key_application_id", UUID.randomUUID().toString());
        // The presenter is created and started only for logged-in users; otherwise presenter stays
        // null.
        if (MeHelper.with(act).isLogin()) {
            presenter = new WelcomePresenter(this);
            presenter.onCreate();
        }

        Intent intent = getIntent();
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                String url = data.getQueryParameter("url");
                // Only a non-empty url parameter accepted by isGxrbUrl is opened; any other link
                // falls through to the normal splash flow.
                if (!TextUtils.isEmpty(url) && isGxrbUrl(url)) {
                    LogUtils.v(TAG, "url: " + url);
                    String path = data.getPath();
                    LogUtils.v(TAG, "path: " + path);
                    Intent webIntent = new Intent(act, WebActivity.class);
                    webIntent.putExtra("url", url);
                    LogUtils.v(TAG, "webIntent: " + webIntent);
                    // The early return skips the version text, the timer, the root warning and the
                    // web view setup, so intoApp runs only from onActivityResult.
                    act.startActivityForResult(webIntent, CODE_LAUNCHER_FROM_OUTER);
                    return;
                }
            }
        }

        tv_version.setText(RbUtils.getVersionName(this));

        // Either the one-second welcome tick starts here, or the app is entered immediately when
        // openAds is false.
        if (openAds) {
            Message message = mHandler.obtainMessage(CODE_TIME_WELCOME_DWELL);
            mHandler.sendMessageDelayed(message, ONE_SECOND);
        } else {
            intoApp();
        }
        if (DeviceUtils.isRooted()) {
            Boast.showText(act, "设备已root，请注意数据安全");
        }

        RbWebViewHelper.get().initWebViewInstance(2);
    }

    @Override
    public void sendColumnBroadcast(InitBean result) {

    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed, so the user cannot leave the splash before intoApp runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // When the anti-hijacking check fails as the splash stops, a toast that includes the app
        // name warns the user that the app is now running in the background.
        boolean safe = AntiHijackingUtil.checkActivity(act);
        if (!safe) {
            String name = getString(R.string.app_name);
            String msg = String.format("%s已进入后台运行，请注意使用", name);
            Boast.showText(act, msg);
        }
    }

    /**
     * 当从启动页面启动浏览器时，需使用startActivityForResult，结束后防止浏览器未关闭，用户按“返回”键时，停留在
     * 该启动界面，不会进入app
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CODE_LAUNCHER_FROM_OUTER) {
            intoApp();
        }
    }

    @OnClick({R.id.iv_ad})
    void onAdImageClick() {

    }

    @OnClick({R.id.ll_ad_skip})
    void onSkipAd() {
        intoApp();
    }

    /**
     * Pending welcome and ad messages are removed so they cannot call intoApp a second time.
     * finish() keeps the splash off the back stack.
     */
    private void intoApp() {
        mHandler.removeMessages(CODE_TIME_WELCOME_DWELL);
        mHandler.removeMessages(CODE_TIMING_AD);
        mHandler.removeMessages(CODE_TIME_AD_DWELL);
        Intent mainIntent = new Intent(act, MainActivity.class);
        SystemCleanableStore prefs = SystemCleanableStore.get(act);
        // On first launch the same intent has its target class swapped to GuideActivity instead of
        // MainActivity.
        if (prefs.isFirstLauncher()) {
            mainIntent.setClass(act, GuideActivity.class);
        }
        startActivity(mainIntent);
        finish();
    }

    public static boolean isGxrbUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        if (host == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("news.example") || host.endsWith(".news.example");
    }


}
