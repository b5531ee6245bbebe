/*
 * Shows a swipeable gallery. onCreate reads the URL list and the starting index from the launching
 * Intent, and hands the list to a pager adapter that builds one ImageDetailFragment for each URL
 * as pages are needed.
 */
package cn.com.zennotor.lib.core.library.photoview.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import cn.com.zennotor.lib.core.R;

import java.util.ArrayList;

/**
 * 图片浏览：每页一个ImageDetailFragment，可左右滑动
 * <p>
 * Intent参数：image_urls 图片地址（ArrayList&lt;String&gt;），image_index 首先显示的图片下标
 * </p>
 */
public class ImagePagerActivity extends FragmentActivity {

    public static final String EXTRA_IMAGE_URLS = "image_urls";
    public static final String EXTRA_IMAGE_INDEX = "image_index";

    private ViewPager mPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rb_photo_view_image_pager);

        ArrayList<String> urls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
        int index = getIntent().getIntExtra(EXTRA_IMAGE_INDEX, 0);

        mPager = findViewById(R.id.pager);
        mPager.setAdapter(new ImagePagerAdapter(getSupportFragmentManager(), urls));
        // Jumps to the start index only on a fresh launch. After recreation the pager restores the
        // page the user was on, and this call would override it.
        if (savedInstanceState == null) {
            mPager.setCurrentItem(index);
        }
    }

    private static class ImagePagerAdapter extends FragmentStatePagerAdapter {

        private final ArrayList<String> urls;

        ImagePagerAdapter(FragmentManager fm, ArrayList<String> urls) {
            super(fm);
            this.urls = urls;
        }

        @Override
        public int getCount() {
            // A missing image_urls extra gives a null list, which is shown as zero pages instead
            // of throwing.
            return urls == null ? 0 : urls.size();
        }

        @Override
        public Fragment getItem(int position) {
            return ImageDetailFragment.newInstance(urls.get(position));
        }
    }
}
