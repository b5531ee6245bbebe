/*
 * Main screen that hosts five tab fragments; the label of the checked radio button picks which
 * fragment is shown. On create, a user with no stored login is sent to the login screen, and the
 * result either recreates or finishes this activity. A logged-in user gets a local broadcast
 * receiver and, once the initialization bean is in appMap, the one-time doInitial step. doInitial
 * requests runtime permissions, checks the app version through the presenter after one second, and
 * starts a Handler loop that refreshes the home fragment once it is shown. Broadcasts can re-run
 * initialization or recreate the screen after a text-size change or logout, and exiting takes two
 * back presses within two seconds.
 */
package cn.com.zennotor.party.ui;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.zennotor.lib.core.tool.Boast;
import cn.com.zennotor.lib.core.tool.LogUtils;
import cn.com.zennotor.lib.core.ui.FragmentGroupActivity;
import cn.com.zennotor.lib.core.ui.GroupBaseFragment;
import cn.com.zennotor.lib.core.view.RbAlertDialog;
import cn.com.zennotor.lib.core.view.RbRadioButton;
import cn.com.zennotor.lib.core.view.RbRadioGroup;
import cn.com.zennotor.lib.information.RBInformer;
import cn.com.zennotor.party.R;
import cn.com.zennotor.party.education.EducationFragment;
import cn.com.zennotor.party.home.HomeFragment;
import cn.com.zennotor.party.me.MeFragment;
import cn.com.zennotor.party.me.tool.MeHelper;
import cn.com.zennotor.party.me.ui.MeLoginActivity;
import cn.com.zennotor.party.model.InitBean;
import cn.com.zennotor.party.model.VersionBean;
import cn.com.zennotor.party.moments.MomentsFragment;
import cn.com.zennotor.party.organization.OrganizationFragment;
import cn.com.zennotor.party.presenter.MainContract;
import cn.com.zennotor.party.presenter.MainPresenter;
import cn.com.zennotor.party.view.DialogExt;

/**
 * 主界面。视图控制中枢
 */
public class MainActivity extends FragmentGroupActivity implements MainContract.IMainView {
    /**
     * Request code for the login screen, matched in onActivityResult; CODE_HOME_REFRESH is a
     * Handler message code, not a request code.
     */
    public final int CODE_LOGIN = 10;
    public final int CODE_HOME_REFRESH = 100;

    @Bind(R.id.menu)
    RbRadioGroup menuGroup;

    private MainContract.IMainPresenter mainPresenter;

    /**
     * Request code for the storage and phone-state permission request, matched in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_PERMISSIONS = 31;

    // 模块Fragment的Class数组
    private Class<GroupBaseFragment>[] _pageClasses = new Class[]{
            HomeFragment.class
            , MomentsFragment.class, OrganizationFragment.class
            , EducationFragment.class, MeFragment.class};

    // 是否从MainActivity退出
    private boolean isBackExit = false;
    // 是否已执行初始化
    private boolean isInitial = false;
    /**
     * Set after a text-size recreate so that the home-refresh loop in mHandler stops rescheduling
     * itself on this instance.
     */
    private boolean isRecreated = false;

    MainBroadcastReceiver mainBroadcastReceiver;

