/*
 * Shows a labelled row, inflated from rb_ui_next_indicator, with a label, an optional trailing
 * icon and a value, and serves as an IIceUI field. The label and icon come from the rb_label and
 * rb_next_src XML attributes, while the value is read and written as plain text. The field's key
 * is the view's tag, so code that reads fields by key needs the tag set on this view.
 */
package cn.com.zennotor.lib.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.zennotor.lib.core.R;

import ice.ui.IIceUI;

public class RbNextIndicator extends FrameLayout implements IIceUI {

    public RbNextIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context,attrs);
    }
    TextView tv_label;
    ImageView iv_next;
    TextView tv_value;
    private void initViews(Context context, AttributeSet attrs)
    {
        inflate(context, R.layout.rb_ui_next_indicator,this);
        tv_label = findViewById(R.id.tv_label);
        iv_next = findViewById(R.id.iv_next);
        tv_value = findViewById(R.id.tv_value);

        // Reads the RbNextIndicator styleable attributes; recycle must come after both values have
        // been taken.
        TypedArray arr= context.obtainStyledAttributes(attrs, R.styleable.RbNextIndicator, 0, 0);

        String label =arr.getString(R.styleable.RbNextIndicator_rb_label);
        Drawable nextIconDrawable =  arr.getDrawable(R.styleable.RbNextIndicator_rb_next_src);

        arr.recycle();

        // An empty or missing label leaves the label text that the layout already has.
        if(!TextUtils.isEmpty(label))
        {
            tv_label.setText(label);

        }
        // Without rb_next_src the icon is GONE, so it takes up no space.
        if(nextIconDrawable == null )
        {
            iv_next.setVisibility(GONE);
        }
        else
        {
            iv_next.setVisibility(VISIBLE);
            iv_next.setImageDrawable(nextIconDrawable);
        }
    }

    @Override
    public String getValue() {
        return tv_value.getText().toString();
    }

    @Override
    public void setValue(String value) {
        // An empty or null value hides the value view but leaves its old text, so getValue keeps
        // returning that text until clear is called.
        if(TextUtils.isEmpty(value)) {
            tv_value.setVisibility(GONE);
        }
        else
        {
            tv_value.setVisibility(VISIBLE);
            tv_value.setText(value);
        }
    }

    @Override
    public String getKey() {
        // With no tag set, String.valueOf(null) gives the string "null".
        return String.valueOf(getTag());
    }

    @Override
    public boolean isPollute() {
        // Returns false whatever the value is.
        return false;
    }

    @Override
    public void clear() {
        // Empties the text but leaves whatever visibility setValue last chose.
        tv_value.setText("");
    }

    public ImageView getNextImageView()
    {
        return iv_next;
    }

    public TextView getValueTextView()
    {
        return tv_value;
    }
    public TextView getLabelTextView()
    {
        return tv_label;
    }
}
