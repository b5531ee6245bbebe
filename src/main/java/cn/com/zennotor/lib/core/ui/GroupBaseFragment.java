/*
 * Base for fragments hosted by FragmentGroupActivity, holding the tag used to find them, an
 * untyped data slot and a refresh hook that the activity calls after each switch.
 */
package cn.com.zennotor.lib.core.ui;

import android.content.Context;

import cn.com.zennotor.lib.core.RbApplication;
import cn.com.zennotor.lib.core.presenter.FragmentGroupTag;
import cn.com.zennotor.lib.core.tool.LogUtils;

/**
 * 用于有Activity+Fragment组合的界面基类的的场景
 */
public class GroupBaseFragment extends RbFragment {

    private Object data;

    private String fragmentTag;

    protected FragmentGroupActivity groupActivity;

    public GroupBaseFragment() {
        // Without a FragmentGroupTag annotation the tag stays null.
        FragmentGroupTag fragmentGroup = getClass().getAnnotation(FragmentGroupTag.class);
        if(fragmentGroup != null) {
            fragmentTag = RbApplication.get().getString(fragmentGroup.value());
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to any context that is not a FragmentGroupActivity throws ClassCastException.
        this.groupActivity = (FragmentGroupActivity)context;
    }

    public void refresh() {
        LogUtils.v(TAG, "refresh method invoking now");
    }

    /**
     * 获取Fragment用于导航切换的TAG
     * @return String
     */
    public String getFragmentTag() {
        return fragmentTag;
    }

    /**
     * 拦截后退键
     * @return boolean 是否消耗后退事件
     */
    public boolean onBackPressed() {
        return false;
    }

    public <T> T getData() {
        // Unchecked cast: T comes from the caller's target type, so a type mismatch shows up as a
        // ClassCastException where the result is assigned.
        return (T)data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
