/*
 * Reads facts about the running package from PackageManager: the SHA1 of its first signing
 * certificate as uppercase hex, its versionName and versionCode with fallbacks, and a comparison
 * of dotted version names.
 */
package cn.com.zennotor.lib.core.tool;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * 应用信息工具
 */
public class RbUtils {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * 取得应用第一个签名的SHA1
     *
     * @return 大写十六进制（无分隔符）；应用没有签名或出错时返回""
     */
    public static String getSignatureSHA1(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            // Only the first certificate is hashed, so an app signed with several keys reports
            // just one of them.
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            byte[] md = digest.digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder(md.length * 2);
            for (byte b : md) {
                // Each byte becomes two hex digits, high nibble first, which gives 40 characters
                // for the 20-byte SHA1 digest.
                sb.append(HEX_DIGITS[(b >>> 4) & 0x0f]);
                sb.append(HEX_DIGITS[b & 0x0f]);
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * @return 应用的versionName，取不到时返回""
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * @return 应用的versionCode，取不到时返回0
     */
    public static int getVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 比较两个版本名：按“.”分段，数字段按数值比较（1.10 比 1.9 新），其它段按文字比较（不分大小写），
     * 缺少的段视为0
     *
     * @return 小于0：a较旧；0：相同；大于0：a较新
     */
    public static int compareVersionName(String a, String b) {
        // split drops trailing empty pieces, so "1.2." behaves like "1.2".
        String[] as = a.split("\\."), bs = b.split("\\.");
        for (int i = 0; i < Math.max(as.length, bs.length); i++) {
            // A missing segment counts as "0". So "1.2" against "1.2.0" compares equal, while
            // "1.2" against "1.2.1" returns a negative value.
            String x = i < as.length ? as[i] : "0";
            String y = i < bs.length ? bs[i] : "0";
            // Segments of at most 18 digits always fit in a long, so parsing cannot overflow.
            // "1.10" against "1.9" compares 10 with 9 and is positive. "1.a" against "1.9" falls
            // back to text order and is also positive, because 'a' sorts after '9'.
            int c = x.matches("\\d{1,18}") && y.matches("\\d{1,18}")
                    ? Long.compare(Long.parseLong(x), Long.parseLong(y)) : x.compareToIgnoreCase(y);
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}
