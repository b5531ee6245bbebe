/*
 * Builds a tabbed pager screen from the initialization bean cached in appMap under
 * "key_initialization_bean". After inflating and binding the layout, it hands the bean's page4
 * subject list to a pager adapter, links the tab indicator to the pager, refreshes both and styles
 * the title bar with the page4 title and an emblem on the left. When no bean is cached, the
 * inflated view is returned with no adapter and an unstyled title.
 */
package cn.com.zennotor.party.education;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.zennotor.lib.core.presenter.FragmentGroupTag;
import cn.com.zennotor.lib.core.ui.GroupBaseFragment;
import cn.com.zennotor.party.R;
import cn.com.zennotor.party.model.InitBean;
import cn.com.zennotor.party.moments.ui.MomentsFragmentPagerAdapter;
import cn.com.zennotor.party.view.TitleView;

import com.viewpagerindicator.TabPageIndicator;

import java.util.List;

@FragmentGroupTag(R.string.menu_education)
public class EducationFragment extends GroupBaseFragment {
    @Bind(R.id.view_pager)
    ViewPager view_pager;
    @Bind(R.id.indicator)
    TabPageIndicator indicator;
    @Bind(R.id.title_view)
    TitleView title_view;

    private MomentsFragmentPagerAdapter fragmentPagerAdapter;  //页面的适配器

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the layout params on the layout's root are not resolved against
        // container; the framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_moments, null);
        ButterKnife.bind(this, view);
        InitBean initBean = (InitBean) appMap.get("key_initialization_bean");
        // The adapter is only created in this branch, so notifyTabIndicateChanged needs a cached
        // bean to have been present when the view was created.
        if (initBean != null) {
            List<InitBean.PageSubjectBean> subjectBeen = initBean.getPage4();
            fragmentPagerAdapter = new MomentsFragmentPagerAdapter(getContext(),subjectBeen,getChildFragmentManager());
            view_pager.setAdapter(fragmentPagerAdapter);
            // The adapter is set before the indicator is linked because TabPageIndicator builds
            // its tabs from the pager's adapter.
            indicator.setViewPager(view_pager);
            notifyTabIndicateChanged();
            title_view.getBackView().setVisibility(View.GONE);
            TextView titleText = title_view.getTitleView();
            titleText.setText(initBean.getPage4_title());
            titleText.setTypeface(Typeface.SANS_SERIF);
            titleText.setTextSize(17f);
            Drawable leftDrawable = getResources().getDrawable(R.drawable.main_top_party_emblem);
            titleText.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
        }
        return view;
    }

    /**
     * Refreshes the adapter first and then the indicator, so the tabs are rebuilt from the
     * adapter's current pages.
     */
    public void notifyTabIndicateChanged() {
        fragmentPagerAdapter.notifyDataSetChanged();
        indicator.notifyDataSetChanged();
    }
}
