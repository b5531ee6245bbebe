/*
 * A checkable composite of a label and an inner RadioButton, inflated from a layout, meant to sit
 * directly inside RbRadioGroup. Tapping the frame, or the inner button turning checked, runs
 * performClick; its listener asks the parent RbRadioGroup to check this view's id. The group then
 * calls setChecked, which syncs the inner button and switches the label between the checked and
 * unchecked text and color. mChecked holds the state reported through Checkable.
 */
package cn.com.zennotor.lib.core.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.zennotor.lib.core.R;

public class RbRadioButton extends FrameLayout implements Checkable {

    private Context mContext;
    protected TextView tv_text;
    protected RadioButton radio_button;
    /**
     * Label text for each state; a null or empty text hides the label instead of showing a blank
     * line.
     */
    private String checkedText;
    private String uncheckedText;
    private int checkedTextColor;
    private int uncheckedTextColor;

    public RbRadioButton(Context context) {
        super(context);
        initViews(context);
    }

    public RbRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        // The rb_* attributes are read here. The frame is made transparent, and the rb_background
        // drawable goes on the inner radio button instead (0 when the attribute is absent).
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.RbRadioButton);
        int backgroundRes = arr.getResourceId(R.styleable.RbRadioButton_rb_background, 0);
        this.setBackgroundResource(android.R.color.transparent);
        radio_button.setBackgroundResource(backgroundRes);

        checkedText = arr.getString(R.styleable.RbRadioButton_rb_checked_text);
        uncheckedText = arr.getString(R.styleable.RbRadioButton_rb_unchecked_text);

        // Both colors fall back to the library black when not set.
        checkedTextColor = arr.getColor(R.styleable.RbRadioButton_rb_radio_checked_text_color, getResources().getColor(R.color.black));
        uncheckedTextColor = arr.getColor(R.styleable.RbRadioButton_rb_radio_unchecked_text_color, getResources().getColor(R.color.black));

        boolean checked = arr.getBoolean(R.styleable.RbRadioButton_rb_checked, false);
        arr.recycle();

        if(checked){
            setChecked(true);
        }

        // When only rb_unchecked_text is given, the checked state shows the same text, so the
        // label does not disappear on checking.
        if(checkedText == null && uncheckedText != null){
            checkedText = uncheckedText;
        }
        // Runs after the fallback above so the label reflects the final texts, since the earlier
        // setChecked(true) ran before checkedText was filled in.
        setChecked(mChecked);
    }

    protected void initViews(Context context) {
        mContext = context;
        inflate(mContext, R.layout.rb_ui_radio_button, this);
        this.setOnClickListener(new ClickListener());
        tv_text = findViewById(R.id.tv_text);
        radio_button = findViewById(R.id.radio_button);
        // Only a change to checked is forwarded, through performClick, so a tap on the inner
        // button reaches the group the same way as a tap on the frame. Unchecking is driven by the
        // group through setChecked(false) and is not forwarded.
        radio_button.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    performClick();
                }
            }
        });
    }

    private boolean mChecked;
    private final String TAG = "==GXRB==RbRadioButton";
    @Override
    public void setChecked(boolean checked) {
        if(mChecked != checked){
            mChecked = checked;
            radio_button.setChecked(checked);
        }
        // The label update runs on every call, even when the state did not change, so calling
        // setChecked with the current state refreshes the label.
        if(mChecked){
            if(TextUtils.isEmpty(checkedText)){
                tv_text.setVisibility(GONE);
            }else {
                tv_text.setVisibility(VISIBLE);
                tv_text.setText(checkedText);
                tv_text.setTextColor(checkedTextColor);
            }
        }else {
            if(TextUtils.isEmpty(uncheckedText)){
                tv_text.setVisibility(GONE);
            }else {
                tv_text.setVisibility(VISIBLE);
                tv_text.setText(uncheckedText);
                tv_text.setTextColor(uncheckedTextColor);
            }
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    public TextView getTextView() {
        return tv_text;
    }

    class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            //设置radioGroup的check
            ViewParent viewParent = getParent();

            if (viewParent instanceof RbRadioGroup) {

                final RbRadioGroup rbRadioGroup = (RbRadioGroup) viewParent;


                // The group unchecks its previously selected item and checks this one by id, so
                // this view needs an id and a direct RbRadioGroup parent; otherwise the click
                // changes nothing.
                rbRadioGroup.check(getId());
            }
        }
    }
}
