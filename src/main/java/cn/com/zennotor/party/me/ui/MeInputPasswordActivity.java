/*
 * Password-login screen reached after a code login. It binds the title and password field and
 * creates its presenter, and the confirm button reads the login bean from the intent and passes
 * its auth and the typed password to the presenter. The presenter answers through loginBack: an
 * empty token shows the server's msg, otherwise the bean is saved through MeHelper and
 * MainActivity is started.
 */
package cn.com.zennotor.party.me.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.com.zennotor.lib.core.tool.Boast;
import cn.com.zennotor.party.R;
import cn.com.zennotor.party.me.model.MeLoginBean;
import cn.com.zennotor.party.me.presenter.MeInputPasswordContract;
import cn.com.zennotor.party.me.presenter.MeInputPasswordPresenter;
import cn.com.zennotor.party.me.tool.MeHelper;
import cn.com.zennotor.party.ui.BaseActivity;
import cn.com.zennotor.party.ui.MainActivity;
import cn.com.zennotor.party.view.TitleView;

/**
 * 输入密码
 * 验证码登录后服务器返回已设置密码（password 为 "1"）时打开，以 auth 和密码登录
 */

public class MeInputPasswordActivity extends BaseActivity implements MeInputPasswordContract.IMeInputPasswordView {

    TitleView title_view;
    EditText et_input_password;

    private MeInputPasswordContract.IMeInputPasswordPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_input_password);
        title_view = findViewById(R.id.title_view);
        et_input_password = findViewById(R.id.et_input_password);

        // Created before initViews wires the button; this view is handed in so that the presenter
        // can call loginBack with the result.
        presenter = new MeInputPasswordPresenter(this);
        initViews();
    }

    private void initViews() {
        title_view.setTitle(getString(R.string.input_password_title));

        findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLogin();
            }
        });
    }

    void onLogin() {
        // Read under the same "loginBean" key that MeLoginActivity puts it in; its auth stands in
        // for the mobile number in the password login.
        MeLoginBean loginBean = getIntent().getParcelableExtra("loginBean");
        String password = et_input_password.getText().toString();
        presenter.login(loginBean.getAuth(), password);
    }

    @Override
    public void loginBack(MeLoginBean bean) {
        // The token is the only success check: a null or empty token toasts msg and keeps this
        // screen open for another try.
        if (TextUtils.isEmpty(bean.getToken())) {
            Boast.showText(act, bean.getMsg());
        } else {
            MeHelper.with(act).saveLoginBean(bean);
            Intent intent = new Intent(act, MainActivity.class);
            // If MainActivity is already in the task, CLEAR_TOP finishes the screens above it,
            // this one included, and brings it to the front.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
}
