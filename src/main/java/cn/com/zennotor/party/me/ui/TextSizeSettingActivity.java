/*
 * Lets the user choose a text size from the entries in text_size.xml. Each row's label is drawn at
 * that entry's size, and the current choice shows a check image. onCreate builds the entries with
 * the stored size marked as checked, then hands them to MListAdapter, with ConvertView filling
 * each row. A row tap goes through OnTextChangeListener, which stores the new size, sets the
 * recreate flags, broadcasts the change so SettingActivity recreates, moves the check mark and
 * logs an event. sizeBeans and lastCheckedPosition are shared by these classes and must stay in
 * step.
 */
package cn.com.zennotor.party.me.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.zennotor.lib.core.config.RbConst;
import cn.com.zennotor.lib.core.config.RbFavoriteSetting;
import cn.com.zennotor.lib.core.config.RbSystemStore;
import cn.com.zennotor.lib.core.tool.RbUtils;
import cn.com.zennotor.lib.core.tool.XmlHelper;
import cn.com.zennotor.lib.core.ui.RbActivity;
import cn.com.zennotor.lib.information.RBInformer;
import cn.com.zennotor.party.R;
import cn.com.zennotor.party.me.model.TextSizeBean;

import ice.ui.helper.MListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TextSizeSettingActivity extends RbActivity {

    /**
     * OnTextChangeListener flips checked flags on these bean objects in place, then calls
     * notifyDataSetChanged so the rows redraw.
     */
    List<TextSizeBean> sizeBeans = new ArrayList<>();
    MListAdapter adapter;

    @Bind(R.id.lv_text_size_setting)
    ListView lv_text_size_setting;

    RbFavoriteSetting favoriteSetting;

    long lastTimeClickPush;
    int pushClickCount;

    /**
     * Pixel size of a default TextView. Rows multiply each bean's size by it, so bean sizes act as
     * scale factors: for example, 1.2 with a default of 42 px draws the label at 50.4 px.
     */
    float defaultTextSizePixel = 0;
    /**
     * -1 means no entry matched the stored size, so there is no previous selection to uncheck.
     */
    int lastCheckedPosition = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_size_setting);
        ButterKnife.bind(this);
        favoriteSetting = RbFavoriteSetting.get(act);

        // Must come after favoriteSetting is read, because createTextSizeBeans compares every
        // entry against the stored size.
        sizeBeans.addAll(createTextSizeBeans());
        adapter = new MListAdapter(act, sizeBeans, R.layout.item_me_text_size_setting, "label", R.id.tv_label);
        adapter.setOnConvertViewListener(new ConvertView());
        lv_text_size_setting.setAdapter(adapter);

        TextView defaultTextView = new TextView(act);
        // Assigned after setAdapter but before the list's first layout pass, which is when
        // convertView first reads it.
        defaultTextSizePixel = defaultTextView.getTextSize();
    }

    @Override
    protected void onResume() {
        super.onResume();
        RBInformer.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        RBInformer.onPause(this);
    }

    private List<TextSizeBean> createTextSizeBeans() {
        XmlHelper xmlHelper = new XmlHelper(act);
        List<TextSizeBean> textSizeBeans = xmlHelper.readFromAssets("text_size.xml", TextSizeBean.class);

        // Uses exact float equality. If nothing matches, no row is checked; if two entries match,
        // both are checked but only the later index is recorded.
        float currentSize = favoriteSetting.getSystemTextSize();
        for (int i = 0; i < textSizeBeans.size(); i++) {
            TextSizeBean bean = textSizeBeans.get(i);

            if (currentSize == bean.getTextSize()) {
                bean.setChecked(true);
                lastCheckedPosition = i;
            } else {
                bean.setChecked(false);
            }
        }

        return textSizeBeans;
    }

    /**
     * Uses the same quick-tap rule as SettingActivity's title: the fourth tap, each under 1000 ms
     * after the previous one, shows the version code in a long toast.
     */
    @OnClick(R.id.title_view)
    public void onTitleClick() {
        long currentTime = System.currentTimeMillis();
        int threshold = 3;

        if (currentTime - lastTimeClickPush < 1000) {
            pushClickCount++;

            if (pushClickCount == threshold) {
                int versionCode = RbUtils.getVersionCode(act);
                showMessage(String.format("版本号：%s", versionCode));
                pushClickCount = 0;
            }
        } else {
            pushClickCount = 0;
        }

        lastTimeClickPush = currentTime;
    }

    private void showMessage(String message) {
        Toast.makeText(act, message, Toast.LENGTH_LONG).show();
    }

    private class ConvertView implements MListAdapter.OnConvertViewListener<TextSizeBean> {

        @Override
        public void convertView(final int position, View view, ViewGroup parentView,
                                final TextSizeBean sizeBean) {
            TextView tv_label = view.findViewById(R.id.tv_label);
            // Scales the row's label by the shared default pixel size so that each row previews
            // its own size.
            tv_label.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeBean.getTextSize() * defaultTextSizePixel);

            ImageView iv_bubble = view.findViewById(R.id.iv_bubble_checked);
            if (sizeBean.isChecked()) {
                iv_bubble.setVisibility(View.VISIBLE);
            } else {
                iv_bubble.setVisibility(View.GONE);
            }

            // A new listener is made on each row bind and keeps that row's position, which is
            // later used to index sizeBeans.
            view.setOnClickListener(new OnTextChangeListener(position));
        }

        @Override
        public TextSizeBean convertData(TextSizeBean sizeBean) {
            return null;
        }
    }


    private class OnTextChangeListener implements View.OnClickListener {

        int mPosition;

        private OnTextChangeListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {

            // Tapping the row that is already checked does nothing, so it sends no broadcast and
            // no event.
            if (lastCheckedPosition != mPosition) {
                // Both beans are fetched before lastCheckedPosition is overwritten, so the old
                // selection can still be unchecked later.
                TextSizeBean checkedBean = sizeBeans.get(mPosition);
                // no previous selection when the stored size matches no entry
                TextSizeBean lastCheckedBean = lastCheckedPosition >= 0 ? sizeBeans.get(lastCheckedPosition) : null;
                //设置当前选择为选中状态
                checkedBean.setChecked(true);

                //通知整个App刷新状态-->recreate
                RbSystemStore config = RbSystemStore.get(act);
                // Both flags are set before the broadcast, because SettingActivity recreates as
                // soon as it receives it and then reads isReCreateBySettingTextSize during that
                // rebuild.
                config.setReCreateByNight(true);
                SettingActivity.isReCreateBySettingTextSize = true;

                // The new size is saved before the broadcast, so the recreated SettingActivity
                // shows the new label in onResume.
                favoriteSetting.setSystemTextSize(checkedBean.getTextSize());
                favoriteSetting.setWebViewTextZoom(RbConst.WEB_VIEW_TEXT_ZOOM);

                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(act);
                Intent broadcastTextSizeChanged = new Intent("cn.com.zennotor.ngjb.global.text.size.changed");
                broadcastManager.sendBroadcast(broadcastTextSizeChanged);

                //取消前面选择
                if (lastCheckedBean != null) {
                    // Unchecked only after the new bean is checked; with no previous selection
                    // this step is skipped.
                    lastCheckedBean.setChecked(false);
                }

                lastCheckedPosition = mPosition;
                // Redraws every row so the check image moves to the new position.
                adapter.notifyDataSetChanged();

                // Logs the "text_size_selection" event with the chosen entry's label.
                HashMap<String, String> map = new HashMap<>();
                map.put("字体大小", checkedBean.getLabel());
                RBInformer.onEvent(act, "text_size_selection", map);
            }
        }
    }
}
