/*
 * Reuses RbWebActivity with a layout that adds a title bar. getTitleView looks the bar up by id on
 * every call instead of caching it.
 */
package cn.com.zennotor.lib.core.ui;

import cn.com.zennotor.lib.core.R;
import cn.com.zennotor.lib.core.view.RbTitleView;

/**
 * 带标题栏的WebActivity：标题栏在进度条和WebView之上
 */
public class RbWebWithTitleActivity extends RbWebActivity {

    @Override
    protected int getContentView() {
        return R.layout.rb_activity_web_with_title;
    }

    /**
     * @return 布局中id为title_view的标题栏
     */
    public RbTitleView getTitleView() {
        return findViewById(R.id.title_view);
    }
}
