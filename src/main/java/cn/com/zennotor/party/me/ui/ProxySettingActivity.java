package cn.com.zennotor.party.me.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.com.zennotor.lib.core.tool.Boast;
import cn.com.zennotor.party.R;
import cn.com.zennotor.party.config.SswHttp;
import cn.com.zennotor.party.config.SystemCleanableStore;
import cn.com.zennotor.party.ui.BaseActivity;
import cn.com.zennotor.party.view.TitleView;

/**
 * 代理设置（隐藏入口：系统设置标题连续快速点击四次）
 * 保存代理地址和端口，地址留空表示不使用代理；保存后重建网络连接客户端，之后的请求经由该代理
 */
public class ProxySettingActivity extends BaseActivity {

    TitleView title_view;
    EditText et_proxy_host;
    EditText et_proxy_port;

    private SystemCleanableStore store;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_proxy_setting);
        title_view = findViewById(R.id.title_view);
        et_proxy_host = findViewById(R.id.et_proxy_host);
        et_proxy_port = findViewById(R.id.et_proxy_port);

        title_view.setTitle(getString(R.string.proxy_setting_title));

        store = SystemCleanableStore.get(act);
        String host = store.getProxyHost();
        if (!TextUtils.isEmpty(host)) {
            et_proxy_host.setText(host);
            et_proxy_port.setText(String.valueOf(store.getProxyPort()));
        }

        findViewById(R.id.btn_proxy_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSave();
            }
        });
    }

    void onSave() {
        String host = et_proxy_host.getText().toString().trim();
        int port = 0;
        if (!TextUtils.isEmpty(host)) {
            // A port outside 1-65535 would make every later request fail to build its client, so
            // it is not saved.
            try {
                port = Integer.parseInt(et_proxy_port.getText().toString().trim());
            } catch (NumberFormatException e) {
                port = 0;
            }
            if (port < 1 || port > 65535) {
                Boast.showText(act, R.string.proxy_port_invalid);
                return;
            }
        }
        store.setProxyHost(host);
        store.setProxyPort(port);

        // The shared client reads the proxy only when it is built: drop it and build it again at
        // once, so requests from instances made earlier also go through the new setting.
        new SswHttp().clear();
        new SswHttp();

        int msgRes = TextUtils.isEmpty(host) ? R.string.proxy_cleared : R.string.proxy_saved;
        Boast.showText(act, msgRes);
        finish();
    }
}
