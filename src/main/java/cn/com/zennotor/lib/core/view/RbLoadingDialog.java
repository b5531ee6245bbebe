/*
 * Shows a loading dialog in the rbLoadingDialog style with an icon running the rb_loading
 * animation and a message text. As an IRefreshingView it shows itself on setRefreshing(true) and
 * dismisses itself on false.
 */
package cn.com.zennotor.lib.core.view;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.zennotor.lib.core.R;
import cn.com.zennotor.lib.core.ui.IRefreshingView;

public class RbLoadingDialog extends Dialog implements IRefreshingView {

    private Context mContext;
    public RbLoadingDialog(Context context) {
        super(context,R.style.rbLoadingDialog);
        mContext = context;
        initViews();
    }
    ImageView iv_loading;
    TextView tv_text;
    private void initViews()
    {
        setContentView(R.layout.rb_dialog_loading);
        iv_loading = findViewById(R.id.iv_loading);
        tv_text = findViewById(R.id.tv_text);

        Animation loadingAnimation = AnimationUtils.loadAnimation(mContext, R.anim.rb_loading);
        // The linear interpolator keeps the animation's rate constant through each cycle.
        loadingAnimation.setInterpolator(new LinearInterpolator());
        // The animation is started once, at construction, before the dialog is first shown.
        iv_loading.startAnimation(loadingAnimation);
    }

    @Override
    public void setRefreshing(boolean isRefreshing)
    {
        if (isRefreshing)
            show();
        else
            dismiss();
    }
    public void setMessage(String message)
    {
        tv_text.setText(message);
    }
}
