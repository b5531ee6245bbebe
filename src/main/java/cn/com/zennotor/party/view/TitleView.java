/*
 * A title bar that inflates its own layout, shows the view's tag as the starting title and closes
 * the hosting activity when the back view is tapped. init fills the backView, menuView and
 * titleView fields inherited from RbTitleView, and the setter and getters below then use them. The
 * getters cast to ImageView, so the layout must supply image views for those ids.
 */
package cn.com.zennotor.party.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.zennotor.lib.core.view.RbTitleView;
import cn.com.zennotor.party.R;

public class TitleView extends RbTitleView {
	
	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	protected void init() {
		inflate(mContext, getContentView(), this);
		backView = findViewById(R.id.view_back);
		menuView = findViewById(R.id.view_menu);
		titleView = findViewById(R.id.tv_title);
		
		// init title
		String tag = (String) getTag();
		// An empty or missing tag leaves the title text from the layout in place.
		if (!TextUtils.isEmpty(tag)) {
			titleView.setText(tag);
		}
		
		// init back click listener
		backView.setOnClickListener(new OnBackClickListener());
	}

	@Override
	protected int getContentView() {
		return R.layout.ui_title;
	}

	@Override
	public void setTitle(String title) {
		titleView.setText(title);
	}

	@Override
	public ImageView getMenuView() {
		return (ImageView) menuView;
	}

	@Override
	public ImageView getBackView() {
		return (ImageView) backView;
	}
	
	private class OnBackClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Only an Activity context can be finished; with any other context a back tap does
			// nothing.
			if (mContext instanceof Activity) {
				Activity act = (Activity) mContext;
				act.finish();
			}
		}
		
	}
}
