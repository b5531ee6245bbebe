/*
 * Base presenter bound to one view. The constructor stores the view, takes its context and fetches
 * the application-wide map from RbApplication. onCreate does nothing unless a subclass overrides
 * it.
 */
package cn.com.zennotor.lib.core.presenter;

import android.content.Context;

import cn.com.zennotor.lib.core.RbApplication;
import cn.com.zennotor.lib.core.model.RbMap;
import cn.com.zennotor.lib.core.ui.IRbView;

public class RbPresenter<T extends IRbView> implements IRbPresenter {
    // logcat tag
    protected String TAG = "==GXRB==" + this.getClass().getSimpleName();
    // view
    protected T rbView;
    protected Context pContext;
    protected RbMap appMap;

    /**
     * rbView must not be null, because getContext is called on it at once.
     */
    public RbPresenter(T rbView) {
        this.rbView = rbView;
        pContext = rbView.getContext();
        appMap = RbApplication.get().getMap();
    }

    @Override
    public void onCreate() {

    }
}
