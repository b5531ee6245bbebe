/*
 * Shows alert and progress dialogs for one Activity and keeps the most recently shown one in
 * alertDialog, which getDialog, isShowing and dismissDialog then act on. The app-update flow
 * starts at showAlertDialogForUpdate or showAlertDialogForDownload, which store a VersionBean. The
 * download button's listener runs loadNewApk, which reports progress on that button and, about 1.5
 * s after success, dismisses the dialog, records the install and launches the package installer.
 * The other button either ends the process for a forced update or saves the version as ignored.
 */
package cn.com.zennotor.party.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import cn.com.zennotor.lib.core.config.RbConst;
import cn.com.zennotor.lib.core.config.RbFavoriteSetting;
import cn.com.zennotor.lib.core.net.HttpCallBack;
import cn.com.zennotor.lib.core.net.RbDownloadTask;
import cn.com.zennotor.lib.core.tool.Boast;
import cn.com.zennotor.lib.core.tool.DeviceUtils;
import cn.com.zennotor.lib.core.tool.RbUtils;
import cn.com.zennotor.lib.information.RBInformer;
import cn.com.zennotor.party.R;
import cn.com.zennotor.party.config.SswHttp;
import cn.com.zennotor.party.model.VersionBean;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * 弹窗管理类
 */
public class DialogExt {
    /**
     * Alertdialog显示和隐藏
     *
     * @param pDialog dialog实例
     * @param pIsClose 状态值
     */
    public void setAlertDialogIsClose(DialogInterface pDialog, Boolean pIsClose) {
        // Uses reflection to write the mShowing field declared on the dialog's superclass. The
        // listeners set it to false to hold the dialog open around a download click, and set it to
        // true before dismissing. Any reflection failure is printed and otherwise ignored.
        try {
            Field field = pDialog.getClass().getSuperclass()
                    .getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(pDialog, pIsClose);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final static String TAG = "DialogExt";
    /**
     * Every show method that checks context returns without showing anything when the activity is
     * null or finishing.
     */
    private Activity context;
    /**
     * Holds only the last dialog shown; each show call replaces it, so earlier dialogs are no
     * longer reachable through this object.
     */
    private AlertDialog alertDialog;
    /**
     * Set by both update-dialog methods and read later by the button listeners and the download
     * callbacks.
     */
    private VersionBean version;
    /**
     * The value "1" marks a forced update, which turns the negative button into an exit button.
     */
    private String isForce;

    public DialogExt(Activity context) {
        this.context = context;
        config = RbFavoriteSetting.get(context);
    }

    private RbFavoriteSetting config;

    public AlertDialog getDialog() {
        return alertDialog;
    }

    /**
     * 销毁对话框
     */
    public void dismissDialog() {
        // Nothing is dismissed once the activity is finishing or absent.
        if (context == null || context.isFinishing()) {
            return;
        }
        if (alertDialog != null) {
            // mShowing is set back to true first, because loadListener may have set it to false to
            // keep the dialog open.
            setAlertDialogIsClose(alertDialog, true);
            alertDialog.dismiss();
        }

    }

    /**
     * 该对话框是否显示
     * @return 是否显示
     */
    public boolean isShowing() {
        if (alertDialog == null)
            return false;
        return alertDialog.isShowing();
    }

    /**
     * 下载APK说明
     * @param version 版本信息
     */
    public void showAlertDialogForUpdate(VersionBean version) {
        this.version = version;
        // Unlike showAlertDialogForDownload, this method sets isForce, and the cancel listener
        // reads it later.
        isForce = version.getMustUpdate();
        String msg = version.getExplanation();
        // If the server sends no explanation, the message falls back to a formatted string that
        // contains the version name.
        if (TextUtils.isEmpty(msg)) {
            msg = String.format("版本：%s", version.getVersionName());
        }

        // For a forced update ("1") the negative button shows version_exit, and the dialog is not
        // cancelable. Any other value shows version_ignore_update, which the int-label overload
        // treats as cancelable.
        showAlertDialog(R.string.version_title, msg,
                R.string.version_download,
                isForce.equals("1") ? R.string.version_exit : R.string.version_ignore_update,
                loadListener, cancelLoadListener,
                dismissListner);
    }

    /**
     * 提示下载APP
     * @param downloadUrl APP下载链接
     * @param msg 对话框显示内容
     */
    public void showAlertDialogForDownload(String downloadUrl, String msg) {
        // Only the file path is set on this fresh VersionBean, and isForce keeps whatever value
        // the last update dialog left in it, or null if there was none.
        version = new VersionBean();
        version.setFilePath(downloadUrl);
        showAlertDialog(R.string.app_name, msg,
                R.string.version_download,
                R.string.rb_cancel,
                loadListener, cancelLoadListener,
                dismissListner);
    }

    final DialogInterface.OnDismissListener dismissListner = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {

        }
    };
    /**
     * The positive button's handler clears mShowing so the dialog stays up, and it starts the
     * download only while the button is still enabled. It then disables the button so that
     * repeated taps cannot start a second download, and the button text later shows the progress.
     */
    final DialogInterface.OnClickListener loadListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(final DialogInterface dialogInf, int which) {
            setAlertDialogIsClose(dialogInf, false);
            if (getDialog().getButton(which).isEnabled()) {
                loadNewApk(dialogInf);
            }
            getDialog().getButton(which).setEnabled(false);
        }
    };

