package cn.com.zennotor.party;

import cn.com.zennotor.lib.core.RbApplication;
import cn.com.zennotor.lib.core.config.AppInitConfigure;
import cn.com.zennotor.lib.core.db.ORMDatabaseHelper;
import cn.com.zennotor.party.me.model.MeLoginBean;
import cn.com.zennotor.party.model.AdBean;

/**
 * 应用入口：初始化配置并注册数据库表
 */
public class App extends RbApplication {

    /** 客户端标识，用于加密信息中的应用名和 WebView 的 UserAgent */
    private static final String APP_ID = "party";

    @Override
    public void onCreate() {
        super.onCreate();

        AppInitConfigure configure = AppInitConfigure.get();
        configure.setAppNameRes(R.string.app_name);
        configure.setImageDefaultRes(R.drawable.image_default);
        configure.setAppDownloadQrCodeRes(R.drawable.app_download_qr_code);
        configure.setEncryptAppName(APP_ID);
        configure.setWebViewUserAgent(APP_ID);
        // The page bridge always encrypts the user info it hands out, so the flag sent beside it
        // says so.
        configure.setEncrypted(true);

        // Tables must be registered before the database is first opened.
        ORMDatabaseHelper helper = ORMDatabaseHelper.getHelper(this);
        helper.addTable(MeLoginBean.class, false);
        helper.addTable(AdBean.class, false);
    }

    /**
     * 静态获取app
     *
     * @return App
     */
    public static App get() {
        return (App) RbApplication.get();
    }

    @Override
    public String getClientFolderName() {
        return "party";
    }
}
