/*
 * A settings-style row: the constructor inflates the row layout into this FrameLayout, binds its
 * three views, and reads the label text and the optional next icon from XML attributes. Callers
 * then set the value text, which is hidden when empty, or take the inner views to customize them.
 */
package cn.com.zennotor.party.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.zennotor.party.R;

public class ItemNextIndicator extends FrameLayout {

    public ItemNextIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    @Bind(R.id.tv_label)
    TextView tv_label;
    @Bind(R.id.iv_next)
    ImageView iv_next;
    @Bind(R.id.tv_value)
    TextView tv_value;


    private void initViews(Context context, AttributeSet attrs) {
        inflate(context, R.layout.ui_item_next_indicator, this);
        // Binding must follow the inflate, because the views it looks up exist only after the
        // layout is added.
        ButterKnife.bind(this);

        // Index 0 and index 1 follow the order of attributes in the ItemNextIndicator styleable:
        // the label string first, then the icon drawable. The array is recycled right after both
        // are read.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.ItemNextIndicator, 0, 0);
        final String label = arr.getString(0);
        final Drawable nextIconDrawable = arr.getDrawable(1);
        arr.recycle();

        if (!TextUtils.isEmpty(label)) {
            tv_label.setText(label);
        }
        // Without an icon attribute the arrow is removed from the layout with GONE rather than
        // left as an empty space.
        if (nextIconDrawable == null) {
            iv_next.setVisibility(GONE);
        } else {
            iv_next.setVisibility(VISIBLE);
            iv_next.setImageDrawable(nextIconDrawable);
        }
    }

    /**
     * A null or empty value hides the value text entirely, and any other value shows it and
     * replaces the text.
     */
    public void setValue(String value) {
        if (TextUtils.isEmpty(value)) {
            tv_value.setVisibility(GONE);
        } else {
            tv_value.setVisibility(VISIBLE);
            tv_value.setText(value);
        }
    }

    /**
     * 非必要方法，获取next_icon控件后自定义后续的逻辑
     */
    public ImageView getNextImageView() {
        return iv_next;
    }

    /**
     * 非必要方法，获取value值控件
     */
    public TextView getValueTextView() {
        return tv_value;
    }

    /**
     * 非必要方法，获取label控件
     */
    public TextView getLabelTextView() {
        return tv_label;
    }
}
