/*
 * Binds SecondMenuWebActivity's title bar and root layout fields by id and fails if either view is
 * missing. unbind sets both fields back to null, so the activity stops referencing its views.
 */
package cn.com.zennotor.party.home.ui;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import cn.com.zennotor.party.R;
import cn.com.zennotor.party.view.TitleView;

public class SecondMenuWebActivity$$ViewBinder<T extends SecondMenuWebActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title_view, "field 'title_view'");
    // castView checks the found view's type against the field.
    target.title_view = (TitleView) finder.castView(view, R.id.title_view, "field 'title_view'");
    view = finder.findRequiredView(source, R.id.rl_root, "field 'rl_root'");
    target.rl_root = (RelativeLayout) finder.castView(view, R.id.rl_root, "field 'rl_root'");
  }

  @Override
  public void unbind(T target) {
    target.title_view = null;
    target.rl_root = null;
  }
}
