/*
 * ORMLite-mapped record for one cached ad image: the server time stamp, remote image url, link,
 * countdown, the local path of the downloaded file and a mode that splits rows into groups. AdDao
 * reads the newest row of a mode and compares its time with an incoming bean to decide whether to
 * download again. After a successful download it fills imageLocalPath and saves the bean. The
 * nested AdBeanWrapper only pairs an ad bean with a start-page bean.
 */
package cn.com.zennotor.party.model;

import cn.com.zennotor.lib.core.model.RbBean;
import cn.com.zennotor.lib.core.model.StoreClearable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable
public class AdBean extends RbBean implements Serializable, StoreClearable{
    /**
     * AdDao.downloadImage compares this with the stored row's time; equal values plus an existing
     * file mean the image is reused.
     */
    @DatabaseField
    private long time;
    @DatabaseField
    private String url;
    @DatabaseField
    private String link;
    @DatabaseField
    private int countdown;
    /**
     * Set only after a successful download; a later download deletes the file named here unless
     * the new path is the same.
     */
    @DatabaseField
    private String imageLocalPath;
    /**
     * Row group used by AdDao queries and deletes; downloadImage forces it to 2.
     */
    @DatabaseField
    private int mode;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getCountdown() {
        return countdown;
    }

    public void setCountdown(int countdown) {
        this.countdown = countdown;
    }

    public String getImageLocalPath() {
        return imageLocalPath;
    }

    public void setImageLocalPath(String imageLocalPath) {
        this.imageLocalPath = imageLocalPath;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Non-static inner class, so an instance can only be created through an enclosing AdBean.
     */
    public class AdBeanWrapper {
        private AdBean ad;
        private AdBean startPage;

        public AdBean getAd() {
            return ad;
        }

        public void setAd(AdBean ad) {
            this.ad = ad;
        }

        public AdBean getStartPage() {
            return startPage;
        }

        public void setStartPage(AdBean startPage) {
            this.startPage = startPage;
        }
    }

}
