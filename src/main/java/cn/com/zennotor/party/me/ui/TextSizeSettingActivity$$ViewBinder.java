/*
 * Binds the list field and attaches a debounced title click that calls onTitleClick; unbind clears
 * only the list field.
 */
package cn.com.zennotor.party.me.ui;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.com.zennotor.party.R;

public class TextSizeSettingActivity$$ViewBinder<T extends TextSizeSettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv_text_size_setting, "field 'lv_text_size_setting'");
    target.lv_text_size_setting = finder.castView(view, R.id.lv_text_size_setting, "field 'lv_text_size_setting'");
    // The title is looked up only to attach the listener and is not kept on the target.
    view = finder.findRequiredView(source, R.id.title_view, "method 'onTitleClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTitleClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.lv_text_size_setting = null;
  }
}
