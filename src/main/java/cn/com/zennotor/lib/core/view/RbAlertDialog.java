package cn.com.zennotor.lib.core.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.zennotor.lib.core.R;

/**
 *
 * @Description:自定义提示对话框
 */
public class RbAlertDialog extends Dialog {

	private TextView cancleButton;
	private TextView confirmButton;
	private TextView messageView;

	/**
	 * 0 means "use the default rounded button background", which initViews fills in.
	 */
	private int buttonBackground;

	private TextView titleTextView;
	private LinearLayout bottomMenu;

	public RbAlertDialog(Context context) {
		super(context);
		initViews();
	}

	public RbAlertDialog(Context context, int theme) {
		super(context, theme);
		initViews();
	}

	/**
	 * buttonBackground is assigned before initViews because initViews reads it.
	 */
	public RbAlertDialog(Context context, int theme, int buttonBackground) {
		super(context, theme);
		this.buttonBackground = buttonBackground;
		initViews();
	}

	private void initViews() {
		// requestWindowFeature must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rb_dialog_alert);
		// A transparent window background lets only the layout's own shape show.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);// 全透明
		if (buttonBackground == 0) {
			buttonBackground = R.drawable.rb_rounded_alert_dialog_button;
		}
		titleTextView = findViewById(R.id.tv_title);
		messageView = findViewById(R.id.dialog_alert_message);
		confirmButton = findViewById(R.id.dialog_alert_comfirmbtn);
		confirmButton.setBackgroundResource(buttonBackground);
		cancleButton = findViewById(R.id.dialog_alert_canclebtn);
		cancleButton.setBackgroundResource(buttonBackground);
		bottomMenu = findViewById(R.id.ll_bottom_menu);
	}

	public TextView getTitleTextView() {
		return this.titleTextView;
	}

	public void setTitleTextView(TextView titleTextView) {
		this.titleTextView = titleTextView;
	}

	public LinearLayout getBottomMenu() {
		return this.bottomMenu;
	}

	public void setBottomMenu(LinearLayout bottomMenu) {
		this.bottomMenu = bottomMenu;
	}

	public TextView getConfirmButton() {
		return confirmButton;
	}

	/**
	 * Setters replace only the field. The views already in the layout keep their text and
	 * listeners.
	 */
	public void setConfirmButton(Button confirmButton) {
		this.confirmButton = confirmButton;
	}

	public TextView getCancleButton() {
		return cancleButton;
	}

	public void setCancleButton(Button cancleButton) {
		this.cancleButton = cancleButton;
	}

	/**
	 * A null argument leaves that view's text and visibility unchanged. An empty string still
	 * makes the view visible.
	 */
	public void setText(String title, String confirm, String cancel) {
		if (title != null) {
			titleTextView.setText(title);
			titleTextView.setVisibility(View.VISIBLE);
		}

		if (confirm != null) {
			confirmButton.setText(confirm);
			confirmButton.setVisibility(View.VISIBLE);
		}
		if (cancel != null) {
			cancleButton.setText(cancel);
			cancleButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A null or empty message keeps whatever text the message view already has.
	 */
	public void show(String message) {

		if (!TextUtils.isEmpty(message)) {
			messageView.setText(message);
		}
		show();
	}

	/**
	 * Show a dialog with an OnClickListener for the confirm button.
	 * 
	 * @param message
	 *            the message to display in the dialog
	 * @param listener
	 *            the listener to call when the confirm button is clicked
	 */
	public void show(String message, android.view.View.OnClickListener listener) {

		// A null listener leaves the confirm button's visibility and click handling as they were.
		if (listener != null) {
			confirmButton.setVisibility(View.VISIBLE);
			confirmButton.setOnClickListener(listener);
		}
		show(message);
	}

	/**
	 * Show a dialog with OnClickListeners for both buttons.
	 * 
	 * @param message
	 *            the message to display in the dialog
	 * @param listener
	 *            the listener to call when the confirm button is clicked
	 * @param cancelListener
	 *            the listener to call when the cancel button is clicked
	 */
	public void show(String message, android.view.View.OnClickListener listener,
			android.view.View.OnClickListener cancelListener) {

		// Without a cancel listener, the cancel button just dismisses the dialog.
		if (cancelListener == null) {
			cancleButton.setOnClickListener(new android.view.View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

		} else {
			cancleButton.setOnClickListener(cancelListener);
		}
		// This overload always shows the cancel button.
		cancleButton.setVisibility(View.VISIBLE);
		show(message, listener);
	}
}
