/*
 * The Moments tab: it inflates its layout, binds views, then builds one pager page per subject
 * from the cached InitBean's page2 list. The tab indicator follows the pager. The title bar hides
 * its back button and shows page2_title with the party emblem. When no InitBean is cached yet,
 * nothing is set up and the pager stays empty. notifyTabIndicateChanged refreshes the adapter and
 * the indicator together.
 */
package cn.com.zennotor.party.moments;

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

@FragmentGroupTag(R.string.menu_moments)
public class MomentsFragment extends GroupBaseFragment {

  @Bind(R.id.view_pager)
  ViewPager view_pager;
  @Bind(R.id.indicator)
  TabPageIndicator indicator;
  @Bind(R.id.title_view)
  TitleView title_view;

  private MomentsFragmentPagerAdapter fragmentPagerAdapter;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_moments, null);
    // Binding must come before initData, which uses the bound fields.
    ButterKnife.bind(this, view);

    initData();

    return view;
  }

  public void initData(){

    // appMap comes from GroupBaseFragment and is filled by InitDao.requestInitial under this key.
    InitBean initBean = (InitBean) appMap.get("key_initialization_bean");

    if(initBean != null){
      List<InitBean.PageSubjectBean> subjectBeen = initBean.getPage2();

      fragmentPagerAdapter = new MomentsFragmentPagerAdapter(getContext(), subjectBeen, getChildFragmentManager());
      view_pager.setAdapter(fragmentPagerAdapter);
      // The indicator is attached only after the pager has its adapter, so it can read the tab
      // titles.
      indicator.setViewPager(view_pager);

      notifyTabIndicateChanged();

      title_view.getBackView().setVisibility(View.GONE);
      TextView titleText = title_view.getTitleView();
      titleText.setText(initBean.getPage2_title());
      titleText.setTypeface(Typeface.SANS_SERIF);
      // The single-argument setTextSize uses scaled pixels, so this is 17sp.
      titleText.setTextSize(17);

      Drawable drawable = getResources().getDrawable(R.drawable.main_top_party_emblem);
      titleText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

    }

  }

  /**
   * Needs initData to have built the adapter; before that, or when no InitBean was cached,
   * fragmentPagerAdapter is null and this throws.
   */
  public void notifyTabIndicateChanged(){
    fragmentPagerAdapter.notifyDataSetChanged();
    indicator.notifyDataSetChanged();
  }

}
