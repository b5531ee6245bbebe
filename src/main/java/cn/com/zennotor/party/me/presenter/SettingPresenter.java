/*
 * Serves two settings requests. requestVersionInfo fetches the home payload and reads its Android
 * version entry. On a tap it compares that version with the installed one, then either opens the
 * update dialog or toasts that the app is current; otherwise it passes the entry to the view.
 * requestClosedBetaMode counts rapid taps in two fields kept across calls. When the count reaches
 * the target, it posts the device id, stored mobile and device model to the beta endpoint and
 * toasts the result.
 */
package cn.com.zennotor.party.me.presenter;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import cn.com.zennotor.lib.core.net.HttpCallBack;
import cn.com.zennotor.lib.core.presenter.RbPresenter;
import cn.com.zennotor.lib.core.tool.Boast;
import cn.com.zennotor.lib.core.tool.DeviceUtils;
import cn.com.zennotor.lib.core.tool.RbUtils;
import cn.com.zennotor.lib.core.view.RbLoadingDialog;
import cn.com.zennotor.party.App;
import cn.com.zennotor.party.config.SswHttp;
import cn.com.zennotor.party.me.model.ClosedBetaResultBean;
import cn.com.zennotor.party.me.tool.MeHelper;
import cn.com.zennotor.party.model.InitBean;
import cn.com.zennotor.party.model.VersionBean;

public class SettingPresenter extends RbPresenter<SettingContract.ISettingView> implements SettingContract.ISettingPresenter{

    private SswHttp http = new SswHttp();

    public SettingPresenter(SettingContract.ISettingView rbView) {
        super(rbView);
    }

    @Override
    public void requestVersionInfo(final boolean isClick) {

        // The dialog exists only for a tap-driven check; the background check passes null to send.
        RbLoadingDialog loadingDialog = null;
        if(isClick){
            loadingDialog = new RbLoadingDialog(pContext);
            loadingDialog.setMessage("检测中...");
        }

        Bundle param = new Bundle();

        // The stored token is read through the application context rather than pContext.
        String token = MeHelper.with(App.get()).getToken();
        param.putString("token", token);

        http.send("/api/v1.0/home", param, loadingDialog, new HttpCallBack<InitBean>() {

            @Override
            public void onSuccess(InitBean result) {

                // Only the android_checker part of the home payload is used.
                VersionBean bean = result.getAndroid_checker();

                int currentVersion = RbUtils.getVersionCode(pContext);
                // The server sends the version code as a string; a value that is not numeric makes
                // parseInt throw inside the callback.
                int newVersion = Integer.parseInt(bean.getVersionCode());

                // A tap gives feedback either way, while the background call always fills in the
                // version info whatever the numbers are.
                if(isClick){
                    if(newVersion > currentVersion){//新版，更新处理
                        rbView.openUpdateDialog(bean);

                    }else{
                        Boast.showText(pContext, "已是最新版本");
                    }
                }else{
                    rbView.setVersionInfo(bean);
                }


            }
        });
    }

    /**
     * Time of the previous tap in epoch milliseconds; starts at zero, so the first tap is always
     * treated as slow.
     */
    private long lastTimeClickPush;
    /**
     * Count of consecutive quick taps since the last slow one; a slow tap resets it to zero, not
     * one.
     */
    private int pushClickCount;

    @Override
    public void requestClosedBetaMode() {

        // Because the first tap in a run sets the count to 0, seven taps less than a second apart
        // are needed. Taps 4, 5 and 6 raise the count to 3, 4 and 5 and show 3, 2 and 1 taps left,
        // and tap 7 reaches 6.
        int maxCount = 6;
        long timeCurrent = System.currentTimeMillis();
        //每次点击间隔小于1秒时累计次数，连续达到maxCount次进入内测模式
        if(timeCurrent - lastTimeClickPush < 1000){
            pushClickCount ++;
            // The hint is shown only for counts 3 to 5, so early taps stay silent.
            if(pushClickCount < maxCount && pushClickCount >= 3){

                showMessage(String.format("再点击%s次进入内测模式", maxCount-pushClickCount));
            }
        }else{
            pushClickCount = 0;
        }

        // The time is recorded on every tap, so each gap is measured from the previous tap, not
        // from the start of the run.
        lastTimeClickPush = timeCurrent;

        // The count equals maxCount only once per run; further quick taps push it to 7 and beyond,
        // so there is no second request until a slow tap resets it.
        if(pushClickCount == maxCount){

            // Every path through the catch returns, so the request only runs with a value that
            // getUuid returned.
            String uuid = "";
            try {
                uuid = DeviceUtils.getUuid();
            } catch (SecurityException e) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    showMessage("内测需要获取设备号权限");
                    Activity act = (Activity) pContext;
                    if(act != null){
                        String permissions[] = { Manifest.permission.READ_PHONE_STATE};
                        // After asking for the phone-state permission (request code 11) the method
                        // returns with the count already at 6. The user must start a new run of
                        // taps once the permission is granted.
                        act.requestPermissions(permissions, 11);
                        return;
                    }
                }
                // Below Android M the SecurityException is dropped and nothing is sent.
                return;
            }

            // The mobile is read through pContext here, while the version check uses the
            // application context.
            Bundle mBundle = new Bundle();
            mBundle.putString("uuid", uuid);
            mBundle.putString("user", MeHelper.with(pContext).getMobile());
            mBundle.putString("model", Build.MODEL);

            http.send("/json/interface/upTestCode.php", mBundle, null, new HttpCallBack<ClosedBetaResultBean>() {

                @Override
                public void onSuccess(ClosedBetaResultBean result) {
                    String msgId = result.getMsgid();

                    // msgid 1 means success and 3 means already enrolled; any other value, null
                    // included, is reported as failure.
                    if("1".equals(msgId)){
                        showMessage("成功进入内测模式");
                    }else if("3".equals(msgId)){
                        showMessage("已经进入内测模式");
                    }else{
                        showMessage("进入内测模式失败");
                    }
                }
            });
        }


    }

    /**
     * TextUtils.isEmpty treats null as empty, so both null and "" become Undefined.
     */
    private String getInfoParam(String param){
        return TextUtils.isEmpty(param) ? "Undefined" : param;
    }

    private void showMessage(String str){
        Boast.showText(pContext, str);
    }
}
