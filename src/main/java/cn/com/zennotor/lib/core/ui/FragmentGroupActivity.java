/*
 * Switches one content container between fragments that are identified by tag strings taken from
 * their FragmentGroupTag string resources. Showing a fragment replaces the container and pushes a
 * back-stack entry named by its tag, and the current fragment is later recovered from the name of
 * the top entry. A fragment that the fragment manager does not hold yet is built by matching the
 * tag against the annotated classes the subclass lists. Subclasses supply the container id, the
 * class list and a callback that runs on each switch.
 */
package cn.com.zennotor.lib.core.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import cn.com.zennotor.lib.core.RbApplication;
import cn.com.zennotor.lib.core.presenter.FragmentGroupTag;
import cn.com.zennotor.lib.core.tool.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于有Fragment快速导航的Activity的基类
 */
public abstract class FragmentGroupActivity extends RbActivity {

    /**
     * Fragment管理器
     */
    protected FragmentManager fragmentManager;

    /**
     * Fragments newly built by findFragmentByTag are appended here.
     */
    protected List<GroupBaseFragment> loadedFragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        fragmentManager = getSupportFragmentManager();
    }

    /**
     * 加载并显示指定Fragment
     * @param fragment GroupBaseFragment
     */
    public void showFragment(GroupBaseFragment fragment) {
        // Read before the transaction so that it names the fragment currently on top; commit only
        // schedules the change.
        GroupBaseFragment lastFragment = getCurrentFragment();

        String tag = fragment.getFragmentTag();

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(getContentId(), fragment, tag);
        // The entry is named by the tag so that getCurrentFragment can map the top entry back to a
        // fragment.
        transaction.addToBackStack(tag);
        transaction.commit();

        currentTag = tag;

        // The callback receives the previous fragment and the new one, and it runs before the new
        // fragment's refresh.
        onChangedFragment(lastFragment, fragment);

        fragment.refresh();
    }


    protected abstract int getContentId();
    protected abstract Class<GroupBaseFragment>[] getFragmentClasses();
    public abstract void onChangedFragment(GroupBaseFragment lastFragment, GroupBaseFragment fragment);

    private String currentTag;

    /**
     * 加载并显示指定tag的Fragment
     * @param tag String
     */
    public void showFragment(String tag) {
        LogUtils.v(TAG, "show fragment: " + tag);
        GroupBaseFragment fragment = findFragmentByTag(tag);
        showFragment(fragment);
    }

    public String getCurrentTag() {
        return currentTag;
    }

    public GroupBaseFragment getCurrentFragment() {
        String tag = null;
        // A back stack of 3 entries gives index 2, the newest entry; with an empty stack the tag
        // stays null.
        int idx = fragmentManager.getBackStackEntryCount() - 1;
        if(idx >= 0) {
            FragmentManager.BackStackEntry backStack = fragmentManager.getBackStackEntryAt(idx);
            tag = backStack.getName();
        }

        LogUtils.v(TAG, "getCurrentFragment.tag: " + tag);

        return (GroupBaseFragment) fragmentManager.findFragmentByTag(tag);
    }

    /**
     * 按tag名查找Fragment
     * @param tag String
     * @return GroupBaseFragment
     */
    public GroupBaseFragment findFragmentByTag(String tag) {
        GroupBaseFragment resultFragment = (GroupBaseFragment) fragmentManager.findFragmentByTag(tag);

        // A fresh instance is built from the matching class only when the fragment manager has no
        // fragment with this tag; if no class matches or instantiation throws, null is returned.
        if(resultFragment == null) {
            Class<GroupBaseFragment> clz = findFragmentClassByTag(tag);
            if (clz != null) {
                try {
                    resultFragment = clz.newInstance();
                    if(loadedFragments.indexOf(resultFragment) == -1) {
                        loadedFragments.add(resultFragment);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return resultFragment;
    }

    /**
     * 按tag名查找Fragment类对象
     * @param tag String
     * @return Class<GroupBaseFragment>
     */
    public Class<GroupBaseFragment> findFragmentClassByTag(String tag) {
        Class<GroupBaseFragment> resultClass = null;
        Class<GroupBaseFragment>[] fragmentClasses = getFragmentClasses();
        for (Class<GroupBaseFragment> fragmentClass : fragmentClasses) {
            FragmentGroupTag annotation = fragmentClass.getAnnotation(FragmentGroupTag.class);
            if (annotation != null) {
                // The annotation holds a string resource id, so the match is made on the resolved
                // text, and the first listed class whose text equals the tag wins.
                String menuLabel = RbApplication.get().getString(annotation.value());
                if (menuLabel.equals(tag)) {
                    resultClass = fragmentClass;
                    break;
                }
            }
        }
        return resultClass;
    }
}
