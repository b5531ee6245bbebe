/*
 * Static helpers for assets, directories and bitmaps. They read an asset into a UTF-8 string,
 * total a directory's size recursively, and format a byte count as a two-decimal B/KB/MB/GB label.
 * They also delete a directory tree from the leaves up and JPEG-compress a bitmap into Base64
 * text. Asset reading reports failure as null and deletion reports it as false.
 */
package cn.com.zennotor.lib.core.tool;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.util.Base64;

import cn.com.zennotor.lib.core.RbApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件工具类。
 */
public class FileUtils {

    /**
     * Copies the asset stream into memory in 1 KB chunks and decodes it as UTF-8. Returns null
     * when the asset cannot be opened or read.
     */
    public static String getStringFromAssets(String fileName) {

        String Result = null;

        AssetManager assetManager = RbApplication.get().getApplication().getAssets();

        try {
            InputStream inputStream = assetManager.open(fileName);

            ByteArrayOutputStream fos = new ByteArrayOutputStream();

            byte[] tmp = new byte[1024];
            int len;
            while ((len = inputStream.read(tmp)) != -1) {
                fos.write(tmp, 0, len);
            }
            inputStream.close();
            fos.close();

            Result = fos.toString("utf-8");

        } catch (IOException e) {
            // 读取失败时返回null
        }

        return Result;

    }

    /**
     * Summary:取得文件夹大小（字节数）。
     */
    public static long getDirectorySize(File dir) {

        long size = 0;
        // A null argument, a plain file and a directory whose listing fails (listFiles returns
        // null) all give 0.
        if (dir == null) {
            return size;
        }
        if (!dir.isDirectory()) {
            return size;
        }

        File[] files = dir.listFiles();
        if (files == null) {
            return 0;
        }

        for (File file : files) {
            if (file.isFile()) {
                size += file.length();
            } else if (file.isDirectory()) {
                // The subdirectory's own length is added before its contents. File.length is
                // unspecified for directories, so the total may include a small amount per
                // directory.
                size += file.length();
                size += getDirectorySize(file); // 如果遇到子目录则通过递归调用继续统计
            }
        }


        return size;

    }

    /**
     * 转换文件大小
     *
     * @param fileSize = 457324 或者 2736630 或者 26546326326
     * @return 446.60KB 或者 2.60MB 或者 24.72GB
     */
    public static String formatFileSize(long fileSize) {
        String fileSizeString = null;

        int sub_string = 0;
        // The thresholds are 2^30, 2^20 and 2^10. The float quotient's text is padded with 000 and
        // cut two characters after the dot, which truncates rather than rounds. For example,
        // 457324 / 1024 = 446.60156, padded to 446.60156000, gives 446.60KB, and 1024 gives 1.0000
        // and so 1.00KB.
        if (fileSize >= 1073741824) {
            sub_string = String.valueOf((float) fileSize / 1073741824).indexOf(".");
            fileSizeString = ((float) fileSize / 1073741824 + "000").substring(0, sub_string + 3) + "GB";
        } else if (fileSize >= 1048576) {
            sub_string = String.valueOf((float) fileSize / 1048576).indexOf(".");
            fileSizeString = ((float) fileSize / 1048576 + "000").substring(0, sub_string + 3) + "MB";
        } else if (fileSize >= 1024) {
            sub_string = String.valueOf((float) fileSize / 1024).indexOf(".");
            fileSizeString = ((float) fileSize / 1024 + "000").substring(0, sub_string + 3) + "KB";
        } else if (fileSize < 1024) {
            // Values below 1024, negatives included, are shown as whole bytes, for example 512
            // gives 512B.
            fileSizeString = Long.toString(fileSize) + "B";
        }
        return fileSizeString;
    }

    /**
     * 递归删除文件夹
     *
     * @param dir 要删除的根目录
     * @return 是否成功删除
     */
    public static boolean deleteDirectory(File dir) {
        boolean isSuccess = true;
        // listFiles returns null for a plain file or an unreadable path. In that case only
        // dir.delete runs, so a single file passed here is deleted too. A null dir throws
        // NullPointerException.
        File[] files = dir.listFiles();
        if (files != null) {
            // Children are removed first, because a directory can only be deleted once it is
            // empty.
            for (File f : files) {
                // 判断是否为文件夹
                if (f.isDirectory()) {
                    isSuccess = deleteDirectory(f);
                } else {
                    if (!f.delete()) {
                        isSuccess = false;
                    }
                }
            }
        }

        // The root itself is deleted only when no failure is recorded at that point.
        if (isSuccess) {
            isSuccess = dir.delete();
        }

        return isSuccess;
    }

    /**
     * Uses JPEG at quality 50, and JPEG keeps no alpha channel. Base64.DEFAULT wraps the output
     * with line breaks every 76 characters.
     */
    public static String Bitmap2StrByBase64(Bitmap bit) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bit.compress(Bitmap.CompressFormat.JPEG, 50, bos);
        byte[] bytes = bos.toByteArray();
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }


    /**
     * compress is the JPEG quality from 0 to 100. Bitmap.compress throws IllegalArgumentException
     * for values outside that range.
     */
    public static String Bitmap2StrByBase64(Bitmap bit, int compress) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bit.compress(Bitmap.CompressFormat.JPEG, compress, bos);
        byte[] bytes = bos.toByteArray();
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

}
