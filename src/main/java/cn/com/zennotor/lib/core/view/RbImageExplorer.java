/*
 * Hosts a ViewPager that pages through images given either as URL strings or as ImageExploreModel
 * objects, with one RbImageExplorerItem per page. When imageModels is non-empty it takes
 * precedence and urls is ignored, both for the page count and for each page's URL. Callers set the
 * data with a setter, then call notifyDataSetChanged to refresh the pager and jump to the stored
 * position. init must supply an indicator before any page is created, because instantiateItem
 * calls it without a null check.
 */
package cn.com.zennotor.lib.core.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.com.zennotor.lib.core.R;

import java.util.ArrayList;
import java.util.List;

public class RbImageExplorer extends FrameLayout {

    /**
     * Both lists start empty, so getCount returns 0 until data is set.
     */
    private List<String> urls = new ArrayList<>();
    private List<ImageExploreModel> imageModels = new ArrayList<>();
    private ViewPager mViewPager;
    /**
     * The page index to open at, set only by the two-argument setters and applied only in
     * notifyDataSetChanged.
     */
    private int mPosition = 0;
    private Context mContext;
    private ImagesPagerAdapter mAdapter;
    private ImageExplorerIndicator explorerIndicator;

    public RbImageExplorer(Context context) {
        super(context);
        mContext = context;
        initViews();
    }

    public RbImageExplorer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews();
    }

    public void init(ImageExplorerIndicator explorerIndicator) {
        this.explorerIndicator = explorerIndicator;
    }
    public void setUrls(List<String> urls) {
        // The list is kept by reference, so later changes to the caller's list take effect after
        // notifyDataSetChanged.
        this.urls = urls;
    }

    public void setUrls(List<String> urls, int position) {
        this.urls = urls;
        this.mPosition = position;
    }

    public void setImageModels(List<ImageExploreModel> imageModels) {
        this.imageModels = imageModels;
    }

    public void setImageModels(List<ImageExploreModel> imageModels, int position) {
        this.imageModels = imageModels;
        this.mPosition = position;
    }
    /**
     * Call after setUrls or setImageModels so the pager re-reads the page count and opens at the
     * position given to them.
     */
    public void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
        mViewPager.setCurrentItem(mPosition);
    }

    private void initViews() {
        inflate(getContext(), R.layout.rb_ui_image_explorer, this);
        mViewPager = findViewById(R.id.view_pager);
        mAdapter = new ImagesPagerAdapter();
        mViewPager.setAdapter(mAdapter);
    }

    public List<String> getUrls() {
        return urls;
    }
    public List<ImageExploreModel> getImageModels() {
        return imageModels;
    }

    private class ImagesPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // For example, 3 models and 5 urls give 3 pages, while 0 models and 5 urls give 5.
            return imageModels.size() > 0 ? imageModels.size() : urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the item view itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            String url;
            if (imageModels.size() > 0) {
                url = imageModels.get(position).getUrl();
            } else {
                url = urls.get(position);
            }
            RbImageExplorerItem view = new RbImageExplorerItem(mContext, RbImageExplorer.this, url);
            // The page on view is reported, index 0 of 5 pages as (1, 5). ViewPager also creates
            // off-screen neighbours, so this fires for those pages too, with the page on view.
            explorerIndicator.setSheet(mViewPager.getCurrentItem() + 1, imageModels.size() > 0 ? imageModels.size() : urls.size());
            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added, once the pager releases that page.
            container.removeView((View) object);
        }
    }
}
