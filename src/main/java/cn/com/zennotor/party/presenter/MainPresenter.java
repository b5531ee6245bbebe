/*
 * Drives the main screen: on creation it either republishes startup data already held in appMap as
 * a local broadcast, or starts polling for it through a Handler. Each poll asks InitDao to request
 * the data again and, while the current fragment is the resumed home page, schedules the next poll
 * five seconds later. It also decides whether to show an update prompt by comparing version codes,
 * hands ad data to AdDao for image download, and uploads device and version info per new installed
 * version, recording that version only after the server answers with msgid 1.
 */
package cn.com.zennotor.party.presenter;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import cn.com.zennotor.lib.core.config.RbFavoriteSetting;
import cn.com.zennotor.lib.core.config.RbSystemStore;
import cn.com.zennotor.lib.core.net.HttpCallBack;
import cn.com.zennotor.lib.core.presenter.RbPresenter;
import cn.com.zennotor.lib.core.tool.DeviceUtils;
import cn.com.zennotor.lib.core.tool.LogUtils;
import cn.com.zennotor.lib.core.tool.RbUtils;
import cn.com.zennotor.lib.core.ui.GroupBaseFragment;
import cn.com.zennotor.party.R;
import cn.com.zennotor.party.config.SswHttp;
import cn.com.zennotor.party.model.AdBean;
import cn.com.zennotor.party.model.AdDao;
import cn.com.zennotor.party.model.InitBean;
import cn.com.zennotor.party.model.InitDao;
import cn.com.zennotor.party.model.ResultBean;
import cn.com.zennotor.party.model.VersionBean;

public class MainPresenter extends RbPresenter<MainContract.IMainView> implements MainContract.IMainPresenter {

    SswHttp http = new SswHttp();

    /**
     * The what code of the one poll message; removing messages with this code before each send
     * keeps at most one poll pending.
     */
    private final int CODE_REFRESH_INITIAL = 10;
    private final int REFRESH_INITIAL_DELAYED = 5000;//刷新请求初始化数据的等待间隔5s

    private Handler mHandler;

    public MainPresenter(MainContract.IMainView view) {
        super(view);
        // Handler(Callback) binds to the looper of the constructing thread, so every poll runs on
        // that thread.
        this.mHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case CODE_REFRESH_INITIAL:
                        //判断请求初始化数据,是否成功
                        InitBean initBean = (InitBean) appMap.get("key_initialization_bean");
                        // Once the data is in appMap no new poll is scheduled, so the loop ends
                        // there.
                        if (initBean == null) {
                            InitDao dao = new InitDao();
                            dao.requestInitial(null);
                            //如果还是首页就继续轮询
                            GroupBaseFragment fragment = rbView.getCurrentFragment();
                            if (fragment != null && pContext.getString(R.string.menu_home).equals(fragment.getFragmentTag())) {
                                if (fragment.isResumed()) {
                                    //延时5秒再次轮询
                                    refreshInitial(REFRESH_INITIAL_DELAYED);
                                }
                            }
                        }

                        break;
                }
                // Returning false passes the message on to the Handler's own handleMessage, which
                // a plain Handler leaves empty.
                return false;
            }
        });
    }

    @Override
    public void onCreate() {
        InitBean initBean = (InitBean) appMap.get("key_initialization_bean");
        LogUtils.v("MainPresenter", "mHandler.CODE_REFRESH_INITIAL.WelcomePresenter.initBean: " + initBean);
        if (initBean == null) {
            //先取消轮询，防止重复轮询
            mHandler.removeMessages(CODE_REFRESH_INITIAL);
            // The first poll is sent at once, not after the 5 s delay.
            Message message = mHandler.obtainMessage(CODE_REFRESH_INITIAL);
            mHandler.sendMessage(message);
        } else {
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(pContext);
            Intent intent = new Intent();
            // Receivers of BROADCAST_INIT_BACK get the bean in this extra without reading appMap.
            intent.putExtra("initBean", initBean);
            intent.setAction(MainContract.BROADCAST_INIT_BACK);
            broadcastManager.sendBroadcast(intent);
        }
    }

    @Override
    public void onStart() {
    }

    /**
     * Returns the text after the last slash: "a/b/c.png" gives "c.png", a url with no slash (index
     * -1) comes back whole, a trailing slash gives an empty string, and null gives null.
     */
    private String getFileNameByUrl(String url) {
        if (url != null) {
            int index = url.lastIndexOf("/");
            if (url.length() > index) {
                return url.substring(index + 1);
            }
        }

        return null;
    }

    @Override
    public void checkVersion(VersionBean serverVersion) {
        RbFavoriteSetting globalSetting = RbFavoriteSetting.get(pContext);
        int localCode = RbUtils.getVersionCode(pContext);
        String ignoreVersion = globalSetting.getIgnoreVersion();
        String serverCode = serverVersion.getVersionCode();
        String mustUpdate = serverVersion.getMustUpdate();
        // The prompt is skipped only when the user ignored exactly this version name and
        // mustUpdate is not "1"; otherwise it shows when the server code is numerically higher.
        // E.g. local 12, server "13", ignored "2.0", server name "2.0": mustUpdate "0" gives no
        // prompt, "1" gives one. A non-numeric code makes parseInt throw NumberFormatException.
        if (!ignoreVersion.equalsIgnoreCase(serverVersion.getVersionName()) || "1".equals(mustUpdate)) {
            if (localCode < Integer.parseInt(serverCode)) {

                rbView.onCheckVersionComplete(serverVersion);

            }
        }
    }

    @Override
    public void doAdData(AdBean bean) {
        AdDao dao = new AdDao(pContext);
        dao.downloadImage(bean);
    }

    @Override
    public void refreshInitial(int delayedTime) {
        // Cancelling any pending poll first keeps a single one queued, so repeated calls restart
        // the delay instead of stacking polls.
        mHandler.removeMessages(CODE_REFRESH_INITIAL);

        Message message = mHandler.obtainMessage(CODE_REFRESH_INITIAL);
        mHandler.sendMessageDelayed(message, delayedTime);
    }

    @Override
    public void uploadAppInfo() {
        final RbSystemStore store = RbSystemStore.get(pContext);
        final String lastVersion = store.getInstalledVersion();
        final String version = RbUtils.getVersionName(pContext);
        // Uploads on first run (no stored version) or when the version name compares greater, part
        // by part (1.10 is newer than 1.9).
        if (lastVersion == null || RbUtils.compareVersionName(lastVersion, version) < 0) {
            //安装完毕上传客户端信息(Token，版本标识)
            Bundle params = new Bundle();
            params.putString("type", "1");
            params.putString("newtoken", DeviceUtils.getUuid());
            params.putString("version", version);
            params.putString("sdkVersion", String.valueOf(Build.VERSION.SDK_INT));
            params.putString("uuid", DeviceUtils.getOldUuid());
            params.putString("imei", DeviceUtils.getUuid());

            // upgrade is sent only when an earlier successful upload stored a version; a first
            // install sends no upgrade key.
            if (!TextUtils.isEmpty(lastVersion))
                params.putString("upgrade", "1");

            http.send("/json/interface/uploadUserToken.php", params, null, new HttpCallBack<ResultBean>() {
                @Override
                public void onSuccess(ResultBean resultBean) {
                    // The version is stored only on msgid "1", so a failed or rejected upload is
                    // tried again on a later call with the same version.
                    if ("1".equals(resultBean.getMsgid())) {
                        store.setInstalledVersion(version);
                    }
                }
            });
        }
    }

    @Override
    public void initPushPlatform() {
    }
}
