/*
 * Shared base screen that binds views after each setContentView, passes resume and pause to
 * RBInformer, and listens for connectivity broadcasts from create to destroy. The receiver
 * registered in onCreate calls back onNetworkChange, which shows a retry toast when the network
 * drops, and onDestroy unregisters that receiver again.
 */
package cn.com.zennotor.party.ui;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import butterknife.ButterKnife;

import cn.com.zennotor.lib.core.tool.Boast;
import cn.com.zennotor.lib.core.tool.NetworkUtils;
import cn.com.zennotor.lib.core.ui.RbActivity;
import cn.com.zennotor.lib.information.RBInformer;
import cn.com.zennotor.party.App;
import cn.com.zennotor.party.R;
import cn.com.zennotor.party.presenter.NetworkReceiver;

public class BaseActivity extends RbActivity implements NetworkReceiver.OnNetworkChange {
    protected App app;
    private NetworkReceiver networkReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (App) getApplication();

        networkReceiver = new NetworkReceiver(this);
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is registered here and unregistered in onDestroy, so it stays active for
        // the whole life of the activity, including while it is in the background.
        registerReceiver(networkReceiver, intentFilter);
    }


    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ButterKnife.bind(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        RBInformer.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        RBInformer.onPause(this);
    }

    @Override
    public void onNetworkChange(int connectionStatus) {
        switch (connectionStatus) {
            // 网络断开
            case NetworkUtils.NETWORK_NONE:
                // isBrokenTip is a static field on NetworkReceiver, so clearing it stops the same
                // toast from every activity until the flag is set to true again.
                if (NetworkReceiver.isBrokenTip) {
                    NetworkReceiver.isBrokenTip = false;

                    Boast.showText(getContext(), getString(R.string.rb_net_broken_retry));
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(networkReceiver);
    }
}
