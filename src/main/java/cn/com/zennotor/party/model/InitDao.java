/*
 * Fetches the home-page setup data from /api/v1.0/home with the current user's token and publishes
 * the resulting InitBean on success. The bean is stored in the app map under
 * "key_initialization_bean", where MomentsFragment.initData reads it. It is also sent as a local
 * broadcast and handed to the optional callback. Only the success path is handled.
 */
package cn.com.zennotor.party.model;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import cn.com.zennotor.lib.core.net.HttpCallBack;
import cn.com.zennotor.lib.core.net.IHttp;
import cn.com.zennotor.party.App;
import cn.com.zennotor.party.config.SswHttp;
import cn.com.zennotor.party.me.tool.MeHelper;

public class InitDao {
    public InitDao() {
    }

    public void requestInitial(final IInitialBack back) {
        IHttp http = new SswHttp();
        String url = "/api/v1.0/home";
        Bundle params = new Bundle();
        params.putString("token", MeHelper.with(App.get()).getUserBean().getToken());
        http.send(url, params, null, new HttpCallBack<InitBean>() {
            @Override
            public void onSuccess(InitBean result) {
                // The map is filled before the broadcast goes out, so receivers that read the map
                // find the new bean.
                App.get().getMap().put("key_initialization_bean", result);
                LocalBroadcastManager manager = LocalBroadcastManager.getInstance(App.get());
                Intent intent = new Intent();
                intent.setAction("cn.com.zennotor.ngjb.global.initialization.back");
                intent.putExtra("initialization", result);
                manager.sendBroadcast(intent);
                // back may be null when the caller relies only on the broadcast or the map.
                if (back != null) {
                    back.onInitialBack(result);
                }
            }
        });
    }

    public interface IInitialBack {
        void onInitialBack(InitBean initBean);
    }
}
