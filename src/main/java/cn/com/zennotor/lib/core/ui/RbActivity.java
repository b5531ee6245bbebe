/*
 * Base activity that caches the application object and its map, builds a log tag for each class,
 * tracks whether the activity is in the foreground, and makes every resource lookup use the font
 * scale stored in the user's settings.
 */
package cn.com.zennotor.lib.core.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cn.com.zennotor.lib.core.RbApplication;
import cn.com.zennotor.lib.core.config.RbFavoriteSetting;
import cn.com.zennotor.lib.core.model.RbMap;
import cn.com.zennotor.lib.core.tool.LogUtils;

public class RbActivity extends AppCompatActivity implements IRbView {

    /* 日志的TAG */
    protected String TAG;

    protected RbApplication app;
    protected RbMap appMap;
    protected Activity act;

    /* 当前Activity是否处于可见状态 */
    protected boolean isFront;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        act = this;
        app = RbApplication.get();
        appMap = app.getMap();

        // For a subclass named NewsActivity this gives "==GXRB==NewsActivity".
        TAG = "==GXRB==" + getClass().getSimpleName();

        LogUtils.v(TAG, "activity creating now: " + getClass().getName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        isFront = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isFront = false;
    }

    /**
     * @return 返回view对应的Context
     */
    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = res.getConfiguration();
        // Each call overwrites the configuration's font scale before updateConfiguration, so text
        // sizes follow the stored setting rather than the system value.
        config.fontScale = RbFavoriteSetting.get(this).getSystemTextSize();

        res.updateConfiguration(config, res.getDisplayMetrics());

        return res;
    }
}