    /**
     * The negative button's handler ends the activity and the process for a forced update;
     * otherwise it records this version name as ignored in RbFavoriteSetting.
     */
    final DialogInterface.OnClickListener cancelLoadListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(final DialogInterface dialogInf, int which) {
            setAlertDialogIsClose(dialogInf, true);
            dismissDialog();
            if ("1".equals(isForce)) {
                context.finish();
                System.exit(0);
                android.os.Process.killProcess(android.os.Process.myPid());
            } else {
                config.setIgnoreVersion(version.getVersionName());
            }
        }
    };

    /**
     * 下载APK
     * @param dialogInf 对话框
     */
    public void loadNewApk(final DialogInterface dialogInf) {
        //判断是否有SD卡
        if (!DeviceUtils.isSdcardAvailable()) {
            // Without an SD card the download is abandoned before any path is checked.
            Boast.showText(context, R.string.version_no_sdcard);
            dismissDialog();
            return;
        }

        // A missing version or an empty file path shows a network-retry toast and closes the
        // dialog instead of downloading.
        if (version == null || TextUtils.isEmpty(version.getFilePath())) {
            Boast.showText(context, R.string.rb_net_broken_retry);
            dismissDialog();

        } else {
            // The same fixed path under RbConst.CLIENT_CACHE_PATH is used as the download target
            // and as the file handed to the installer.
            final String destinationPath = RbConst.CLIENT_CACHE_PATH + "/app/update.apk";

            RbDownloadTask task = new RbDownloadTask(context, destinationPath,
                    new RbDownloadTask.DownloadListener() {

                        @Override
                        public void onSuccess(String imageUrl, final String savePath) {
                            // The Handler is bound to the looper of the thread that delivers
                            // onSuccess, and the install steps run 1500 ms later.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setAlertDialogIsClose(dialogInf, true);
                                    dismissDialog();
                                    informer(version.getVersionName());

                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        Uri contentUri = FileProvider.getUriForFile(context,
                                                "cn.com.zennotor.party.fileProvider",
                                                new File(destinationPath));
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                        intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    } else {
                                        intent.setDataAndType(
                                                Uri.fromFile(new File(destinationPath)),
                                                "application/vnd.android.package-archive");
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    }
                                    context.startActivity(intent);
                                }
                            }, 1500);
                        }

                        @Override
                        public void onProgress(Integer... values) {
                            // The first progress value becomes the positive button's label; for
                            // example, 42 shows as "42%".
                            alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
                                    .setText(values[0] + "%");

                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onFailed() {
                            // A failed download closes the dialog and shows a failure toast, and
                            // nothing is retried.
                            dismissDialog();
                            Boast.showText(context, context.getString(R.string.version_failure));
                        }

                    });
            // The VersionBean's file path is passed to the task as the address to download.
            task.execute(version.getFilePath());
        }
    }

    /**
     * 下载发送信息
     * @param downVersion 下载的版本
     */
    private void sendInstallInfo(String downVersion) {
        // Posts the current and the downloaded version names to the download-record endpoint, and
        // the success callback ignores the response.
        SswHttp http = new SswHttp();
        Bundle params = new Bundle();
        params.putString("cur_version", RbUtils.getVersionName(context));
        params.putString("down_version", downVersion);
        http.send("/json/interface/appDownloadRecord.php", params, null, new HttpCallBack<String>() {
            @Override
            public void onSuccess(String result) {
            }
        });
    }

    /**
     * 下载统计
     * @param value 版本信息
     */
    public void informer(String value) {
        // Each successful download is reported twice: once to the server through sendInstallInfo
        // and once as an install_upgrade event whose map holds the version.
        sendInstallInfo(value);
        // 对升级的 APK 版本进行统计
        HashMap<String, String> map = new HashMap<>();
        map.put("版本", value);
        RBInformer.onEvent(context, "install_upgrade", map);
    }

    /**
     * 显示不可取消的对话框
     * @param TitleID 对话框标题
     * @param Message 对话框显示内容
     */
    public void showAlertDialog(String TitleID, String Message) {
        if (context == null || context.isFinishing()) {
            return;
        }
        // This dialog has no buttons and cannot be cancelled, so it closes only through
        // dismissDialog or another dismiss call.
        alertDialog = new AlertDialog.Builder(
                context).setTitle(TitleID).setMessage(Message)
                .setCancelable(false).show();
    }

    /**
     * Resolves the message resource to a string and lets the caller choose whether back or an
     * outside tap can cancel the dialog.
     */
    public void showAlertDialog(int pTitelResID, int pMessage, boolean canCancel) {
        if (context == null || context.isFinishing()) {
            return;
        }
        String msg = context.getResources().getString(pMessage);
        alertDialog = new AlertDialog.Builder(
                context).setTitle(pTitelResID).setMessage(msg)
                .setCancelable(canCancel).show();
    }

    public void showAlertDialog(int pTitelResID, int pMessage) {
        if (context == null || context.isFinishing()) {
            return;
        }
        String msg = context.getResources().getString(pMessage);
        alertDialog = new AlertDialog.Builder(
                context).setTitle(pTitelResID).setMessage(msg)
                .setCancelable(false).show();
    }

    public void showAlertDialog(int pTitelResID, int pMessage,
                                DialogInterface.OnClickListener pOkClickListener) {
        // With only an OK listener passed on, the delegated overload adds a positive button and
        // skips the cancel button.
        String pTitle = context.getResources().getString(pTitelResID);
        String msg = context.getResources().getString(pMessage);
        showAlertDialog(pTitle, msg, pOkClickListener, null, null);
    }

    public void showAlertDialog(int pTitelResID, String pMessage,
                                DialogInterface.OnClickListener pOkClickListener) {
        String pTitle = context.getResources().getString(pTitelResID);
        showAlertDialog(pTitle, pMessage, pOkClickListener, null, null);
    }

    public void showAlertDialog(String pTitle, String pMessage,
                                DialogInterface.OnClickListener pOkClickListener,
                                DialogInterface.OnClickListener pCancelClickListener,
                                DialogInterface.OnDismissListener pDismissListener) {
        if (context == null || context.isFinishing()) {
            return;
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context)
                .setTitle(pTitle).setMessage(pMessage).setCancelable(false);
        // Each button is added only when its listener is non-null, so passing null for a listener
        // leaves that button out.
        if (pOkClickListener != null) {
            dialogBuilder.setPositiveButton(android.R.string.ok, pOkClickListener);
        }
        if (pCancelClickListener != null) {
            dialogBuilder.setNegativeButton(android.R.string.cancel, pCancelClickListener);
        }
        alertDialog = dialogBuilder.show();
        if (pDismissListener != null) {
            alertDialog.setOnDismissListener(pDismissListener);
        }
    }

    public void showAlertDialog(int pTitle, int pMessage,
                                DialogInterface.OnClickListener pOkClickListener,
                                DialogInterface.OnClickListener pCancelClickListener,
                                DialogInterface.OnDismissListener pDismissListener) {
        if (context == null || context.isFinishing()) {
            return;
        }

        // Both buttons are always added here, even when a listener is null, and the dialog cannot
        // be cancelled.
        alertDialog = new AlertDialog.Builder(context)
                .setTitle(pTitle)
                .setMessage(pMessage)
                .setPositiveButton(android.R.string.ok,
                        pOkClickListener)
                .setNegativeButton(android.R.string.cancel,
                        pCancelClickListener).setCancelable(false).show();
        if (pDismissListener != null) {
            alertDialog.setOnDismissListener(pDismissListener);
        }

    }

    public void showAlertDialog(String pTitle, String pMessage, String pPositiveButtonLabel,
                                String pNegativeButtonLabel,
                                DialogInterface.OnClickListener pOkClickListener,
                                DialogInterface.OnClickListener pCancelClickListener,
                                DialogInterface.OnDismissListener pDismissListener) {
        if (context == null || context.isFinishing()) {
            return;
        }

        // The caller supplies the button labels, and cancelable is left at the builder's default.
        alertDialog = new AlertDialog.Builder(context)
                .setTitle(pTitle)
                .setMessage(pMessage)
                .setPositiveButton(pPositiveButtonLabel,
                        pOkClickListener)
                .setNegativeButton(pNegativeButtonLabel,
                        pCancelClickListener).show();

        if (pDismissListener != null) {
            alertDialog.setOnDismissListener(pDismissListener);
        }
    }

    public void showAlertDialog(int titleId, String msg, int pLabelId, int nLabelId,
                                DialogInterface.OnClickListener pOkClickListener,
                                DialogInterface.OnClickListener pCancelClickListener,
                                DialogInterface.OnDismissListener pDismissListener) {
        if (context == null || context.isFinishing()) {
            return;
        }

        // Cancelable is true only when the negative label is version_ignore_update, so a
        // forced-update dialog with version_exit cannot be dismissed with back.
        alertDialog = new AlertDialog.Builder(context)
                .setTitle(titleId)
                .setMessage(msg)
                .setPositiveButton(pLabelId, pOkClickListener)
                .setNegativeButton(nLabelId, pCancelClickListener)
                .setCancelable(nLabelId == R.string.version_ignore_update)
                .show();

        if (pDismissListener != null) {
            alertDialog.setOnDismissListener(pDismissListener);
        }
    }

    public ProgressDialog showProgressDialog(int pTitelResID, String pMessage,
                                             DialogInterface.OnCancelListener pCancelClickListener) {

        // Resolves the title resource and delegates to the String overload.
        String pTitle = context.getResources().getString(pTitelResID);
        return showProgressDialog(pTitle, pMessage, pCancelClickListener);
    }

    /**
     * 显示进度对话框
     * @param pTitle 对话框标题
     * @param pMessage 对话框显示内容
     * @param pCancelClickListener 关闭对话框监听
     * @return ProgressDialog
     */
    public ProgressDialog showProgressDialog(String pTitle, String pMessage,
                                             DialogInterface.OnCancelListener pCancelClickListener) {
        // The dialog is indeterminate and cancelable, and it is stored in alertDialog so that
        // dismissDialog and isShowing apply to it. This overload does not check whether the
        // activity is finishing.
        alertDialog = ProgressDialog.show(context, pTitle, pMessage,
                true, true);
        alertDialog.setOnCancelListener(pCancelClickListener);
        return (ProgressDialog) alertDialog;
    }

}
