/*
 * Shows the settings screen: an image-mode switch, a text-size entry, cache clearing and a version
 * check. onCreate creates the presenter, reads RbFavoriteSetting, registers a local receiver for
 * the text-size-changed action and then fills the views. onResume refreshes the text-size label
 * each time the screen returns. The presenter reports back through setVersionInfo and
 * openUpdateDialog. Cache clearing runs in ClearCacheTask off the main thread and then recomputes
 * the size label. A text-size broadcast recreates the activity, and the static
 * isReCreateBySettingTextSize flag makes that rebuild skip its automatic version request.
 */
package cn.com.zennotor.party.me.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import cn.com.zennotor.lib.core.cache.CacheManager;
import cn.com.zennotor.lib.core.cache.SingletonManager;
import cn.com.zennotor.lib.core.config.RbConst;
import cn.com.zennotor.lib.core.config.RbFavoriteSetting;
import cn.com.zennotor.lib.core.db.ORMDatabaseHelper;
import cn.com.zennotor.lib.core.net.IHttp;
import cn.com.zennotor.lib.core.tool.Boast;
import cn.com.zennotor.lib.core.tool.FileUtils;
import cn.com.zennotor.lib.core.tool.RbUtils;
import cn.com.zennotor.lib.core.tool.XmlHelper;
import cn.com.zennotor.lib.core.view.RbAlertDialog;
import cn.com.zennotor.lib.core.view.RbLoadingDialog;
import cn.com.zennotor.lib.information.RBInformer;
import cn.com.zennotor.party.R;
import cn.com.zennotor.party.config.SswHttp;
import cn.com.zennotor.party.me.model.TextSizeBean;
import cn.com.zennotor.party.me.presenter.SettingContract;
import cn.com.zennotor.party.me.presenter.SettingPresenter;
import cn.com.zennotor.party.model.VersionBean;
import cn.com.zennotor.party.ui.BaseActivity;
import cn.com.zennotor.party.view.DialogExt;
import cn.com.zennotor.party.view.ItemNextIndicator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Cache;

/**
 * 功能描述：系统设置
 */

public class SettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, SettingContract.ISettingView {

    /**
     * initViews dereferences these right after setContentView, so they have to be bound by then.
     */
    @Bind(R.id.switch_not_load_image_model)
    Switch switch_not_load_image_model;

    @Bind(R.id.view_setting_text_size)
    ItemNextIndicator view_setting_text_size;
    @Bind(R.id.view_clear_cache)
    ItemNextIndicator view_clear_cache;
    @Bind(R.id.view_check_version)
    ItemNextIndicator view_check_version;

    private RbFavoriteSetting favoriteSetting;


    /**
     * Loaded from text_size.xml in assets by initViews; onResume searches it for the entry whose
     * size equals the stored one.
     */
    private List<TextSizeBean> textSizeBeans = new ArrayList<>();

    /**
     * Time of the previous title tap and the count of quick taps that followed it, both used only
     * by onTitleClick.
     */
    long lastTimeClickTitle;
    int titleClickCount;


    private SettingContract.ISettingPresenter settingPresenter;

    /**
     * Static so it survives recreate(): TextSizeSettingActivity sets it to true, and initViews
     * reads it and resets it so only that one rebuild skips the version request.
     */
    public static boolean isReCreateBySettingTextSize;

    private TextSizeBroadcastReceiver textSizeBroadcastReceiver;
    private LocalBroadcastManager broadcastManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        settingPresenter = new SettingPresenter(this);

        favoriteSetting = RbFavoriteSetting.get(act);

        broadcastManager = LocalBroadcastManager.getInstance(this);
        // Same action string that TextSizeSettingActivity sends after a size is picked; the
        // receiver is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter("cn.com.zennotor.ngjb.global.text.size.changed");
        textSizeBroadcastReceiver = new TextSizeBroadcastReceiver();
        broadcastManager.registerReceiver(textSizeBroadcastReceiver, filter);

