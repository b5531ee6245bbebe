/*
 * Wires the title_view of an AboutUsActivity to its onTitleClick handler; findRequiredView fails
 * with the quoted description if the layout lacks that id, and unbind has nothing to clear because
 * no field is bound.
 */
package cn.com.zennotor.party.me.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.com.zennotor.party.R;

public class AboutUsActivity$$ViewBinder<T extends AboutUsActivity> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.title_view, "method 'onTitleClick'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onTitleClick();
			}
		});
	}

	@Override
	public void unbind(T target) {
	}
}
