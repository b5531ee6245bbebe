/*
 * Phone-and-code login screen that passes input to MeLoginPresenter and reacts to its callbacks.
 * codeBack starts a 90-step countdown on the send-code label, driven by mHandler, which re-posts
 * itself each second; onDestroy cancels it. loginBack either stores the session in MeHelper and
 * returns RESULT_OK, or forwards the bean to a password screen.
 */
package cn.com.zennotor.party.me.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.com.zennotor.lib.core.tool.Boast;
import cn.com.zennotor.party.R;
import cn.com.zennotor.party.me.model.CodeBean;
import cn.com.zennotor.party.me.model.MeLoginBean;
import cn.com.zennotor.party.me.presenter.MeLoginContract;
import cn.com.zennotor.party.me.presenter.MeLoginPresenter;
import cn.com.zennotor.party.me.tool.MeHelper;
import cn.com.zennotor.party.ui.BaseActivity;

/**
 * 登录
 */

public class MeLoginActivity extends BaseActivity implements MeLoginContract.IMeLoginView {

    @Bind(R.id.et_phone)
    EditText et_phone;
    @Bind(R.id.et_code)
    EditText et_code;
    @Bind(R.id.tv_send_code)
    TextView tv_send_code;

    private MeLoginContract.IMeLoginPresenter presenter;

    /**
     * Length of the countdown in one-second steps.
     */
    private final int DOWNTIME_MAX = 90;
    /**
     * Message what used for every countdown tick.
     */
    private final int CODE_DOWNTIME = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_login);

        presenter = new MeLoginPresenter(this);
    }

    @OnClick(R.id.btn_next)
    void onNext() {
        String mobile = et_phone.getText().toString();
        String code = et_code.getText().toString();
        presenter.login(mobile, code);
    }

    @OnClick(R.id.tv_send_code)
    void onSendCode() {
        String mobile = et_phone.getText().toString();
        presenter.getCode(mobile);
    }

    @Override
    public void loginBack(MeLoginBean bean) {
        String password = bean.getPassword();
        Intent intent = new Intent();
        intent.putExtra("loginBean", bean);
        // A token means the session can be stored right away. With no token, the password field
        // picks the next screen: "0" opens MeSettingPasswordActivity and "1" opens
        // MeInputPasswordActivity. The bean goes along as the "loginBean" extra, which
        // MeSettingPasswordActivity reads back.
        if (!TextUtils.isEmpty(bean.getToken())) {
            MeHelper.with(act).saveLoginBean(bean);
            setResult(RESULT_OK);
            finish();
        } else {
            if ("0".equals(password)) {
                intent.setClass(act, MeSettingPasswordActivity.class);
            } else if ("1".equals(password)) {
                intent.setClass(act, MeInputPasswordActivity.class);
            }
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending tick so the countdown no longer touches the views once the activity is
        // gone.
        mHandler.removeMessages(CODE_DOWNTIME);
    }

    @Override
    public void codeBack(CodeBean bean) {
        if ("success".equals(bean.getStatus())) {
            tv_send_code.setTextColor(getResources().getColor(R.color.text_gray));
            tv_send_code.setEnabled(false);
            // Each successful send restarts the count at 0, and the first tick is sent at once
            // rather than after a second.
            downtime = 0;
            Message msg = mHandler.obtainMessage(CODE_DOWNTIME);
            mHandler.sendMessage(msg);
        } else {
            Boast.showText(act, bean.getMsg());
        }
    }

    int downtime;
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case CODE_DOWNTIME:
                    // Trace: at downtime 0 the label shows "（90）" and downtime becomes 1. The
                    // shown number falls by one each second to 1 at downtime 89. At 90 the label
                    // is re-enabled and restored, and no further tick is scheduled, which ends the
                    // chain.
                    if (downtime < DOWNTIME_MAX) {
                        Message newMsg = mHandler.obtainMessage(CODE_DOWNTIME);
                        mHandler.sendMessageDelayed(newMsg, 1000);
                        String str = String.format("%s（%s）", getString(R.string.login_send_code), DOWNTIME_MAX - downtime++);
                        tv_send_code.setText(str);
                    } else {
                        tv_send_code.setEnabled(true);
                        tv_send_code.setText(getString(R.string.login_send_code));
                        tv_send_code.setTextColor(getResources().getColor(R.color.logo_red));
                    }
                    break;
            }
            // Returning false also lets the Handler's own handleMessage run.
            return false;
        }
    });
}
