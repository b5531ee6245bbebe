/*
 * Screen where a user chooses a password after MeLoginActivity routes a tokenless login with
 * password "0" here. Watchers on the two inputs show live hints. onLogin sends the bean's getAuth
 * value and the new password to MeSettingPasswordPresenter. loginBack stores the session in
 * MeHelper and returns to MainActivity. The bean must arrive as the Parcelable "loginBean" extra.
 */
package cn.com.zennotor.party.me.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import cn.com.zennotor.lib.core.tool.Boast;
import cn.com.zennotor.party.R;
import cn.com.zennotor.party.me.model.MeLoginBean;
import cn.com.zennotor.party.me.presenter.MeSettingPasswordContract;
import cn.com.zennotor.party.me.presenter.MeSettingPasswordPresenter;
import cn.com.zennotor.party.me.tool.MeHelper;
import cn.com.zennotor.party.ui.BaseActivity;
import cn.com.zennotor.party.ui.MainActivity;

import ice.ui.MEditText;

/**
 * 设置密码
 * et_setting_password：长度在6-20之间
 * et_more_password：输入内容跟第一个相同
 */

public class MeSettingPasswordActivity extends BaseActivity implements MeSettingPasswordContract.IMeSettingPasswordView {

    @Bind(R.id.et_setting_password)
    MEditText et_setting_password;
    @Bind(R.id.et_more_password)
    MEditText et_more_password;
    @Bind(R.id.tv_password_msg)
    TextView tv_password_msg;
    @Bind(R.id.tv_more_password_msg)
    TextView tv_more_password_msg;

    private MeSettingPasswordContract.IMeSettingPasswordPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_setting_password);

        presenter = new MeSettingPasswordPresenter(this);
        initViews();
    }

    private void initViews() {
        //切换密码可见状态
        et_setting_password.setOnDrawableListener(new MEditText.OnDrawableListener() {
            // Both icons are loaded once, when the listener is built. The _s one is shown while
            // the text is visible, and the _n one while it is masked.
            Drawable textPasswordDrawable = getResources().getDrawable(R.drawable.login_password_right_s);
            Drawable passwordDrawable = getResources().getDrawable(R.drawable.login_password_right_n);


            @Override
            public void onDrawableLeftClick(View view) {

            }

            @Override
            public void onDrawableRightClick(View view) {
                int type = et_setting_password.getInputType();
                // Only the exact pair text|password counts as masked, so any other input type,
                // including one with extra flags, becomes masked on the tap. Each tap flips the
                // type and swaps the right-hand icon to match.
                if (type == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    et_setting_password.setCompoundDrawablesWithIntrinsicBounds(null, null, textPasswordDrawable, null);
                    et_setting_password.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    et_setting_password.setCompoundDrawablesWithIntrinsicBounds(null, null, passwordDrawable, null);
                    et_setting_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }

            @Override
            public void onDrawableTopClick(View view) {

            }

            @Override
            public void onDrawableBottomClick(View view) {

            }
        });

        //校验密码长度是否在6-20之间
        et_setting_password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The text is not trimmed, so spaces count toward the length. Example: "abc12" (5
                // characters) shows tv_password_msg, "abc123" (6) hides it, and 21 characters show
                // it again.
                String trim = et_setting_password.getText().toString();
                if (trim.length() < 6 || trim.length() > 20) {
                    tv_password_msg.setVisibility(View.VISIBLE);
                } else {
                    tv_password_msg.setVisibility(View.GONE);
                }
            }
        });

        //再次输入密码与第一次一致，提示对号
        et_more_password.addTextChangedListener(new TextWatcher() {
            Drawable correctDrawable = getResources().getDrawable(R.drawable.login_more_password_correct);

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only edits to this second field re-run the comparison, so changing the first
                // field afterwards leaves the mark and hint as they were. Clearing this field
                // while the first is empty counts as a match and shows the check mark.
                String more = et_more_password.getText().toString();
                String first = et_setting_password.getText().toString();
                if (first.equals(more)) {
                    et_more_password.setCompoundDrawablesWithIntrinsicBounds(null, null, correctDrawable, null);
                    tv_more_password_msg.setVisibility(View.GONE);
                } else {
                    et_more_password.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    tv_more_password_msg.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @OnClick(R.id.btn_confirm)
    void onLogin() {
        // The bean is the one MeLoginActivity put in the "loginBean" extra; its getAuth value goes
        // to the presenter with the new password.
        MeLoginBean loginBean = getIntent().getParcelableExtra("loginBean");
        String firstPassword = et_setting_password.getText().toString();
        String morePassword = et_more_password.getText().toString();
        // The request goes out whenever the two entries match; the 6 to 20 length rule appears
        // only as the watcher's hint.
        if (firstPassword.equals(morePassword)) {
            //设置密码后自动登录
            presenter.login(loginBean.getAuth(),firstPassword);
        } else {
            Boast.showText(act, "两次输入的密码不一致");
        }
    }

    @Override
    public void loginBack(MeLoginBean bean) {
        // With no token, the bean's message is shown and nothing is saved. Otherwise the session
        // is stored, so MeHelper reports isLogin and supplies the token.
        if (TextUtils.isEmpty(bean.getToken())){
            Boast.showText(act,bean.getMsg());
        }else {
            MeHelper.with(act).saveLoginBean(bean);
            Intent intent = new Intent(act,MainActivity.class);
            // If MainActivity is already in the task, CLEAR_TOP brings it forward and finishes
            // every activity above it, this one included. Otherwise a new MainActivity is started
            // on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }
}
