/*
 * Shows a paged strip of pictures with titles and turns to the next page on a timer; tapping a
 * page opens ArticleActivity with that picture's url. refresh swaps in new data, rebuilds the
 * pages and jumps to the first one. scheduleTurn is called from refresh, from every page selection
 * and on attach. It cancels any pending turn and, when there are at least two pictures, posts
 * turnRunnable after TURN_INTERVAL. Detaching cancels it. turnRunnable only moves the pager; the
 * page selection that follows posts the next turn, which keeps the loop going.
 */
package cn.com.zennotor.party.home.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.zennotor.lib.core.net.MyPicasso;
import cn.com.zennotor.party.R;
import cn.com.zennotor.party.home.ui.ArticleActivity;
import cn.com.zennotor.party.model.InitBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页轮播图：每页显示一张图片及其标题，定时翻到下一页；点击打开对应文章
 */
public class ImageBrower extends FrameLayout {

    /** 自动翻页间隔 */
    private static final long TURN_INTERVAL = 4000;

    private ViewPager vp_image_brower;
    /**
     * Starts as an empty list, so getCount is 0 and scheduleTurn posts nothing before the first
     * refresh.
     */
    private List<InitBean.TopPictureBean> pictureBeans = new ArrayList<>();
    private Fragment fragment;
    private BrowerPagerAdapter adapter;

    /**
     * A Handler built with no arguments runs its posts on the looper of the thread that created
     * the view.
     */
    private Handler mHandler = new Handler();

    /**
     * Moves to the next page, wrapping to the first after the last, and schedules itself again.
     */
    private Runnable turnRunnable = new Runnable() {
        @Override
        public void run() {
            int count = adapter.getCount();
            if (count > 1) {
                // With 3 pages and page 2 showing, (2 + 1) % 3 = 0, so the pager wraps back to the
                // first page.
                vp_image_brower.setCurrentItem((vp_image_brower.getCurrentItem() + 1) % count);
            }
        }
    };

    public ImageBrower(Context context) {
        super(context);
        initViews();
    }

    public ImageBrower(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Inflating with this as the root puts the layout's views inside this FrameLayout, so
        // findViewById below finds the pager.
        inflate(getContext(), R.layout.ui_image_brower, this);
        vp_image_brower = findViewById(R.id.vp_image_brower);
        adapter = new BrowerPagerAdapter();
        vp_image_brower.setAdapter(adapter);
        vp_image_brower.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Any page change, by hand or by the timer, restarts the wait for the next turn.
                scheduleTurn();
            }
        });
    }

    /**
     * 显示新的轮播数据
     *
     * @param pictureBeans 轮播图数据
     * @param fragment     所在的Fragment，用于打开文章页
     */
    public void refresh(List<InitBean.TopPictureBean> pictureBeans, Fragment fragment) {
        // The list is kept by reference and must not be null, since getCount and scheduleTurn call
        // size() on it.
        this.pictureBeans = pictureBeans;
        // Kept for the click listeners, which start the article page through this fragment.
        this.fragment = fragment;
        // Together with getItemPosition returning POSITION_NONE, this makes the pager destroy and
        // rebuild every page for the new list.
        adapter.notifyDataSetChanged();
        vp_image_brower.setCurrentItem(0, false);
        // The timer is restarted here directly, so it does not depend on the jump above raising a
        // page-selection callback.
        scheduleTurn();
    }

    private void scheduleTurn() {
        // Removing first keeps at most one turn pending, so calls from refresh, attach and page
        // changes never stack up.
        mHandler.removeCallbacks(turnRunnable);
        // With zero or one picture there is no other page to turn to, so nothing is posted.
        if (pictureBeans.size() > 1) {
            mHandler.postDelayed(turnRunnable, TURN_INTERVAL);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes the turning that onDetachedFromWindow stopped, for example when the view is
        // attached again.
        scheduleTurn();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops a pending turn from firing after the view has left the window.
        mHandler.removeCallbacks(turnRunnable);
    }

    private class BrowerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pictureBeans.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so plain identity decides
            // which page a key belongs to.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Pages are rebuilt after refresh, since the data behind every position may change.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final InitBean.TopPictureBean bean = pictureBeans.get(position);
            // Inflated with attachToRoot false; the adapter adds the view to the container itself
            // below, as PagerAdapter expects.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_image_brower, container, false);
            ImageView iv_image = view.findViewById(R.id.iv_image);
            TextView tv_title = view.findViewById(R.id.tv_title);
            MyPicasso.with(getContext()).load(bean.getImage()).into(iv_image);
            tv_title.setText(bean.getTitle());
            // The listener captures this page's bean, so each page opens its own url.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), ArticleActivity.class);
                    intent.putExtra("url", bean.getUrl());
                    fragment.startActivity(intent);
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Undoes the addView in instantiateItem for a page the pager no longer keeps.
            container.removeView((View) object);
        }
    }
}
