package cn.com.zennotor.lib.core.config;

import android.os.Environment;

import cn.com.zennotor.lib.core.RbApplication;

import java.io.File;

/**
 * 常量
 */
public class RbConst {

    /** 固定的日志tag开头 */
    public static final String TAG_BEGIN = "==GXRB==";

    /** 目录固定就一个NGJB 再加子目录就是客户端名 */
    public static final String GXRB_FOLDER_NAME = "NGJB";

    /** 建立所以文件的根路径*/
    public static final String GXRB_FOLDER_PATH = Environment.getExternalStorageDirectory().getPath()+File.separator+GXRB_FOLDER_NAME;

    /** client目录路径 */
    public static final String CLIENT_FOLDER_PATH = GXRB_FOLDER_PATH + File.separator + RbApplication.get().getClientFolderName();

    /** cache目录路径 */
    public static final String CLIENT_CACHE_PATH = CLIENT_FOLDER_PATH +File.separator+"cache";

    /** cache目录 images 目录路径 */
    public static final String CLIENT_IMAGE_PATH = CLIENT_CACHE_PATH +File.separator+"images";

    /** cache目录 log 目录路径 */
    public static final String CLIENT_LOG_PATH = CLIENT_CACHE_PATH +File.separator+"log";

    /**  WebView 默认文字缩放percent */
    public static final int WEB_VIEW_TEXT_ZOOM = 100;

}
