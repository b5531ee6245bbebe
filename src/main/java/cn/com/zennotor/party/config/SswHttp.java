package cn.com.zennotor.party.config;

import android.text.TextUtils;

import cn.com.zennotor.lib.core.net.RbHttp;
import cn.com.zennotor.party.App;
import cn.com.zennotor.party.R;

import java.net.InetSocketAddress;
import java.net.Proxy;

/**
 * 本应用的网络请求：服务器地址取自字符串资源 server_url，代理取自 SystemCleanableStore 中的代理设置。
 * 代理只在共享的连接客户端创建时读取，修改代理后需 clear() 再新建实例。
 */
public class SswHttp extends RbHttp {

    @Override
    public String getRootUrl() {
        return App.get().getString(R.string.server_url);
    }

    /**
     * An HTTP proxy from the saved host and port, or null (a direct connection) when no host is
     * saved. The address is left unresolved, so no lookup runs on the calling thread.
     */
    @Override
    protected Proxy getProxy() {
        SystemCleanableStore store = SystemCleanableStore.get(App.get());
        String host = store.getProxyHost();
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        return new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, store.getProxyPort()));
    }
}
