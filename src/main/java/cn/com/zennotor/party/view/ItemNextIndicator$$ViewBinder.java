/*
 * Binds ItemNextIndicator's label, arrow icon and value views by id through Butter Knife. Each
 * view is required, and unbind releases all three fields.
 */
package cn.com.zennotor.party.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.zennotor.party.R;

public class ItemNextIndicator$$ViewBinder<T extends ItemNextIndicator> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_label, "field 'tv_label'");
    target.tv_label = finder.castView(view, R.id.tv_label, "field 'tv_label'");
    view = finder.findRequiredView(source, R.id.iv_next, "field 'iv_next'");
    target.iv_next = finder.castView(view, R.id.iv_next, "field 'iv_next'");
    view = finder.findRequiredView(source, R.id.tv_value, "field 'tv_value'");
    target.tv_value = finder.castView(view, R.id.tv_value, "field 'tv_value'");
  }

  /**
   * Sets all three view fields back to null, undoing bind.
   */
  @Override public void unbind(T target) {
    target.tv_label = null;
    target.iv_next = null;
    target.tv_value = null;
  }
}
