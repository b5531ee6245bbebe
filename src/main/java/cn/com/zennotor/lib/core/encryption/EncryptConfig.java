/*
 * Supplies encryption settings: a key derived from the app's signing certificate, an IV string, a
 * flag telling the server whether submitted parameters are encrypted, and an app name tag. The key
 * and current IV live in static fields shared by all callers.
 */
package cn.com.zennotor.lib.core.encryption;

import android.text.TextUtils;
import android.util.Base64;

import cn.com.zennotor.lib.core.RbApplication;
import cn.com.zennotor.lib.core.config.AppInitConfigure;
import cn.com.zennotor.lib.core.tool.RbUtils;

import java.security.SecureRandom;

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
            // The key is the first 16 characters of the MD5 of the signature SHA1, as bytes in the
            // platform default charset, cached only on success. An empty digest switches
            // encryption off and returns null, so the next call tries again.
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
        // Formats as name_version, e.g. app and 1.2 give app_1.2.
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
        // A null or empty IV, including one stored by setEncryptIV, falls back to INIT_ENCRYPT_IV.
        if (TextUtils.isEmpty(encryptIV)) {
            encryptIV = INIT_ENCRYPT_IV;
        }
        return encryptIV;
    }

    public static void setEncryptIV(String encryptIV) {
        EncryptConfig.encryptIV = encryptIV;
    }

    /**
     * 为每条发出的消息生成新的随机IV（16个字符），随消息的iv字段发送。
     *
     * @return 随机IV
     */
    public static String newEncryptIV() {
        // Twelve random bytes encode to exactly 16 URL-safe Base64 characters with no padding.
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        return Base64.encodeToString(iv, Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
