/*
 * An edit text that serves as an IIceUI form field and reports taps on its compound drawables.
 * setValue records the assigned text so isPollute can compare it with the live text, and getKey
 * reads the view's tag. On finger-up, onTouchEvent checks the right, left, top and bottom
 * drawables in that order. It hands the first hit to the OnDrawableListener and consumes the
 * event.
 */
package ice.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MEditText extends AppCompatEditText implements IIceUI {
	
	/**
	 * Last text passed to setValue; it stays null until then, so isPollute reports true before any
	 * assignment.
	 */
	private String value;
	
	/**
	 * Indexes into the array from getCompoundDrawables, which is ordered left, top, right, bottom.
	 */
	final int DRAWABLE_LEFT = 0;
	final int DRAWABLE_TOP = 1;
	final int DRAWABLE_RIGHT = 2;
	final int DRAWABLE_BOTTOM = 3;

	public MEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public String getValue() {
		return this.getText().toString();
	}

	@Override
	public void setValue(String value) {
		setText(value);
		this.value = value;
	}
	
	
	@Override
	public String getKey() {
		// A null tag yields the string "null", not null.
		return String.valueOf(getTag());
	}

	@Override
	public boolean isPollute() {
		return !getValue().equals(value);
	}
	
	@Override
	public void clear() {
		// The recorded value is left alone, so a field set to "abc" and then cleared counts as
		// polluted.
		setText("");
	}

	private OnDrawableListener onDrawableListener;

	public void setOnDrawableListener(OnDrawableListener onDrawableListener) {
		this.onDrawableListener = onDrawableListener;
	}
	
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			if (onDrawableListener != null) {
				Drawable drawableRight = getCompoundDrawables()[DRAWABLE_RIGHT];
				// The hit zone is measured in from the right edge by the drawable's bounds width.
				// On a 300 px wide view with a 40 px icon, an x of 260 or more counts as a right
				// tap.
				if (drawableRight != null && event.getX() >= (getWidth() - drawableRight.getBounds().width())) {
					onDrawableListener.onDrawableRightClick(this);
					return true;
				}
			}
			if (onDrawableListener != null) {
				Drawable drawableLeft = getCompoundDrawables()[DRAWABLE_LEFT];
				if (drawableLeft != null && event.getX() <= drawableLeft.getBounds().width()) {
					onDrawableListener.onDrawableLeftClick(this);
					return true;
				}
			}
			if (onDrawableListener != null) {
				Drawable drawableTop = getCompoundDrawables()[DRAWABLE_TOP];
				if (drawableTop != null && event.getY() <= drawableTop.getBounds().height()) {
					onDrawableListener.onDrawableTopClick(this);
					return true;
				}
			}
			if (onDrawableListener != null) {
				Drawable drawableBottom = getCompoundDrawables()[DRAWABLE_BOTTOM];
				if (drawableBottom != null && event.getY() >= (getHeight() - drawableBottom.getBounds().height())) {
					onDrawableListener.onDrawableBottomClick(this);
					return true;
				}
			}
			// A touch outside every drawable falls through to normal editing behaviour.
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}
	
	public static interface OnDrawableListener {
		public void onDrawableLeftClick(View view);

		public void onDrawableRightClick(View view);

		public void onDrawableTopClick(View view);

		public void onDrawableBottomClick(View view);
	}
}
