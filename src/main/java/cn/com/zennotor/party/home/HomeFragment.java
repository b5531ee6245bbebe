/*
 * Home screen that renders the initialization bean cached in appMap: a picture carousel, the first
 * daily tip, meeting and activity lists, and menu buttons matched to icon data by view tag.
 * onCreateView binds views, fills them through initData, then sets up pull-to-refresh, the title
 * bar and list clicks. A pull calls refreshData, whose InitDao callback stops the spinner, clears
 * dataLoaded and reruns initData. initData also posts a delayed WebView preload once per instance.
 * Taps on the tip, list rows, menu buttons and more-read links open ArticleActivity or
 * SecondMenuWebActivity with a url extra.
 */
package cn.com.zennotor.party.home;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.zennotor.lib.core.net.MyPicasso;
import cn.com.zennotor.lib.core.presenter.FragmentGroupTag;
import cn.com.zennotor.lib.core.tool.LogUtils;
import cn.com.zennotor.lib.core.ui.GroupBaseFragment;
import cn.com.zennotor.lib.core.ui.IRefreshingView;
import cn.com.zennotor.lib.core.view.RbSwipeRefreshLayout;
import cn.com.zennotor.lib.core.webkit.RbWebViewHelper;
import cn.com.zennotor.party.R;
import cn.com.zennotor.party.home.presenter.HomeContract;
import cn.com.zennotor.party.home.presenter.HomePresenter;
import cn.com.zennotor.party.home.ui.ArticleActivity;
import cn.com.zennotor.party.home.ui.SecondMenuWebActivity;
import cn.com.zennotor.party.home.view.ImageBrower;
import cn.com.zennotor.party.model.InitBean;
import cn.com.zennotor.party.model.InitDao;
import cn.com.zennotor.party.view.TitleView;

import ice.ui.helper.IceHelper;
import ice.ui.helper.MListAdapter;

import java.util.List;