    /**
     * Handles CODE_HOME_REFRESH by polling: if the home fragment is current and added it reloads
     * its data, otherwise it retries every 500 ms. Example: if the home fragment is added 1.2 s
     * after the first message, the retries at 0.5 s and 1.0 s fail and initData runs on the retry
     * at 1.5 s.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // 刷新首页数据
                case CODE_HOME_REFRESH:
                    GroupBaseFragment fragment = getCurrentFragment();
                    // The check relies on the home fragment's tag being equal to the menu_home
                    // string; isAdded keeps initData from running before the fragment is attached.
                    if (fragment != null && getString(R.string.menu_home).equals(getCurrentTag())
                            && fragment.isAdded()) {
                        ((HomeFragment) fragment).initData();
                    } else {
                        if (!isRecreated) {
                            LogUtils.v(TAG, "continue wait to refresh home fragment");
                            Message message = mHandler.obtainMessage(CODE_HOME_REFRESH);
                            mHandler.sendMessageDelayed(message, 500);
                        }
                    }
                    break;
            }

            // Returning false lets the Handler go on to its own handleMessage, which is not
            // overridden here.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // An explicit bind is needed because this class extends FragmentGroupActivity rather than
        // BaseActivity; the checked-change listener must be set before menu_home is checked, so
        // that the check actually shows the home fragment.
        ButterKnife.bind(this);

        // 选中监听
        menuGroup.setOnCheckedChangeListener(new MenuCheckedChangeListener());
        // 选中首页
        menuGroup.check(R.id.menu_home);

        mainPresenter = new MainPresenter(this);

        // 本地无用户信息，则跳转登录页面
        if (!MeHelper.with(act).isLogin()) {
            // After login, onActivityResult recreates the activity on success, so this onCreate
            // runs again and takes the logged-in branch.
            Intent loginIntent = new Intent(act, MeLoginActivity.class);
            startActivityForResult(loginIntent, CODE_LOGIN);
        } else {
            // 是否需要初始化
            if (!isInitial) {
                // If no init bean is in appMap yet, doInitial is put off until the
                // initialization.back broadcast reaches MainBroadcastReceiver.
                InitBean initBean = (InitBean) appMap.get("key_initialization_bean");
                if (initBean != null) {
                    doInitial();
                }
            }

            // 注册本地广播
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(MainActivity.this);
            mainBroadcastReceiver = new MainBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("cn.com.zennotor.ngjb.global.initialization.refresh");
            intentFilter.addAction("cn.com.zennotor.ngjb.global.initialization.back");
            intentFilter.addAction("cn.com.zennotor.ngjb.global.text.size.changed");
            intentFilter.addAction("cn.com.zennotor.party.user.login");
            intentFilter.addAction("cn.com.zennotor.party.user.logout");
            // The receiver stays registered until onDestroy, so broadcasts also arrive while
            // another screen is in front; the logout case checks isFront for this.
            broadcastManager.registerReceiver(mainBroadcastReceiver, intentFilter);

            // The presenter's onCreate runs only for a logged-in user, while onStart calls
            // mainPresenter.onStart on every start.
            mainPresenter.onCreate();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // 退出应用后再进入应用，回到首页
        if (isBackExit) {
            isBackExit = false;
            menuGroup.check(R.id.menu_home);
        }
        mainPresenter.onStart();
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CODE_LOGIN:
                // RESULT_OK recreates the activity so that onCreate finds the stored user; any
                // other result finishes this activity instead of showing the main screen without a
                // login.
                if (resultCode == Activity.RESULT_OK) {
                    recreate();
                } else {
                    finish();
                }
                break;
        }
    }


    @Override
    protected int getContentId() {
        return R.id.main_fragment;
    }

    @Override
    protected Class<GroupBaseFragment>[] getFragmentClasses() {
        return _pageClasses;
    }

    @Override
    public void onChangedFragment(GroupBaseFragment lastFragment, GroupBaseFragment currentFragment) {
    }

    /**
     * 检查权限
     */
    private void initWithPermission() {
        // Runtime permissions exist only from Android M on; on older versions they are granted at
        // install time, so nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
                // Both permissions are requested even when only one is missing, so grantResults
                // lists them in this order.
                requestPermissions(permissions, REQUEST_PERMISSIONS);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_PERMISSIONS:
                // grantResults can be shorter, for example empty when the request is interrupted,
                // so indexes 0 and 1 are read only when both exist.
                if (grantResults.length >= 2) {
                    String message = "";
                    // Index 0 is storage and index 1 is phone state, matching the request order;
                    // each denied permission adds its name followed by a separator.
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        message = "存储、";
                    }

                    if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                        message += "手机识别码、";
                    }

