/*
 * Base Application that, on creation, publishes itself through a static field, creates a shared
 * RbMap and a log tag, then ends its own process when the signing-certificate check fails.
 * Low-memory callbacks ask CacheManager to clear every live registered cache. Subclasses supply
 * only the client folder name.
 */
package cn.com.zennotor.lib.core;

import android.app.Application;

import cn.com.zennotor.lib.core.cache.CacheManager;
import cn.com.zennotor.lib.core.encryption.MD5Util;
import cn.com.zennotor.lib.core.model.RbMap;
import cn.com.zennotor.lib.core.tool.RbUtils;

/**
 * application父类
 */
public abstract class RbApplication extends Application {

    /**
     * Set in onCreate; get and getApplication return null before that runs.
     */
    private static RbApplication app;

    protected String TAG;

    /** application通用子类共享对象 */
    private RbMap map;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        map = new RbMap();
        TAG = "==GXRB==" + this.getClass().getSimpleName();
        // Runs after app is assigned, because verifySignature reads the signature through
        // getApplication, which returns that field.
        if(!verifySignature()){
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        //低内存 清除cache
        CacheManager manager = CacheManager.get();
        manager.clearCache();
    }

    /**
     * 静态获取app
     *
     * @return RbApplication
     */
    public static RbApplication get() {
        return app;
    }

    public RbMap getMap() {
        return map;
    }

    public abstract String getClientFolderName();

    /** 校验签名SHA1的MD5后16位 */
    public boolean verifySignature(){
        String signature = RbUtils.getSignatureSHA1(getApplication());
        return "BD688F762A80693A".equals(MD5Util.MD5(signature).substring(16));
    }

    public Application getApplication() {
        return app;
    }

}
