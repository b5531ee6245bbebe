/*
 * Holds the home-screen initialization data in one Serializable object: picture lists, meeting and
 * activity lists, menu icons, per-column topic pages, several titles and links, and version
 * information. It has no setters, so the fields are filled by deserialization that matches field
 * names. The nested classes describe the list items. TopPictureBean is a picture with a title and
 * article url. MeetingBean is a list row built on RbBean. IconBean is a menu entry that can be put
 * into an Intent as a Parcelable. PageSubjectBean is a tab title with a page link.
 */
package cn.com.zennotor.party.model;

import android.os.Parcel;
import android.os.Parcelable;

import cn.com.zennotor.lib.core.model.RbBean;

import java.io.Serializable;
import java.util.List;

/**
 * 初始化数据（/api/v1.0/home 返回），字段名与服务器 JSON 一致，缓存在 appMap 的 key_initialization_bean 下
 */
public class InitBean implements Serializable {

    /** 首页轮播图 */
    private List<TopPictureBean> tops;
    /** 当日提示 */
    private List<TopPictureBean> tips;
    /** 会议活动 */
    private List<MeetingBean> meetings;
    /** 其他活动 */
    private List<MeetingBean> activitys;
    /** 首页菜单 */
    private List<IconBean> icons;
    /** 各栏目的专题页 */
    private List<PageSubjectBean> page2;
    /**
     * page3 and page4 have the same shape as page2: topic pages for later columns.
     */
    private List<PageSubjectBean> page3;
    private List<PageSubjectBean> page4;
    /**
     * Column titles; page5 differs from the others in being a single string rather than a list of
     * topic pages.
     */
    private String page2_title;
    private String page3_title;
    private String page4_title;
    private String page5_title;
    private String page5;
    /** 首页标题栏右侧的介绍页 */
    private String readme;
    /** 会议活动“更多” */
    private String more1;
    /** 其他活动“更多” */
    private String more2;
    /** 版本检查 */
    private VersionBean android_checker;

    /**
     * The fields have no initial values, so every getter returns null for anything the data never
     * filled; callers check lists and strings before use.
     */
    public List<TopPictureBean> getTops() {
        return tops;
    }

    public List<TopPictureBean> getTips() {
        return tips;
    }

    public List<MeetingBean> getMeetings() {
        return meetings;
    }

    public List<MeetingBean> getActivitys() {
        return activitys;
    }

    public List<IconBean> getIcons() {
        return icons;
    }

    public List<PageSubjectBean> getPage2() {
        return page2;
    }

    public List<PageSubjectBean> getPage3() {
        return page3;
    }

    public List<PageSubjectBean> getPage4() {
        return page4;
    }

    public String getPage2_title() {
        return page2_title;
    }

    public String getPage3_title() {
        return page3_title;
    }

    public String getPage4_title() {
        return page4_title;
    }

    public String getPage5_title() {
        return page5_title;
    }

    public String getPage5() {
        return page5;
    }

    public String getReadme() {
        return readme;
    }

    public String getMore1() {
        return more1;
    }

    public String getMore2() {
        return more2;
    }

    public VersionBean getAndroid_checker() {
        return android_checker;
    }

    /**
     * 图片及标题（轮播图、当日提示），url 为文章地址
     */
    public static class TopPictureBean implements Serializable {
        /**
         * Filled by name from the data; image is the picture to load and url the article to open.
         */
        private String title;
        private String url;
        private String image;

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public String getImage() {
            return image;
        }
    }

    /**
     * 会议、活动列表项，列表项布局中的 IIceUI 控件按字段名（title 等）显示
     */
    public static class MeetingBean extends RbBean implements Serializable {
        /**
         * title has no getter here; only image and url are read in code.
         */
        private String title;
        private String image;
        private String url;

        public String getImage() {
            return image;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * 首页菜单，icon 与 ll_home_menu 下 TextView 的 tag 对应；以 "iconBean" 放入 Intent
     */
    public static class IconBean implements Parcelable {
        /**
         * icon is the key that matches a menu entry; title and url describe what it opens.
         */
        private String icon;
        private String title;
        private String url;

        public IconBean() {
        }

        /**
         * Reads icon, title and url in the same order writeToParcel writes them; any change must
         * be made in both places.
         */
        protected IconBean(Parcel in) {
            icon = in.readString();
            title = in.readString();
            url = in.readString();
        }

        public String getIcon() {
            return icon;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(icon);
            dest.writeString(title);
            dest.writeString(url);
        }

        /**
         * Lets Android rebuild an IconBean read from an Intent extra.
         */
        public static final Creator<IconBean> CREATOR = new Creator<IconBean>() {
            @Override
            public IconBean createFromParcel(Parcel in) {
                return new IconBean(in);
            }

            @Override
            public IconBean[] newArray(int size) {
                return new IconBean[size];
            }
        };
    }

    /**
     * 栏目中的专题页：title 为标签名，link 为页面地址
     */
    public static class PageSubjectBean implements Serializable {
        /**
         * title is shown as a tab label and link is the page that tab loads.
         */
        private String title;
        private String link;

        public String getTitle() {
            return title;
        }

        public String getLink() {
            return link;
        }
    }
}
