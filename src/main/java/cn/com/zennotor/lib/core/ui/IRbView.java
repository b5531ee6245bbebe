/*
 * Exposes the Context behind a view that an activity or fragment implements.
 */
package cn.com.zennotor.lib.core.ui;

import android.content.Context;

/**
 * 用在视图接口基类(activity/fragment)
 */
public interface IRbView {

    Context getContext();

}
