/*
 * Shows a tabbed pager of pages built from the third page list in the startup data kept in appMap,
 * with a title bar above it. onCreateView inflates the layout, binds the view fields, then, only
 * if that startup data is present, builds the adapter, links the tab indicator to the pager and
 * styles the title; otherwise the bare layout is returned. notifyTabIndicateChanged refreshes
 * pager and tabs together and needs the adapter built in onCreateView.
 */
package cn.com.zennotor.party.organization;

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

@FragmentGroupTag(R.string.menu_organization)
public class OrganizationFragment extends GroupBaseFragment {

    @Bind(R.id.view_pager) ViewPager view_pager;
    @Bind(R.id.indicator) TabPageIndicator indicator;
    @Bind(R.id.title_view) TitleView title_view;

    private MomentsFragmentPagerAdapter fragmentPagerAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_moments,null);
        ButterKnife.bind(this,view);

        // The startup data may not have arrived yet; without it the pager gets no adapter and the
        // title is left unstyled.
        InitBean initBean = (InitBean) appMap.get("key_initialization_bean");
        if (initBean != null) {
            List<InitBean.PageSubjectBean> subjectBeen = initBean.getPage3();
            fragmentPagerAdapter = new MomentsFragmentPagerAdapter(getContext(), subjectBeen, getChildFragmentManager());
            view_pager.setAdapter(fragmentPagerAdapter);
            // The indicator reads its tabs from the pager's adapter, so the adapter has to be set
            // on the pager first.
            indicator.setViewPager(view_pager);
            notifyTabIndicateChanged();

            // The back control is hidden, and the title shows the page-3 title text with the
            // emblem drawable at its left.
            title_view.getBackView().setVisibility(View.GONE);
            TextView titleText = title_view.getTitleView();
            titleText.setText(initBean.getPage3_title());
            titleText.setTypeface(Typeface.SANS_SERIF);
            // 17 is in sp, the default unit of TextView.setTextSize(float).
            titleText.setTextSize(17);
            Drawable drawable = getResources().getDrawable(R.drawable.main_top_party_emblem);
            titleText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
        return view;
    }

    /**
     * Refreshes the adapter before the indicator so the tabs are rebuilt from the adapter's
     * current pages.
     */
    public void notifyTabIndicateChanged() {
        fragmentPagerAdapter.notifyDataSetChanged();
        indicator.notifyDataSetChanged();
    }
}
