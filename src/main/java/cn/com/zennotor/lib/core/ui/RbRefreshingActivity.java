/*
 * Adds swipe-to-refresh: setContentView finds the container, sets its colours and sends pull
 * gestures to onSwipeRefresh, and setRefreshing drives its spinner.
 */
package cn.com.zennotor.lib.core.ui;

import android.support.v4.widget.SwipeRefreshLayout;

import cn.com.zennotor.lib.core.R;
import cn.com.zennotor.lib.core.view.RbSwipeRefreshLayout;

public abstract class RbRefreshingActivity extends RbActivity implements IRefreshingView, RbSwipeRefreshLayout.OnChildScrollUpListener {

    RbSwipeRefreshLayout swipe_container;


    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // The layout must contain a view with id swipe_container, and setRefreshing works only
        // after this has run.
        swipe_container = findViewById(R.id.swipe_container);
        swipe_container.setColorSchemeResources(R.color.rb_swipe_refresh_1, R.color.rb_swipe_refresh_2
                , R.color.rb_swipe_refresh_3, R.color.rb_swipe_refresh_4);
        swipe_container.setOnRefreshListener(new OnRefreshListener());

        // 仅当子类自己声明了canChildScrollUp时才注册监听
        try {
            // getDeclaredMethod sees only methods declared on the runtime class itself, so an
            // override placed in an intermediate superclass does not register the listener; when
            // nothing matches, the exception is ignored.
            getClass().getDeclaredMethod("canChildScrollUp");
            swipe_container.setChildScrollUpListener(this);
        } catch (NoSuchMethodException e) {
        }
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        swipe_container.setRefreshing(refreshing);
    }


    protected abstract void onSwipeRefresh();



    private class OnRefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            onSwipeRefresh();
        }
    }

}
