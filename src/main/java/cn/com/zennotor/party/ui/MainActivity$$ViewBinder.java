/*
 * Binds the view with id menu to MainActivity.menuGroup, failing when that view is missing or is
 * not an RbRadioGroup, and sets the field back to null on unbind.
 */
package cn.com.zennotor.party.ui;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.zennotor.lib.core.view.RbRadioGroup;
import cn.com.zennotor.party.R;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.menu, "field 'menuGroup'");
        target.menuGroup = (RbRadioGroup) finder.castView(view, R.id.menu, "field 'menuGroup'");
    }

    @Override public void unbind(T target) {
        target.menuGroup = null;
    }
}