                    if (!TextUtils.isEmpty(message)) {
                        final RbAlertDialog dialog = new RbAlertDialog(act);
                        // Removes the trailing separator: with both denied, 存储、手机识别码、 becomes
                        // 存储、手机识别码.
                        message = message.substring(0, message.length() - 1);
                        message = String.format("开启%s权限可以得到更佳的体验效果，请前往系统设置赋予权限", message, getString(R.string.app_name));
                        dialog.show(message, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });
                    }
                }
                break;
        }
    }

    @Override
    public void onCheckVersionComplete(VersionBean versionBean) {
        // Receives the result of mainPresenter.checkVersion, which doInitial starts, and shows the
        // update dialog for the returned version.
        DialogExt dialogExt = new DialogExt(this);
        dialogExt.showAlertDialogForUpdate(versionBean);
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * 菜单选中监听类
     */
    private class MenuCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkId) {
            // The checked button's label text is used as the key for showFragment; an empty label
            // leaves the shown fragment unchanged.
            RbRadioButton radioButton = radioGroup.findViewById(checkId);
            TextView textView = radioButton.getTextView();
            String content = textView.getText().toString();
            if (!TextUtils.isEmpty(content)) {
                showFragment(content);
            }
        }
    }

    class MainBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "cn.com.zennotor.ngjb.global.initialization.refresh":
                    mainPresenter.refreshInitial(0);
                    break;

                case "cn.com.zennotor.ngjb.global.initialization.back":
                    LogUtils.v("MainActivity", "MainBroadcastReceiver.onReceive-isInitial:" + isInitial);
                    // Prevents a second run when onCreate already called doInitial because the
                    // init bean was available.
                    if (!isInitial) {
                        doInitial();
                    }
                    break;

                case "cn.com.zennotor.ngjb.global.text.size.changed":
                    recreate();
                    // Stops this instance's home-refresh retry loop, which would otherwise keep
                    // posting while the activity is being rebuilt.
                    isRecreated = true;
                    break;

                case "cn.com.zennotor.party.user.logout":
                    // 清除用户信息
                    MeHelper.with(act).clearUser();

                    // Recreates only while in front; the new onCreate then finds no user and opens
                    // the login screen.
                    if (isFront) {
                        recreate();
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is offered to the current fragment first; if the fragment consumes it, nothing
            // else happens.
            GroupBaseFragment menuFragment = getCurrentFragment();
            if (menuFragment != null) {
                if (menuFragment.onBackPressed()) {
                    return result;
                }

                // 双击回退键，退出应用
                System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                // mHits holds the last two back-press times: shift left, then append the current
                // time. Example: presses at 10000 and 11500 ms give [10000, 11500], and 10000 >=
                // 11500 - 2000, so the activity finishes; a second press at 12500 instead gives
                // [10000, 12500], 10000 < 10500, and only the toast shows.
                mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                if (mHits[0] >= (SystemClock.uptimeMillis() - 2000)) {
                    finish();
                    return result;
                }

                String msg = String.format("再按一次返回键退出%s", getString(R.string.app_name));
                Boast.showText(this, msg, Toast.LENGTH_SHORT);
                return result;
            }
        }

        // Reached with no current fragment, or for any key other than back.
        result = super.onKeyDown(keyCode, event);
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending home-refresh retries and the delayed version check so that neither runs
        // against a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(MainActivity.this).unregisterReceiver(mainBroadcastReceiver);
    }

    /**
     * Press-time history for the double-back exit, two slots long and all zero until the first
     * presses.
     */
    long[] mHits = new long[2];

    /**
     * 进行初始化
     */
    private void doInitial() {
        // Set first so that a later initialization.back broadcast does not start initialization
        // again.
        isInitial = true;
        initWithPermission();

        // The version check waits one second and reads the init bean from appMap again at that
        // moment.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InitBean initBean = (InitBean) appMap.get("key_initialization_bean");
                mainPresenter.checkVersion(initBean.getAndroid_checker());
            }
        }, 1000);

        // Starts the home-refresh loop at once; the handler keeps retrying until the home fragment
        // is ready.
        Message msg = mHandler.obtainMessage(CODE_HOME_REFRESH);
        mHandler.sendMessage(msg);
    }
}
