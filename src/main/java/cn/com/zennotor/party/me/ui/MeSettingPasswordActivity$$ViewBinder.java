/*
 * Binds MeSettingPasswordActivity to its layout. The two password inputs (MEditText) and the two
 * hint labels are looked up by id and cast into the activity's fields, and a tap on btn_confirm
 * calls onLogin. findRequiredView fails with the quoted description when an id is absent from the
 * layout.
 */
package cn.com.zennotor.party.me.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.com.zennotor.party.R;

import ice.ui.MEditText;

public class MeSettingPasswordActivity$$ViewBinder<T extends MeSettingPasswordActivity> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.et_setting_password, "field 'et_setting_password'");
		target.et_setting_password = finder.castView(view, R.id.et_setting_password, "field 'et_setting_password'");
		view = finder.findRequiredView(source, R.id.et_more_password, "field 'et_more_password'");
		target.et_more_password = finder.castView(view, R.id.et_more_password, "field 'et_more_password'");
		view = finder.findRequiredView(source, R.id.tv_password_msg, "field 'tv_password_msg'");
		target.tv_password_msg = finder.castView(view, R.id.tv_password_msg, "field 'tv_password_msg'");
		view = finder.findRequiredView(source, R.id.tv_more_password_msg, "field 'tv_more_password_msg'");
		target.tv_more_password_msg = finder.castView(view, R.id.tv_more_password_msg, "field 'tv_more_password_msg'");
		// The confirm button is not kept in a field; it only gets the click listener.
		view = finder.findRequiredView(source, R.id.btn_confirm, "method 'onLogin'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onLogin();
			}
		});
	}

	/**
	 * Nulls the four bound fields; the confirm listener stays on its view.
	 */
	@Override
	public void unbind(T target) {
		target.et_setting_password = null;
		target.et_more_password = null;
		target.tv_password_msg = null;
		target.tv_more_password_msg = null;
	}
}
