/*
 * An image view that serves as an IIceUI field whose value is an image address loaded with
 * MyPicasso. The constructor shows the default_src drawable from the RbMImageView styleable until
 * a load replaces it. setValue records the value even when offline, but it only starts a load when
 * NetworkUtils reports an active network.
 */
package ice.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import cn.com.zennotor.lib.core.R;
import cn.com.zennotor.lib.core.net.MyPicasso;
import cn.com.zennotor.lib.core.tool.NetworkUtils;

/**
 * app内部使用的imageview
 */
public class MImageView extends AppCompatImageView implements IIceUI {
	
	private int defaultImageRes;
	private String value;

	public MImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RbMImageView, 0, 0);
		Drawable drawable = typedArray.getDrawable(R.styleable.RbMImageView_default_src);
		// The drawable is read before the typed array is recycled, because the array must not be
		// used afterwards.
		typedArray.recycle();
		
		setImageDrawable(drawable);
	}
	
	@Override
	public String getValue() {
		return value;
	}

	@Override
	public void setValue(String value) {
		this.value = value;
		if ( NetworkUtils.isNetworkActive(this.getContext()) ) {
			MyPicasso.with(getContext()).load(value).into(this);
		}
	}

	@Override
	public String getKey() {
		return String.valueOf(this.getTag());
	}

	@Override
	public boolean isPollute() {
		return getValue() != null && !getValue().equals(value);
	}

	@Override
	public void clear() {
		
	}
	
	public void setDefaultImageRes(int defaultImageRes) {
		this.defaultImageRes = defaultImageRes;
	}
}
