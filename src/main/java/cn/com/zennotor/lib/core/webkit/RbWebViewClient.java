/*
 * An abstract WebViewClient with shared page handling. An SSL failure opens a dialog that can't be
 * dismissed without a button. A progress bar supplied by the subclass is shown at page start and
 * hidden at page finish. URLs not starting with "http" are handed to other apps through
 * ACTION_VIEW. Subclasses must implement getProgressBar and may override tipInstallApk to react
 * when no app can open such a URL.
 */
package cn.com.zennotor.lib.core.webkit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.zennotor.lib.core.R;

/**
 * Description 自定义的 WebViewClient.<br/>
 */

public abstract class RbWebViewClient extends WebViewClient {

    private Activity act;

    public RbWebViewClient(Activity activity) {
        act = activity;
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

        // The dialog is created first and then set up through its own setters rather than the
        // builder.
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        final AlertDialog alertDialog = builder.create();
        // The generic message stays only when the primary error is none of the four cases below.
        String message = act.getString(R.string.rb_ssl_certificate_error_msg);
        switch (error.getPrimaryError()) {
            case SslError.SSL_UNTRUSTED:// 证书有问题
                message = act.getString(R.string.rb_ssl_certificate_not_trust);
                break;
            case SslError.SSL_EXPIRED:// 证书过期
                message = act.getString(R.string.rb_ssl_certificate_has_expired);
                break;
            case SslError.SSL_IDMISMATCH:// 域名不匹配
                message = act.getString(R.string.rb_ssl_certificate_host_not_match);
                break;
            case SslError.SSL_NOTYETVALID:// 证书还没生效
                message = act.getString(R.string.rb_ssl_certificate_not_yet_valid);
                break;
        }
        // 补充一句，是否继续，
        message += act.getString(R.string.rb_ssl_certificate_to_go_on);
        alertDialog.setTitle(act.getString(R.string.rb_ssl_certificate_error));
        alertDialog.setMessage(message);
        // Not cancelable, so the dialog closes only through a button. Both buttons call
        // handler.cancel(), and the negative one also finishes the Activity.
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, act.getString(R.string.rb_go_on), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 证书未通过校验，不予接受，取消加载
                handler.cancel();
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, act.getString(R.string.rb_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 拒绝
                handler.cancel();
                act.finish();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        RbLineProgressBar progressBar = getProgressBar();
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        RbLineProgressBar progressBar = getProgressBar();
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean result;
        // The prefix test also lets https through. Any other scheme, such as "tel:" or "mailto:",
        // is launched as an intent.
        if (!url.startsWith("http")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // NEW_TASK is needed because the view's context may not be an Activity, as with
                // the MutableContextWrapper contexts that RbWebViewHelper creates.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                view.getContext().startActivity(intent);
            } catch (Exception e) {
                // If no app accepts the intent, the subclass hook gets a chance. The stack trace
                // is printed only when the hook returns false, and true is returned either way so
                // WebView doesn't try to load the URL.
                if (!tipInstallApk(view, url)) {
                    e.printStackTrace();
                }
            }
            result = true;
        } else {
            // http and https URLs load in the WebView as usual.
            result = super.shouldOverrideUrlLoading(view, url);
        }
        return result;
    }

    /**
     * A hook for when a non-http URL has no handler; return true when it was handled. The default
     * does nothing and reports false.
     */
    protected boolean tipInstallApk(WebView view, String url) {
        return false;
    }

    protected abstract RbLineProgressBar getProgressBar();
}
