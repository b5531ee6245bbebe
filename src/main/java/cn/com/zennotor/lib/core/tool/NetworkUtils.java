/*
 * Reads the active connection from ConnectivityManager and classifies it. getNetworkCode maps it
 * to none, WIFI, or a 2G/3G/4G generation chosen by mobile subtype. getNetworkState turns that
 * code into the text the page's network() call sends, and isNetworkActive only checks that a
 * connection exists. getLocalIpAddress works separately, scanning the network interfaces for an
 * IPv4 address.
 */
package cn.com.zennotor.lib.core.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 网络状态工具
 */
public class NetworkUtils {

    /** 无网络 */
    public static final int NETWORK_NONE = -1;
    /** WIFI（以及其它非移动网络） */
    public static final int NETWORK_WIFI = 1;
    /** 2G */
    public static final int NETWORK_2G = 2;
    /** 3G */
    public static final int NETWORK_3G = 3;
    /** 4G */
    public static final int NETWORK_4G = 4;

    /**
     * 当前网络的代码
     *
     * @return -1 无网络，1 WIFI，2/3/4 移动网络2G/3G/4G
     */
    public static int getNetworkCode(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // An Ethernet connection, for example, returns 1 here just like Wi-Fi, so callers cannot
        // tell the two apart.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_WIFI;
        }
        // The subtype names the radio technology of a mobile link. For example, NETWORK_TYPE_HSPA
        // falls in the 3G group and NETWORK_TYPE_LTE in the 4G group.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NETWORK_3G;
            // NR and IWLAN are both reported as 4G, because no code higher than NETWORK_4G exists.
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case TelephonyManager.NETWORK_TYPE_NR:
                return NETWORK_4G;
            default:
                // 未知制式的移动网络按最慢的2G处理
                return NETWORK_2G;
        }
    }

    /**
     * @return 是否有已连接的网络
     */
    public static boolean isNetworkActive(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * 页面network()接口使用的网络类型文字
     *
     * @return "wifi"、"2g"、"3g"、"4g"，无网络时为"none"
     */
    public static String getNetworkState(Context context) {
        // Any code without its own case falls to "none"; from getNetworkCode that can only be
        // NETWORK_NONE.
        switch (getNetworkCode(context)) {
            case NETWORK_WIFI:
                return "wifi";
            case NETWORK_2G:
                return "2g";
            case NETWORK_3G:
                return "3g";
            case NETWORK_4G:
                return "4g";
            default:
                return "none";
        }
    }

    /**
     * @return 本机第一个非回环的IPv4地址，没有时返回null
     */
    public static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // The null check covers a system that reports no network interfaces.
            while (interfaces != null && interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    // The first non-loopback IPv4 address wins, in the order the system lists the
                    // interfaces. IPv6 addresses are skipped, and with Wi-Fi and mobile both up
                    // either address may be returned.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * getActiveNetworkInfo needs the ACCESS_NETWORK_STATE permission. Both getNetworkCode and
     * isNetworkActive rely on this one lookup.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }
}
