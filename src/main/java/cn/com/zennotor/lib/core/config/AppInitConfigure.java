/*
 * Lazily created holder of app-wide configuration values: resource ids, names, an encryption flag,
 * a server branch, a network channel name and a WebView user agent. Values are read and written
 * only through plain getters and setters. Nothing here loads or persists them, so they live in
 * memory for the process, and int fields read 0, booleans false and strings null until set.
 */
package cn.com.zennotor.lib.core.config;

/**
 * 云端初始化配置的缓存类
 */
public class AppInitConfigure {

    /**
     * Resource ids stay 0 until set, which Android treats as no resource.
     */
    private int appDownloadQrCodeRes;

    private String certificationName;

    private int appNameRes;

    private int imageDefaultRes;

    private boolean encrypted;

    private String netChannelName;

    private String serverBranch;

    private String webViewUserAgent;

    /**
     * Held by the class itself, so values set on the instance last as long as the class stays
     * loaded.
     */
    private static AppInitConfigure configure;

    private String encryptAppName;

    public String getEncryptAppName() {
        return encryptAppName;
    }

    public void setEncryptAppName(String encryptAppName) {
        this.encryptAppName = encryptAppName;
    }

    private AppInitConfigure() {
    }

    /**
     * Checks again inside the class lock, so two threads racing on first use still end up with one
     * instance.
     */
    public static AppInitConfigure get() {
        if (configure == null) {
            synchronized (AppInitConfigure.class) {
                if (configure == null) {
                    configure = new AppInitConfigure();
                }
            }
        }
        return configure;
    }

    public int getImageDefaultRes() {
        return imageDefaultRes;
    }

    public void setImageDefaultRes(int imageDefaultRes) {
        this.imageDefaultRes = imageDefaultRes;
    }

    public int getAppNameRes() {
        return appNameRes;
    }

    public void setAppNameRes(int appNameRes) {
        this.appNameRes = appNameRes;
    }

    public boolean isEncrypted() {
        return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
    }

    public String getCertificationName() {
        return certificationName;
    }

    public void setCertificationName(String certificationName) {
        this.certificationName = certificationName;
    }

    public int getAppDownloadQrCodeRes() {
        return appDownloadQrCodeRes;
    }

    public void setAppDownloadQrCodeRes(int appDownloadQrCodeRes) {
        this.appDownloadQrCodeRes = appDownloadQrCodeRes;
    }

    public String getServerBranch() {
        return serverBranch;
    }

    public void setServerBranch(String serverBranch) {
        this.serverBranch = serverBranch;
    }

    public String getNetChannelName() {
        return netChannelName;
    }

    public void setNetChannelName(String netChannelName) {
        this.netChannelName = netChannelName;
    }

    public String getWebViewUserAgent() {
        return webViewUserAgent;
    }

    public void setWebViewUserAgent(String webViewUserAgent) {
        this.webViewUserAgent = webViewUserAgent;
    }

}