@FragmentGroupTag(R.string.menu_home)
public class HomeFragment extends GroupBaseFragment implements IRefreshingView,
        RbSwipeRefreshLayout.OnChildScrollUpListener, HomeContract.IHomeView {
    @Bind(R.id.swipe_container)
    RbSwipeRefreshLayout swipe_container;  //下拉组件
    @Bind(R.id.image_brower)
    ImageBrower image_brower;   //轮播滚动
    @Bind(R.id.tv_day_prompt)
    TextView tv_day_prompt;

    @Bind(R.id.lv_party_meetings)
    ListView lv_party_meetings;  //会议活动列表视图
    @Bind(R.id.lv_party_activities)
    ListView lv_party_activities;  //其他活动列表视图
    @Bind(R.id.ll_home_menu)
    LinearLayout ll_home_menu;
    @Bind(R.id.title_view)
    TitleView title_view;  //标题视图
    @Bind(R.id.ll_meeting)
    LinearLayout ll_meeting;
    @Bind(R.id.ll_activities)
    LinearLayout ll_activities;
    @Bind(R.id.iv_home_slogan)
    ImageView iv_home_slogan;

    private MListAdapter meetingsAdapter;  //会议活动
    private MListAdapter activitiesAdapter;  //其他活动

    /**
     * While true, initData skips all of its work; it is set only when the activities list is
     * non-empty and is cleared by onStop and by the refresh callback.
     */
    private boolean dataLoaded;
    /**
     * Set the first time initData posts the preload message and never cleared, so the WebView
     * preload is posted at most once per fragment instance.
     */
    private boolean loadMoments;

    private final int CODE_PRELOAD_WEB_VIEW = 10;
    private final int CODE_CHECK_VERSION = 11;

    /**
     * Created without an explicit Looper, this Handler uses the looper of the thread that
     * constructs the fragment, and messages are handled on that thread.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The bean is read when the message is handled, about 500 ms after initData posted it,
            // so it reflects whatever appMap holds at that moment.
            InitBean initBean = (InitBean) appMap.get("key_initialization_bean");
            switch (msg.what){
                case CODE_PRELOAD_WEB_VIEW:
                    //预加载网页，提前初始化WebView
                    WebView webView = RbWebViewHelper.get().getWebViewInstance(getActivity());
                    List<InitBean.PageSubjectBean> page2 = initBean.getPage2();
                    // Chooses the URL to warm up: the first page2 link when page2 has entries,
                    // otherwise page5 when page2 is null or empty.
                    if (page2 == null || page2.size() == 0) {
                        webView.loadUrl(initBean.getPage5());
                    }else{
                        webView.loadUrl(page2.get(0).getLink());
                    }
                    break;
            }
            // Returning false lets the Handler go on to its own handleMessage, which for a plain
            // Handler does nothing more.
            return false;
        }
    });

    private HomeContract.IHomePresenter homePresenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.v(TAG,"onCreateView method invoking now");
        // Inflated with a null parent, so the layout root's params are not resolved against
        // container; the framework attaches the returned view.
        View view =  inflater.inflate(R.layout.fragment_home, null);
        ButterKnife.bind(this, view);

        // initData runs right after binding because it only touches bound views and appMap; the
        // refresh listener and title setup that follow do not depend on it.
        initData();

        homePresenter = new HomePresenter(this);

        swipe_container.setOnRefreshListener(onRefreshListener);
        swipe_container.setColorSchemeResources(R.color.rb_swipe_refresh_1,
                R.color.rb_swipe_refresh_2, R.color.rb_swipe_refresh_3, R.color.rb_swipe_refresh_4);

        //顶部菜单设置
        title_view.setTitle(getString(R.string.app_name));
        Drawable leftDrawable = getResources().getDrawable(R.drawable.main_top_party_emblem);
        TextView titleText = title_view.getTitleView();
        titleText.setCompoundDrawablesWithIntrinsicBounds(leftDrawable, null, null, null);
        titleText.setTextSize(14f);
        title_view.getBackView().setVisibility(View.GONE);
        ImageView menuView = title_view.getMenuView();
        menuView.setVisibility(View.VISIBLE);
        menuView.setImageResource(R.drawable.home_title_introduce);
        // Opens the readme URL in ArticleActivity; when no bean is cached, the tap does nothing.
        menuView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                InitBean initBean = (InitBean) appMap.get("key_initialization_bean");
                if (initBean != null) {
                    Intent intent = new Intent(getActivity(), ArticleActivity.class);
                    intent.putExtra("url",initBean.getReadme());
                    getActivity().startActivity(intent);
                }
            }
        });
        lv_party_meetings.setOnItemClickListener(new OnMeetingsItemClickListener());
        lv_party_activities.setOnItemClickListener(new OnActivitiesItemClickListener());
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Sizes the carousel to a 768:530 width-to-height ratio, multiplying before the integer
        // division. Example: a width of 1080 gives 1080*530/768 = 745 pixels.
        image_brower.getLayoutParams().height = (dm.widthPixels * 530 / 768);
        // Makes the slogan image focusable in touch mode and gives it focus, so initial focus
        // lands there rather than on a focusable child such as the lists.
        iv_home_slogan.setFocusable(true);
        iv_home_slogan.setFocusableInTouchMode(true);
        iv_home_slogan.requestFocus();
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the flag means the next initData call, from a recreated view or a refresh,
        // refills the views instead of skipping.
        dataLoaded = false;
    }

    public void initData() {
        InitBean initBean = (InitBean) appMap.get("key_initialization_bean");
        // Nothing is filled, including the menu buttons and the posted messages, when the flag is
        // set or no bean is cached.
        if (!dataLoaded && initBean != null) {
            List<InitBean.TopPictureBean> pictureBeans = initBean.getTops();  //广告栏数据
            if (pictureBeans != null) {
                image_brower.refresh(pictureBeans, this);
            }
            List<InitBean.TopPictureBean> prompts = initBean.getTips();  //当日提示数据
            // Only the first tip is shown; onDayPrompt opens the URL of that same first entry.
            if (prompts != null && prompts.size() > 0) {
                InitBean.TopPictureBean topPictureBean = prompts.get(0);
                tv_day_prompt.setText(topPictureBean.getTitle());
            }

            List<InitBean.MeetingBean> meetingBeen = initBean.getMeetings();  //会议活动数据
            // Sections are only ever made visible here. A null or empty list leaves ll_meeting,
            // and below ll_activities, as the layout or an earlier call left them.
            if (meetingBeen != null && meetingBeen.size() != 0) {
                ll_meeting.setVisibility(View.VISIBLE);
                meetingsAdapter = new MListAdapter(getContext(), meetingBeen, R.layout.item_home_meetings_list);
                meetingsAdapter.setOnConvertViewListener(new ConvertViewListener());
                lv_party_meetings.setAdapter(meetingsAdapter);
            }

            List<InitBean.MeetingBean> activitiesBeen = initBean.getActivitys();  //其他活动数据
            if (activitiesBeen != null && activitiesBeen.size() != 0) {
                ll_activities.setVisibility(View.VISIBLE);
                activitiesAdapter = new MListAdapter(getContext(), activitiesBeen, R.layout.item_home_meetings_list);
                activitiesAdapter.setOnConvertViewListener(new ConvertViewListener());
                lv_party_activities.setAdapter(activitiesAdapter);
                // This is the only place dataLoaded becomes true, so when the activities list is
                // empty, each later initData call repeats the whole fill.
                dataLoaded = true;
            }

            IceHelper helper = new IceHelper();

            List<TextView> homeMenuViews = helper.getViews(ll_home_menu,TextView.class);  //初始化首页按钮数据
            for (TextView textView: homeMenuViews) {
                // Every TextView collected from ll_home_menu must carry a tag, and the tag's
                // string is matched against each icon's getIcon value.
                String tag = textView.getTag().toString();
                InitBean.IconBean iconBean = getMenuBeanByTag(tag,initBean.getIcons());
                // A tag with no matching icon leaves that button's text and click behaviour
                // unchanged.
                if (iconBean != null) {
                    textView.setText(iconBean.getTitle());
                    textView.setOnClickListener(new OnHomeMenuClickListener(iconBean));
                }
            }
            if (!loadMoments) {
                loadMoments = true;
                Message msg = mHandler.obtainMessage(CODE_PRELOAD_WEB_VIEW);
                mHandler.sendMessageDelayed(msg,500);
            }

            //补充版本检查
            Message checkVersionMsg = mHandler.obtainMessage(CODE_CHECK_VERSION);
            mHandler.sendMessageDelayed(checkVersionMsg,1000);

        }

    }


    //根据tag查找对应的菜单数据
    private InitBean.IconBean getMenuBeanByTag(String tag, List<InitBean.IconBean> iconBeans) {
        // Returns the first icon whose getIcon equals the tag, or null when none match; the icons
        // list must not be null.
        for (InitBean.IconBean iconBean: iconBeans) {
            if (tag.equals(iconBean.getIcon())) {
                return iconBean;
            }
        }
        return null;
    }

    //菜单点击监听
    private class OnHomeMenuClickListener implements View.OnClickListener {
        private InitBean.IconBean iconBean;

        public OnHomeMenuClickListener(InitBean.IconBean iconBean) {
            this.iconBean = iconBean;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getContext(), SecondMenuWebActivity.class);  //二级菜单Activity
            intent.putExtra("url", iconBean.getUrl());  //得到菜单url
            // The bean can go in as an extra only because IconBean is Serializable or Parcelable,
            // which is how the second-level screen receives it.
            intent.putExtra("iconBean", iconBean);
            getContext().startActivity(intent);
        }
    }

    //ice后台刷新数据
    public void refreshData() {
        InitDao initDao = new InitDao();
        // The callback ignores its result argument: initData reads the bean from appMap again, so
        // the refreshed data must already be stored there when the callback runs.
        initDao.requestInitial(new InitDao.IInitialBack() {
            @Override
            public void onInitialBack(InitBean result) {
                setRefreshing(false);
                dataLoaded = false;
                initData();
            }
        });
    }


    @OnClick(R.id.tv_day_prompt)
    void onDayPrompt() {
        InitBean initBean = (InitBean) appMap.get("key_initialization_bean");
        if (initBean != null) {
            List<InitBean.TopPictureBean> prompts = initBean.getTips();  //当日提示数据
            if (prompts != null && prompts.size() > 0) {
                Intent intent = new Intent(getActivity(), ArticleActivity.class);
                intent.putExtra("url", prompts.get(0).getUrl());
                getActivity().startActivity(intent);
            }
        }
    }

    //上下拉刷新监听
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshData();
        }
    };

    @Override
    public void setRefreshing(boolean isRefreshing) {
        // Called with false from the refresh callback to stop the pull-to-refresh spinner.
        swipe_container.setRefreshing(isRefreshing);
    }

    @Override
    public boolean canChildScrollUp() {
        // Refresh may start only when the carousel's top is at or below the container's top.
        // Example: a getTop of -20 means the content is scrolled, so this returns true and a pull
        // scrolls instead of refreshing.
        return image_brower == null || image_brower.getTop() < 0;
    }

    @OnClick(R.id.tv_meetings_more_read)
    void onMeetingsMoreRead() {
        InitBean initBean = (InitBean) appMap.get("key_initialization_bean");
        Intent intent = new Intent(getContext(), ArticleActivity.class);
        // Relies on a bean being cached when the link is tapped. The extra passes false for
        // gestureTextSizeAdjust, while the list-row taps do not set it.
        intent.putExtra("url",initBean.getMore1());
        intent.putExtra("gestureTextSizeAdjust",false);
        getContext().startActivity(intent);
    }

    @OnClick(R.id.tv_activities_more_read)
    void onActivitiesMoreRead() {
        InitBean initBean = (InitBean) appMap.get("key_initialization_bean");
        Intent intent = new Intent(getContext(), ArticleActivity.class);
        intent.putExtra("url",initBean.getMore2());
        intent.putExtra("gestureTextSizeAdjust",false);
        getContext().startActivity(intent);
    }

    //会议数据监听
    private class ConvertViewListener implements MListAdapter.OnConvertViewListener<InitBean.MeetingBean>{

        @Override
        public void convertView(int position, View view, ViewGroup parentView, InitBean.MeetingBean data) {
            ImageView imageView = view.findViewById(R.id.iv_image);
            // Loads each row's image from the bean's image URL with the "!184x136" suffix
            // appended; the rest of the row is left to MListAdapter.
            MyPicasso.with(getActivity()).load(data.getImage() + "!184x136").into(imageView);
        }

        @Override
        public InitBean.MeetingBean convertData(InitBean.MeetingBean data) {
            return null;
        }
    }

    //点击首页会议活动栏数据监听
    private class OnMeetingsItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes the list now held in appMap, which matches the shown rows only
            // while appMap holds the same bean that initData used to build the adapter.
            InitBean initBean = (InitBean) appMap.get("key_initialization_bean");
            List<InitBean.MeetingBean> meetingBeans = initBean.getMeetings();
            InitBean.MeetingBean meetingBean = meetingBeans.get(position);
            Intent intent = new Intent(getContext(),ArticleActivity.class);
            intent.putExtra("url",meetingBean.getUrl());
            getContext().startActivity(intent);
        }
    }

    //点击首页其他活动栏数据监听
    private class OnActivitiesItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            InitBean initBean = (InitBean) appMap.get("key_initialization_bean");
            List<InitBean.MeetingBean> activitiesBeans = initBean.getActivitys();
            InitBean.MeetingBean activitiesBean = activitiesBeans.get(position);
            Intent intent = new Intent(getContext(),ArticleActivity.class);
            intent.putExtra("url",activitiesBean.getUrl());
            getContext().startActivity(intent);
        }
    }


}
