/*
 * Shows a fixed text page chosen by the "title" extra: either the about content or the disclaimer
 * content, with the title bar set to that same text.
 */
package cn.com.zennotor.party.me.ui;

import android.os.Bundle;
import android.widget.TextView;

import cn.com.zennotor.party.R;
import cn.com.zennotor.party.ui.BaseActivity;
import cn.com.zennotor.party.view.TitleView;

public class TextContentActivity extends BaseActivity {

    TitleView titleView;

    TextView tv_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_content);
        titleView = findViewById(R.id.title_view);
        tv_content = findViewById(cn.com.zennotor.party.R.id.tv_content);

        String title = getIntent().getStringExtra("title");
        // Matches against localized string resources, so the caller must pass exactly one of those
        // strings; any other title leaves the layout's title and text in place.
        if (title.equals(getString(R.string.me_about))) {
            titleView.setTitle(title);
            tv_content.setText(R.string.me_about_content);
        } else if (title.equals(getString(R.string.me_disclaimer))) {
            titleView.setTitle(title);
            tv_content.setText(R.string.me_disclaimer_content);
        } else {

        }
    }
}
