/*
 * Wires EducationFragment's three bound fields to the views with the matching ids in the source,
 * and clears them again on unbind. Each lookup is required, so a layout missing any of these ids
 * fails during bind instead of leaving a field null.
 */
package cn.com.zennotor.party.education;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import cn.com.zennotor.party.R;
import cn.com.zennotor.party.view.TitleView;

import com.viewpagerindicator.TabPageIndicator;

public class EducationFragment$$ViewBinder<T extends EducationFragment> implements ButterKnife.ViewBinder<T> {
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
        // Nulling the fields drops the fragment's references to views that are being torn down;
        // bind attaches no listeners, so there is nothing else to undo.
        target.view_pager = null;
        target.indicator = null;
        target.title_view = null;
    }
}
