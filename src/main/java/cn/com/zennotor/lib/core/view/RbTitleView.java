/*
 * A title bar inflated from an overridable layout that must contain tv_title, view_back and
 * view_menu. Tapping the back view finishes the host Activity, and a non-empty android:tag on the
 * view becomes the initial title.
 */
package cn.com.zennotor.lib.core.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.zennotor.lib.core.R;

public class RbTitleView extends FrameLayout {

    protected Context mContext;
    protected TextView titleView;
    protected View backView,menuView;

    public RbTitleView( Context context,  AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    protected void init(){
        // getContentView is called from the constructor, before any subclass fields are
        // initialized, so an override should return a constant layout id.
        inflate(mContext, getContentView(),this);
        titleView = findViewById(R.id.tv_title);
        backView = findViewById(R.id.view_back);
        menuView = findViewById(R.id.view_menu);
        backView.setOnClickListener(new OnBackClickListener());
        // The tag is cast to String; by this point the View constructor has already applied the
        // XML attributes.
        String tag = (String) getTag();
        if(!TextUtils.isEmpty(tag)){
            titleView.setText(tag);
        }
    }

    public void setTitle(String title){
        titleView.setText(title);
    }

    protected int getContentView(){
        return R.layout.rb_ui_my_title;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public View getBackView() {
        return backView;
    }

    public View getMenuView() {
        return menuView;
    }

    private class OnBackClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // A context that is not itself an Activity, such as a wrapper around one, makes the
            // back tap do nothing.
            if(mContext instanceof Activity){
                Activity act = (Activity) mContext;
                act.finish();
            }
        }
    }
}
