/*
 * Listens for connectivity change broadcasts, looks up the current network code and passes it to
 * an optional callback. When no network is reported it sets the static isBrokenTip flag, which
 * this class only ever sets to true.
 */
package cn.com.zennotor.party.presenter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import cn.com.zennotor.lib.core.tool.NetworkUtils;

/**
 * 网络状态断开与变化
 */
public class NetworkReceiver extends BroadcastReceiver {

    private OnNetworkChange onNetworkChange;

    /**
     * Static, so one value is shared by every receiver instance and any code reading it.
     */
    public static boolean isBrokenTip = false;

    public interface OnNetworkChange{
        void onNetworkChange(int net);
    }

    public NetworkReceiver(OnNetworkChange change) {
        onNetworkChange = change;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            int networkCode = NetworkUtils.getNetworkCode(context);
            if (networkCode == NetworkUtils.NETWORK_NONE) {
                isBrokenTip = true;
            }
            if (onNetworkChange!=null){
                onNetworkChange.onNetworkChange(networkCode);
            }
        }
    }
}
