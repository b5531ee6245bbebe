package cn.com.zennotor.lib.core.encryption;

import android.text.TextUtils;

import cn.com.zennotor.lib.core.RbApplication;
import cn.com.zennotor.lib.core.config.AppInitConfigure;
import cn.com.zennotor.lib.core.tool.RbUtils;

public class EncryptConfig {

    public static final String INIT_ENCRYPT_IV = "0123456789123456";

    public static final String TAG = "EncryptConfig";

    private static byte[] keys = null;

    private static String encryptIV = INIT_ENCRYPT_IV;

    public static byte[] getEncryptKeys() {
        byte keys[];
        if (EncryptConfig.keys != null) {
            keys = EncryptConfig.keys;
        } else {
            final String signatureMD5 = MD5Util.MD5(RbUtils
                    .getSignatureSHA1(RbApplication.get().getApplication()));

            if (TextUtils.isEmpty(signatureMD5)) {
                // 应用程序签名信息为空，关闭加密
                AppInitConfigure.get().setEncrypted(false);
                keys = null;
            } else {
                EncryptConfig.keys = signatureMD5.substring(0, 16).getBytes();
                keys = EncryptConfig.keys;
            }
        }
        return keys;
    }

    public static String getAppName() {
        String appName = AppInitConfigure.get().getEncryptAppName();
        String version = RbUtils.getVersionName(RbApplication.get().getApplication());
        return String.format("%s_%s", appName, version);
    }

    /**
     * 判断在向服务器提交数据时，参数是否需要加密。
     * 
     * @return 加密返回"1"，否则返回"0"
     */
    public static String isEncryptForSubmit() {
        AppInitConfigure initConfigure = AppInitConfigure.get();
        if (initConfigure.isEncrypted()) {
            return "1";
        } else {
            return "0";
        }
    }

    public static String getEncryptIV() {
        if (TextUtils.isEmpty(encryptIV)) {
            encryptIV = INIT_ENCRYPT_IV;
        }
        return encryptIV;
    }

    public static void setEncryptIV(String encryptIV) {
        EncryptConfig.encryptIV = encryptIV;
    }
}
