/*
 * A SwipeRefreshLayout that lets horizontal drags pass to its children and reports downward pulls
 * from the top to a listener. onInterceptTouchEvent remembers the x of each down and stops
 * intercepting once a move drifts sideways past mXthreshold. onTouchEvent takes the y of the first
 * move at scroll 0 as a baseline and reports 0.6 times the downward distance to OnTopPullListener
 * on each move and on release. mScaling marks that the baseline is set. An optional
 * OnChildScrollUpListener replaces the default check of whether the child can still scroll up.
 */
package cn.com.zennotor.lib.core.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class RbSwipeRefreshLayout extends SwipeRefreshLayout {


    public interface OnChildScrollUpListener {
        boolean canChildScrollUp();
    }

    public interface OnTopPullListener {
        void moveActionMove(int movefactor);

        void moveActionUp(int movefactor);
    }

    private float mPrevX;
    private OnChildScrollUpListener mScrollListenerNeeded;
    private OnTopPullListener mTopPullListener;

    private float mFirstPosition = 0;
    private Boolean mScaling = false;
    private int mXthreshold;


    public RbSwipeRefreshLayout(Context context) {
        super(context);
    }

    public RbSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // One fifteenth of the screen width, e.g. 72 px on a 1080 px wide screen. The one-argument
        // constructor leaves this at 0, so any sideways motion passes the check below.
        mXthreshold = context.getResources().getDisplayMetrics().widthPixels / 15;
    }

    public void setChildScrollUpListener(OnChildScrollUpListener listener) {
        mScrollListenerNeeded = listener;
    }

    public void setTopPullListener(OnTopPullListener topPullListener) {
        mTopPullListener = topPullListener;
    }

    @Override
    public boolean canChildScrollUp() {
        // A true result keeps the refresh gesture from starting, so the listener, when set,
        // decides whether the content is at its top.
        return mScrollListenerNeeded == null ? super.canChildScrollUp() : mScrollListenerNeeded.canChildScrollUp();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:
                mPrevX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                final float eventX = ev.getX();
                float xDiff = Math.abs(eventX - mPrevX);

                // Returning false leaves this move to the child. Smaller drifts go to the
                // superclass, which may still start a refresh.
                if (xDiff > mXthreshold) {
                    //横向滑动 则不拦截 ,交给子view处理

                    return false;
                }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        switch (action) {
            // 手指松开.
            case MotionEvent.ACTION_UP:

                // Reset first so the next gesture takes a fresh baseline.
                mScaling = false;

                if (mTopPullListener != null) {
                    // Same measure as during moves: a release 100 px below the baseline reports
                    // 60, and a release above it reports nothing.
                    int heightFactor = (int) ((event.getY() - mFirstPosition) * 0.6);
                    if (heightFactor < 0) {
                        // y<0 直接返回事件.让父控件或者子控件自动处理
                        break;
                    }
                    mTopPullListener.moveActionUp(heightFactor);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // 如果不是放大模式,那么第一个事件点的坐标设置为基准坐标
                if (!mScaling) {

                    // 如果滚到了最顶部执行放大.
                    if (getScrollY() == 0) {

                        mFirstPosition = event.getY();
                    } else break;
                }

                // E.g. a finger 50 px below the baseline gives (int)(50 * 0.6) = 30. An upward
                // drag gives a negative value, and the event goes to the superclass without a
                // report.
                int heightFactor = (int) ((event.getY() - mFirstPosition) * 0.6);
                if (heightFactor < 0) {
                    // y<0 直接返回事件.让父控件或者子控件自动处理
                    break;
                }
                // Once set, the baseline stays fixed for the rest of the pull, until ACTION_UP
                // clears the flag.
                mScaling = true;

                if (mTopPullListener != null) {

                    mTopPullListener.moveActionMove(heightFactor);
                }

                return super.onTouchEvent(event);
        }

        return super.onTouchEvent(event);
    }
}