        initViews();
    }

    private void initViews() {
        // The switch shows the inverse of the stored flag, and onCheckedChanged writes it back
        // inverted, so a checked switch means isLoadImageModeBy2G3G is false.
        switch_not_load_image_model.setChecked(!favoriteSetting.isLoadImageModeBy2G3G());
        switch_not_load_image_model.setOnCheckedChangeListener(this);

        XmlHelper xmlHelper = new XmlHelper(act);
        textSizeBeans = xmlHelper.readFromAssets("text_size.xml", TextSizeBean.class);


        initCacheSize();

        // The flag is cleared before anything else, so a later normal creation requests version
        // info again with false; the manual check in onCheckVersion passes true.
        if (isReCreateBySettingTextSize) {
            isReCreateBySettingTextSize = false;
        } else {
            settingPresenter.requestVersionInfo(false);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Uses exact float equality. If no entry matches, the label keeps its previous value; if
        // several match, the last one wins.
        for (TextSizeBean bean : textSizeBeans) {
            if (favoriteSetting.getSystemTextSize() == bean.getTextSize()) {
                view_setting_text_size.setValue(bean.getLabel());
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the image switch gets this activity as its listener, so other ids fall through
        // untouched.
        switch (buttonView.getId()) {
            case R.id.switch_not_load_image_model:
                informer(getString(R.string.me_not_load_image_model));
                favoriteSetting.setLoadImageModeBy2G3G(!isChecked);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so a destroyed instance no longer receives the
        // broadcast.
        broadcastManager.unregisterReceiver(textSizeBroadcastReceiver);
    }

    /**
     * If the cache folder exists, its total size is formatted by FileUtils; if it does not exist,
     * the label reads "0KB".
     */
    private void initCacheSize() {
        File cacheFolder = new File(RbConst.CLIENT_CACHE_PATH);
        if (cacheFolder.exists()) {
            long size = FileUtils.getDirectorySize(cacheFolder);
            view_clear_cache.setValue(FileUtils.formatFileSize(size));
        } else {
            view_clear_cache.setValue("0KB");
        }
    }


    /**
     * //设置字体大小
     */
    @OnClick(R.id.view_setting_text_size)
    void onSettingTextSizeClick() {
        informer("字体大小");
        Intent intent = new Intent(act, TextSizeSettingActivity.class);
        startActivity(intent);
    }

    /**
     * Clearing starts only from the confirm button; the cancel button just dismisses the dialog.
     */
    @OnClick(R.id.view_clear_cache)
    void onClearCache() {
        final RbAlertDialog dialog = new RbAlertDialog(act);
        dialog.show("您确定要清除本地缓存吗？", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                informer("清除缓存");
                dialog.dismiss();
                new ClearCacheTask().execute();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * doInBackground runs on a worker thread, while the loading dialog is constructed with the
     * task on the calling thread.
     */
    private class ClearCacheTask extends AsyncTask<Void, Void, Boolean> {
        RbLoadingDialog dialog = new RbLoadingDialog(act);

        /**
         * Clears, in order: the database, the memory cache, the HTTP cache, the singletons and the
         * cache folder. An IOException from the HTTP cache returns false at once, leaving the
         * singletons and files as they were.
         */
        @Override
        protected Boolean doInBackground(Void... params) {

            //清除数据库
            ORMDatabaseHelper helper = ORMDatabaseHelper.getHelper(act);
            helper.clearSystemCache();

            //清除内存缓存
            CacheManager.get().clearCache();

            //清除http缓存
            IHttp http = new SswHttp();
            // A fresh SswHttp is asked for its client's cache; when there is none (null), that
            // step is skipped.
            Cache cache = http.getHttpClient().cache();

            if (cache != null) {
                try {
                    cache.delete();
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }

            //清除单例
            SingletonManager.get().clearSingletons(SingletonManager.PERSISTENT_SECOND);

            //清除文件缓存
            File cacheDirectory = new File(RbConst.CLIENT_CACHE_PATH);
            // Removing the folder makes the following initCacheSize take its missing-folder
            // branch.
            FileUtils.deleteDirectory(cacheDirectory);

            return true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("请稍候...");
            dialog.setRefreshing(true);
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            // On failure the size label is left as it was.
            dialog.setRefreshing(false);
            if (isSuccess) {
                initCacheSize();
                Boast.showText(act, "清除完成");
            } else {
                Boast.showText(act, "清除失败");
            }
        }
    }


    @OnClick(R.id.view_check_version)
    void onCheckVersion() {
        informer("检查新版本");
        settingPresenter.requestVersionInfo(true);
    }


    /**
     * The current version name is always shown. Its colour changes only when the presenter
     * supplies a non-empty new version name; otherwise the colour stays as it was.
     */
    @Override
    public void setVersionInfo(VersionBean versionBean) {
        String currentVersion = RbUtils.getVersionName(this);
        String newVersion = versionBean.getVersionName();
        TextView versionTextView = view_check_version.getValueTextView();
        versionTextView.setVisibility(View.VISIBLE);
        versionTextView.setText(currentVersion);
        /**
         * 判断新老版本
         */
        if (!TextUtils.isEmpty(newVersion)) {
            // Compared part by part. For example, "1.2.0" against "1.3.0" is below zero, so the
            // current version turns red, and "1.10" against "1.9" is not.
            if (RbUtils.compareVersionName(currentVersion, newVersion) < 0) {
                versionTextView.setTextColor(Color.RED);
            } else {
                // Copies the label's colour so that a red set by an earlier call is undone.
                int color = view_check_version.getLabelTextView().getCurrentTextColor();
                versionTextView.setTextColor(color);
            }
        }
    }

    @Override
    public void openUpdateDialog(VersionBean versionBean) {
        new DialogExt(this).showAlertDialogForUpdate(versionBean);
    }

    /**
     * Sends the "me_click_label" analytics event with the given value under a single key.
     */
    public void informer(String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put("我的", value);
        RBInformer.onEvent(getContext(), "me_click_label", map);
    }


    /**
     * Each tap within 1000 ms of the previous one adds to the count. Example: taps at 0, 400, 800
     * and 1200 ms after a pause give counts 0, 1, 2 and 3, so the fourth tap opens
     * ProxySettingActivity and closes this screen. A gap of 1000 ms or more starts over at 0.
     */
    @OnClick({cn.com.zennotor.party.R.id.title_view})
    public void onTitleClick() {
        long currentTime = System.currentTimeMillis();
        int threshold = 3;

        if (currentTime - lastTimeClickTitle < 1000) {
            titleClickCount++;

            if (titleClickCount == threshold) {
                Intent intent = new Intent(act, ProxySettingActivity.class);
                startActivity(intent);
                finish();
                titleClickCount = 0;
            }
        } else {
            titleClickCount = 0;
        }

        lastTimeClickTitle = currentTime;
    }

    private void showMessage(String message) {
        Toast.makeText(act, message, Toast.LENGTH_LONG).show();
    }

    class TextSizeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "cn.com.zennotor.ngjb.global.text.size.changed":
                    // Rebuilds the activity so its views pick up the new text size; the new
                    // instance skips the version request because of isReCreateBySettingTextSize.
                    recreate();
                    break;
            }
        }

    }
}
