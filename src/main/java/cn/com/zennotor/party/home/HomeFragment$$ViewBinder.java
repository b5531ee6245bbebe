/*
 * Binds ten HomeFragment fields to their views by id and attaches click listeners that call the
 * fragment's onDayPrompt, onMeetingsMoreRead and onActivitiesMoreRead handlers. Every lookup goes
 * through findRequiredView, so any id missing from the source layout stops the bind. unbind nulls
 * the ten fields but does not remove the click listeners from their views.
 */
package cn.com.zennotor.party.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.com.zennotor.lib.core.view.RbSwipeRefreshLayout;
import cn.com.zennotor.party.R;
import cn.com.zennotor.party.home.view.ImageBrower;
import cn.com.zennotor.party.view.TitleView;

public class HomeFragment$$ViewBinder<T extends HomeFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.swipe_container, "field 'swipe_container'");
        target.swipe_container = finder.castView(view, R.id.swipe_container, "field 'swipe_container'");
        view = finder.findRequiredView(source, R.id.image_brower, "field 'image_brower'");
        target.image_brower = finder.castView(view, R.id.image_brower, "field 'image_brower'");
        // The description names both the field and the handler, so an error for a missing
        // tv_day_prompt reports both of its uses.
        view = finder.findRequiredView(source, R.id.tv_day_prompt, "field 'tv_day_prompt' and method 'onDayPrompt'");
        target.tv_day_prompt = finder.castView(view, R.id.tv_day_prompt, "field 'tv_day_prompt'");
        // Clicks that arrive in quick succession are collapsed by DebouncingOnClickListener, so a
        // fast double tap calls onDayPrompt once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDayPrompt();
            }
        });
        view = finder.findRequiredView(source, R.id.lv_party_meetings, "field 'lv_party_meetings'");
        target.lv_party_meetings = finder.castView(view, R.id.lv_party_meetings, "field 'lv_party_meetings'");
        view = finder.findRequiredView(source, R.id.lv_party_activities, "field 'lv_party_activities'");
        target.lv_party_activities = finder.castView(view, R.id.lv_party_activities, "field 'lv_party_activities'");
        view = finder.findRequiredView(source, R.id.ll_home_menu, "field 'll_home_menu'");
        target.ll_home_menu = finder.castView(view, R.id.ll_home_menu, "field 'll_home_menu'");
        view = finder.findRequiredView(source, R.id.title_view, "field 'title_view'");
        target.title_view = finder.castView(view, R.id.title_view, "field 'title_view'");
        view = finder.findRequiredView(source, R.id.ll_meeting, "field 'll_meeting'");
        target.ll_meeting = finder.castView(view, R.id.ll_meeting, "field 'll_meeting'");
        view = finder.findRequiredView(source, R.id.ll_activities, "field 'll_activities'");
        target.ll_activities = finder.castView(view, R.id.ll_activities, "field 'll_activities'");
        view = finder.findRequiredView(source, R.id.iv_home_slogan, "field 'iv_home_slogan'");
        target.iv_home_slogan = finder.castView(view, R.id.iv_home_slogan, "field 'iv_home_slogan'");
        // The two more-read links only get click handlers and no field, which is why unbind has
        // nothing to clear for them.
        view = finder.findRequiredView(source, R.id.tv_meetings_more_read, "method 'onMeetingsMoreRead'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMeetingsMoreRead();
            }
        });
        view = finder.findRequiredView(source, R.id.tv_activities_more_read, "method 'onActivitiesMoreRead'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onActivitiesMoreRead();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.swipe_container = null;
        target.image_brower = null;
        target.tv_day_prompt = null;
        target.lv_party_meetings = null;
        target.lv_party_activities = null;
        target.ll_home_menu = null;
        target.title_view = null;
        target.ll_meeting = null;
        target.ll_activities = null;
        target.iv_home_slogan = null;
    }
}
