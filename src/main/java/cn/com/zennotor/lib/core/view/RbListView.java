/*
 * Extends ListView to call a listener once the last visible row has moved numShouldLoadData rows
 * past the row recorded at the previous load. onScroll keeps lastItem current, and each change of
 * scroll state compares it with lastLoadPosition. Only the two-argument constructor registers this
 * view as its own scroll listener.
 */
package cn.com.zennotor.lib.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 *
 * @Description:  滚动到一定位置时触发加载事件的列表
 */
public class RbListView extends ListView implements AbsListView.OnScrollListener {

    private int lastItem;
    private int lastLoadPosition;       //上次加载时的位置
    private int numShouldLoadData;      //距上次加载滚动过多少条时，触发加载事件
    private OnScrollDownToLastNews downListener;

    public RbListView(Context context) {
        super(context);
    }

    public RbListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public RbListView(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
    }

    public void reset()
    {
        // Call this when the list restarts from the top, so the distance is measured from row 0
        // again.
        lastLoadPosition = 0;
    }
    public void setOnMyListeners(OnScrollDownToLastNews onScrollDownToLastNews,int numShouldLoadData)
    {
        this.downListener = onScrollDownToLastNews;
        this.numShouldLoadData = numShouldLoadData;
    }
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // For example, with numShouldLoadData 10, lastLoadPosition 0 and lastItem 12, the
        // difference 12 is at least 10, so the listener fires and 12 is stored; the next call then
        // needs lastItem 22. setOnMyListeners must come first, because downListener is used
        // without a null check.
        if(lastItem - lastLoadPosition >= numShouldLoadData)
        {
            downListener.onScrollToLastNews();
            lastLoadPosition = lastItem;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        lastItem = getLastVisiblePosition();
    }

    public interface OnScrollDownToLastNews
    {
        void onScrollToLastNews();
    }

}
