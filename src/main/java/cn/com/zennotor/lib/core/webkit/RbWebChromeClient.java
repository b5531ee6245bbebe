/*
 * Connects WebView page events to the hosting Activity. Load progress drives an optional line
 * progress bar, a file-chooser request opens an image picker for a result, and JavaScript alerts
 * become native dialogs. The page's file callback is kept in mFilePathCallback, so the Activity
 * that receives the REQUEST_FILE_PICKER result can get it through getFilePathCallback and answer
 * it. When a load reaches 100 and gesture text-size adjustment is on, a text-zoom notice is shown
 * once, tracked through RbSystemStore.
 */
package cn.com.zennotor.lib.core.webkit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.com.zennotor.lib.core.R;
import cn.com.zennotor.lib.core.config.AppInitConfigure;
import cn.com.zennotor.lib.core.config.RbSystemStore;
import cn.com.zennotor.lib.core.tool.LogUtils;

public class RbWebChromeClient extends WebChromeClient {

    /**
     * Request code given to startActivityForResult; the Activity's onActivityResult must check for
     * it to route the picked image back to mFilePathCallback.
     */
    public static final int REQUEST_FILE_PICKER = 1;
    protected ValueCallback<Uri[]> mFilePathCallback;

    private Activity act;
    private RbLineProgressBar progressBar;

    public RbWebChromeClient(Activity activity) {
        act = activity;
    }

    public RbWebChromeClient(Activity activity, RbLineProgressBar progressBar) {
        act = activity;
        this.progressBar = progressBar;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);

        // Read through the getter so a subclass can supply its own bar instead of the constructor
        // argument.
        RbLineProgressBar progressBar = getProgressBar();
        if (progressBar != null) {
            progressBar.setProgress(newProgress);
        }

        // Progress 100 means the load finished. The shown flag is written on every finished load
        // while this is enabled, so the dialog appears only on the first load where the store
        // still reports it unshown.
        if (gestureTextSizeAdjust && newProgress == 100) {
            RbSystemStore systemStore = RbSystemStore.get(act);
            boolean isShowedTextZoom = systemStore.isWebViewTextZoomSettingShowed();
            if (!isShowedTextZoom) {
                RbWebViewTextZoomWarnDialog dialog = new RbWebViewTextZoomWarnDialog(act);
                dialog.show();
            }
            systemStore.setWebViewTextZoomSettingShowed(true);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Any callback stored earlier is replaced. Returning true tells WebView the app will
        // answer this callback later.
        mFilePathCallback = filePathCallback;
        act.startActivityForResult(Intent.createChooser(getChooserIntent(), "Chooser"), REQUEST_FILE_PICKER);
        return true;
    }

    /**
     * Subclasses can override this to pick other content; by default it picks an image from
     * external media.
     */
    protected Intent getChooserIntent() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        return intent;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, final String message, JsResult result) {
        LogUtils.v("RbWebChromeClient", "onJsAlert:" + message);
        // The dialog is posted to the UI thread, while result.confirm() below runs at once, so the
        // page's script resumes without waiting for the button tap.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(act)
                        .setTitle(act.getString(AppInitConfigure.get().getAppNameRes()))
                        .setMessage(message)
                        .setPositiveButton(act.getString(R.string.rb_confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
        result.confirm();

        return true;
    }

    protected RbLineProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * Defaults to true, so the text-zoom notice is on unless a caller turns it off.
     */
    private boolean gestureTextSizeAdjust = true;

    public boolean isGestureTextSizeAdjust() {
        return gestureTextSizeAdjust;
    }

    public void setGestureTextSizeAdjust(boolean gestureTextSizeAdjust) {
        this.gestureTextSizeAdjust = gestureTextSizeAdjust;
    }

    public ValueCallback<Uri[]> getFilePathCallback() {
        return mFilePathCallback;
    }

    public void setFilePathCallback(ValueCallback<Uri[]> filePathCallback) {
        mFilePathCallback = filePathCallback;
    }
}
