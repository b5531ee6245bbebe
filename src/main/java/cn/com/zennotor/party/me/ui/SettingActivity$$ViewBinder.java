/*
 * Connects SettingActivity's views to its fields and click handlers through ButterKnife's finder.
 * bind looks up each required view in the source and casts it into the matching target field. For
 * the three list items and the title, it also attaches a debouncing click listener that calls the
 * matching method on the target. The title is looked up only to carry its listener and is stored
 * in no field. unbind nulls the four bound fields again.
 */
package cn.com.zennotor.party.me.ui;

import android.view.View;
import android.widget.Switch;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.com.zennotor.party.R;
import cn.com.zennotor.party.view.ItemNextIndicator;

public class SettingActivity$$ViewBinder<T extends SettingActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView throws when an id is absent from the layout, and the quoted description names
   * the field or method in that error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.switch_not_load_image_model, "field 'switch_not_load_image_model'");
    target.switch_not_load_image_model = finder.castView(view, R.id.switch_not_load_image_model, "field 'switch_not_load_image_model'");
    view = finder.findRequiredView(source, R.id.view_setting_text_size, "field 'view_setting_text_size' and method 'onSettingTextSizeClick'");
    target.view_setting_text_size = finder.castView(view, R.id.view_setting_text_size, "field 'view_setting_text_size'");
    // The debouncing listener collapses rapid repeated taps into one call, so a double tap does
    // not start the text size screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSettingTextSizeClick();
      }
    });
    view = finder.findRequiredView(source, R.id.view_clear_cache, "field 'view_clear_cache' and method 'onClearCache'");
    target.view_clear_cache = finder.castView(view, R.id.view_clear_cache, "field 'view_clear_cache'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClearCache();
      }
    });
    view = finder.findRequiredView(source, R.id.view_check_version, "field 'view_check_version' and method 'onCheckVersion'");
    target.view_check_version = finder.castView(view, R.id.view_check_version, "field 'view_check_version'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCheckVersion();
      }
    });
    // The title is not assigned to the target; only onTitleClick is wired to it.
    view = finder.findRequiredView(source, R.id.title_view, "method 'onTitleClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTitleClick();
      }
    });
  }

  /**
   * Only the four fields are cleared; the click listeners set in bind stay on their views.
   */
  @Override public void unbind(T target) {
    target.switch_not_load_image_model = null;
    target.view_setting_text_size = null;
    target.view_clear_cache = null;
    target.view_check_version = null;
  }
}
