/*
 * Base ListView adapter for a single row layout. On first use getView inflates a row and wraps it
 * in a MyViewHolder; for a recycled row it takes the holder back from the row's tag. In both cases
 * it then calls the subclass's convert to fill the row.
 */
package cn.com.zennotor.lib.core.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用的单布局列表适配器，子类在convert里把数据填到行上
 *
 * @param <T> 数据类型
 */
public abstract class SimpleAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mList;
    protected int layoutId;

    /**
     * @param context  上下文
     * @param list     数据，适配器直接使用此列表（不复制）
     * @param layoutId 行布局
     */
    public SimpleAdapter(Context context, List<T> list, int layoutId) {
        this.mContext = context;
        this.mList = list;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyViewHolder holder;
        if (convertView == null) {
            View view = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
            holder = new MyViewHolder(view);
        } else {
            // A recycled row comes from the inflate branch above, so its tag holds the
            // MyViewHolder set there.
            holder = (MyViewHolder) convertView.getTag();
        }
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    /**
     * 把一条数据填到行上
     */
    public abstract void convert(MyViewHolder holder, T item);
}
