/*
 * Connects MeLoginActivity to its login layout. The phone and code inputs and the send-code label
 * are looked up by id and cast into the activity's fields, and taps on the label and on btn_next
 * call onSendCode and onNext. A missing id makes findRequiredView fail with the quoted
 * description.
 */
package cn.com.zennotor.party.me.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.com.zennotor.party.R;

public class MeLoginActivity$$ViewBinder<T extends MeLoginActivity> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		view = finder.findRequiredView(source, R.id.et_phone, "field 'et_phone'");
		target.et_phone = finder.castView(view, R.id.et_phone, "field 'et_phone'");
		view = finder.findRequiredView(source, R.id.et_code, "field 'et_code'");
		target.et_code = finder.castView(view, R.id.et_code, "field 'et_code'");
		// tv_send_code is both stored and clickable, so one lookup serves the field and the
		// listener.
		view = finder.findRequiredView(source, R.id.tv_send_code, "field 'tv_send_code' and method 'onSendCode'");
		target.tv_send_code = finder.castView(view, R.id.tv_send_code, "field 'tv_send_code'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onSendCode();
			}
		});
		view = finder.findRequiredView(source, R.id.btn_next, "method 'onNext'");
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View p0) {
				target.onNext();
			}
		});
	}

	/**
	 * Only the three fields are nulled; the click listeners stay on the views.
	 */
	@Override
	public void unbind(T target) {
		target.et_phone = null;
		target.et_code = null;
		target.tv_send_code = null;
	}
}
