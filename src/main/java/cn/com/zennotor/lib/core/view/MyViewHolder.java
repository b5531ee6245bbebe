/*
 * Caches the child views of one list row. The constructor stores the holder as the row's tag, so
 * SimpleAdapter can get it back when the row is recycled. getView looks each id up once and then
 * serves it from a SparseArray.
 */
package cn.com.zennotor.lib.core.view;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * SimpleAdapter的行视图持有者，按id缓存行内的控件
 */
public class MyViewHolder {

    private final View convertView;
    private final SparseArray<View> views = new SparseArray<>();

    public MyViewHolder(View convertView) {
        this.convertView = convertView;
        convertView.setTag(this);
    }

    public View getConvertView() {
        return convertView;
    }

    /**
     * @return 行内id对应的控件
     */
    public View getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    /**
     * 设置行内TextView的文字
     */
    public void setText(int id, String text) {
        TextView textView = (TextView) getView(id);
        textView.setText(text);
    }
}
