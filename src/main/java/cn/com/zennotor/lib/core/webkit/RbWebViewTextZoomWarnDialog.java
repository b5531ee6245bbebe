/*
 * A one-button dialog with the rbLoadingDialog style and the text-zoom warning layout; tapping
 * tv_know dismisses it. RbWebChromeClient shows it after the first finished page load while
 * gesture text-size adjustment is on.
 */
package cn.com.zennotor.lib.core.webkit;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.com.zennotor.lib.core.R;

public class RbWebViewTextZoomWarnDialog extends Dialog {

    TextView knowTextView;

    public RbWebViewTextZoomWarnDialog(Context context) {
        super(context, R.style.rbLoadingDialog);
        setContentView(R.layout.rb_dialog_web_view_text_zoom_warn);
        initViews();
    }

    private void initViews() {
        // Runs from the constructor, so the button works as soon as the dialog is created.
        knowTextView = findViewById(R.id.tv_know);
        knowTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
