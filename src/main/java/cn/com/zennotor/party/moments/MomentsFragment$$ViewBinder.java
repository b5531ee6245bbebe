/*
 * ButterKnife view binder for MomentsFragment. bind looks up the pager, the tab indicator and the
 * title bar by id in source and stores them in the fragment's package-private fields.
 * findRequiredView fails when an id is missing from the layout. unbind nulls the same three fields
 * so the fragment no longer holds those views.
 */
package cn.com.zennotor.party.moments;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import cn.com.zennotor.party.R;
import cn.com.zennotor.party.view.TitleView;

import com.viewpagerindicator.TabPageIndicator;

public class MomentsFragment$$ViewBinder<T extends cn.com.zennotor.party.moments.MomentsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'view_pager'");
      target.view_pager = finder.castView(view, R.id.view_pager, "field 'view_pager'");
      view = finder.findRequiredView(source, R.id.indicator, "field 'indicator'");
      target.indicator = finder.castView(view, R.id.indicator, "field 'indicator'");
      view = finder.findRequiredView(source, R.id.title_view, "field 'title_view'");
      target.title_view = finder.castView(view, R.id.title_view, "field 'title_view'");
  }

  @Override
  public void unbind(T target) {
    target.view_pager = null;
    target.indicator = null;
    target.title_view = null;
  }
}
