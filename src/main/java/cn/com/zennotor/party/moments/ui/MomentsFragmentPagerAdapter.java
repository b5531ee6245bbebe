/*
 * Feeds the Moments pager one MomentSubjectFragment per subject, with each tab titled by its
 * subject's title. Because this is a FragmentStatePagerAdapter, off-screen pages may be destroyed,
 * and getItem then builds a fresh fragment when the page returns.
 */
package cn.com.zennotor.party.moments.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.com.zennotor.party.model.InitBean;

import java.util.List;

public class MomentsFragmentPagerAdapter extends FragmentStatePagerAdapter {

  /**
   * Must be non-null; MomentsFragment passes InitBean.getPage2 unchecked, and getCount
   * dereferences it.
   */
  private List<InitBean.PageSubjectBean> pageSubjectBeen;

  public MomentsFragmentPagerAdapter(Context context, List<InitBean.PageSubjectBean> pageSubjectBeen, FragmentManager fm) {
    super(fm);
    this.pageSubjectBeen = pageSubjectBeen;
  }

  @Override
  public int getCount() {
    return pageSubjectBeen.size();
  }

  @Override
  public Fragment getItem(int position) {

    InitBean.PageSubjectBean bean = pageSubjectBeen.get(position);
    // Each call creates a new fragment, so no page state is kept here beyond what the base class
    // saves.
    return MomentSubjectFragment.newInstance(bean);

  }

  @Override
  public CharSequence getPageTitle(int position) {
    return pageSubjectBeen.get(position).getTitle();
  }
}
