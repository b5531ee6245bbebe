/*
 * Connects WelcomeActivity's view fields to its inflated layout through Butter Knife. bind looks
 * up each required view by id, casts it into the matching field, and attaches debounced click
 * listeners that forward taps to the activity's ad and skip handlers; unbind clears the same five
 * fields.
 */
package cn.com.zennotor.party.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.com.zennotor.party.R;

public class WelcomeActivity$$ViewBinder<T extends WelcomeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_welcome, "field 'iv_welcome'");
    target.iv_welcome = finder.castView(view, R.id.iv_welcome, "field 'iv_welcome'");
    view = finder.findRequiredView(source, R.id.tv_version, "field 'tv_version'");
    target.tv_version = finder.castView(view, R.id.tv_version, "field 'tv_version'");
    // The ad image is both a bound field and a click source, and its debounced listener forwards
    // taps to onAdImageClick.
    view = finder.findRequiredView(source, R.id.iv_ad, "field 'iv_ad' and method 'onAdImageClick'");
    target.iv_ad = finder.castView(view, R.id.iv_ad, "field 'iv_ad'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAdImageClick();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_timing, "field 'tv_timing'");
    target.tv_timing = finder.castView(view, R.id.tv_timing, "field 'tv_timing'");
    // The view with id ll_ad_skip is stored in the field ll_ad_timing, and taps on it call
    // onSkipAd, which leaves the splash screen through intoApp.
    view = finder.findRequiredView(source, R.id.ll_ad_skip, "field 'll_ad_timing' and method 'onSkipAd'");
    target.ll_ad_timing = finder.castView(view, R.id.ll_ad_skip, "field 'll_ad_timing'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSkipAd();
      }
    });
  }

  /**
   * Sets every view field that bind filled back to null, so the activity no longer references
   * those views after unbinding.
   */
  @Override public void unbind(T target) {
    target.iv_welcome = null;
    target.tv_version = null;
    target.iv_ad = null;
    target.tv_timing = null;
    target.ll_ad_timing = null;
  }
}
