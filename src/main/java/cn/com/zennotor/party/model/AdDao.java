/*
 * Keeps the ad image on disk in step with the latest ad bean. downloadImage looks up the newest
 * mode-2 row. If its time matches the incoming bean and its file still exists, it only sets the
 * shared flag. Otherwise it downloads the image asynchronously into an "ad" folder under the
 * client image path. On success it removes the old file and the old rows, saves the new bean and
 * sets adPictureDownloaded. An empty url or file name clears the mode-2 rows instead.
 */
package cn.com.zennotor.party.model;

import android.content.Context;
import android.text.TextUtils;

import cn.com.zennotor.lib.core.config.RbConst;
import cn.com.zennotor.lib.core.db.RbDao;
import cn.com.zennotor.lib.core.net.RbDownloadTask;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class AdDao extends RbDao<AdBean>{
    /**
     * Static, so it is shared by every AdDao; set true when a usable image is on disk, whether
     * reused or newly downloaded, and never reset here.
     */
    public static boolean adPictureDownloaded = false;
    public AdDao(Context context) {
        super(context);
    }

    /**
     * Descending _id order makes the first result the most recently inserted row; returns null
     * when nothing matches or the query throws, since the exception is only printed.
     */
    public AdBean getLastAdBean(int mode) {
        List<AdBean> existAds = new ArrayList<>();
        try {
            QueryBuilder<AdBean, Long> queryBuilder = this.dao.queryBuilder();
            queryBuilder.where().eq("mode", mode);
            queryBuilder.orderBy("_id", false); // descending
            existAds = this.dao.query(queryBuilder.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if(existAds != null && existAds.size() > 0) {
            return existAds.get(0);
        }
        return null;
    }

    /**
     * Removes every row of the given mode; an SQL error is printed and swallowed, leaving the rows
     * in place.
     */
    public void deleteByMode(int mode) {
        DeleteBuilder<AdBean, Long> dbd = dao.deleteBuilder();
        try {
            dbd.where().eq("mode", mode);
            this.dao.delete(dbd.prepare());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public boolean needDownloadImage() {
        return true;
    }

    /**
     * Mutates bean: its mode becomes 2 here and, on success, its imageLocalPath is set.
     */
    public void downloadImage(final AdBean bean) {
        AdDao adDao = new AdDao(this.mContext);
        final AdBean existBean = adDao.getLastAdBean(2);
        bean.setMode(2);
        final String imageUrl = bean.getUrl();
        final String imageName = getFileNameByUrl(bean.getUrl());
        // A url ending in "/" gives an empty file name, so no download starts and any stale mode-2
        // rows are dropped.
        if(TextUtils.isEmpty(imageUrl) || TextUtils.isEmpty(imageName)) {
            adDao.deleteByMode(2);
            return;
        }
        // Reuse the already downloaded image when the ad has not changed
        if(existBean != null && existBean.getTime() == bean.getTime()) {
            final String path = existBean.getImageLocalPath();
            if(!TextUtils.isEmpty(path)) {
                File imageFile = new File(path);
                if(imageFile.exists()) {
                    adPictureDownloaded = true;
                    return;
                }
            }
        }
        // For a url ending in "/img/a.png" the file goes to CLIENT_IMAGE_PATH/ad/a.png, so two
        // urls with the same last segment share one file.
        final String path = RbConst.CLIENT_IMAGE_PATH + File.separator + "ad" + File.separator  + imageName;
        RbDownloadTask task = new RbDownloadTask(this.mContext, path, new RbDownloadTask.DownloadListener() {
            @Override
            public void onProgress(Integer... progress) {

            }

            @Override
            public void onSuccess(String imageUrl, String savePath) {

                final AdDao adDao = new AdDao(mContext);
                if(existBean != null) {
                    String oldPath = existBean.getImageLocalPath();
                    if(!TextUtils.isEmpty(oldPath)) {
                        File file = new File(oldPath);
                        // When the new path equals the old one the download has just overwritten
                        // that file, so deleting it would lose the new image.
                        if(file.exists() && !oldPath.equals(path)) {
                            file.delete();
                        }
                    }
                    // existBean came from getLastAdBean(2), so this clears the old mode-2 rows
                    // before the new bean is saved.
                    adDao.deleteByMode(existBean.getMode());
                }
                bean.setImageLocalPath(path);
                // The save comes after the delete, so getLastAdBean(2) now returns this bean and
                // the next call can compare its time.
                adDao.save(bean, "time");
                adPictureDownloaded = true;
            }

            @Override
            public void onCancel() {

            }

            // A failed download leaves the old rows, the old file and the flag untouched.
            @Override
            public void onFailed() {

            }
        });
        task.execute(imageUrl);

    }

    /**
     * Returns the text after the last "/": "a/b.png" gives "b.png", "b.png" with no slash gives
     * the whole string, "a/" gives "", and null gives null.
     */
    private String getFileNameByUrl(String url) {
        if(url != null) {
            int position = url.lastIndexOf("/");
            if(url.length() > position) {
                return url.substring(position + 1);
            }
        }
        return null;
    }

}
