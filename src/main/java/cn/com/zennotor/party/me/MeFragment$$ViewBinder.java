/*
 * Binds MeFragment's title bar and swipe-refresh container from the inflated layout by id. unbind
 * clears both fields so the fragment drops its view references.
 */
package cn.com.zennotor.party.me;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.zennotor.lib.core.view.RbSwipeRefreshLayout;
import cn.com.zennotor.party.R;
import cn.com.zennotor.party.view.TitleView;

public class MeFragment$$ViewBinder<T extends MeFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws, naming the quoted field, if the id is not found in the layout.
    view = finder.findRequiredView(source, R.id.title_view, "field 'title_view'");
    target.title_view = finder.castView(view, R.id.title_view, "field 'title_view'");
    view = finder.findRequiredView(source, R.id.swipe_container, "field 'swipe_container'");
    target.swipe_container = finder.castView(view, R.id.swipe_container, "field 'swipe_container'");
  }

  @Override public void unbind(T target) {
    target.title_view = null;
    target.swipe_container = null;
  }
}
