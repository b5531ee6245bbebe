/*
 * Thin wrappers over android.util.Log, plus a helper that appends one UTF-8 line to a file. The
 * helper first creates any missing parent directories and closes the stream even when writing
 * fails.
 */
package cn.com.zennotor.lib.core.tool;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * 日志工具
 */
public class LogUtils {

    public static void v(String tag, String msg) {
        // String.valueOf passes a null message on as the text "null".
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * 将一行文字追加到文件末尾，文件所在目录不存在时先创建
     *
     * @param file 日志文件
     * @param msg  内容
     */
    public static void output(File file, String msg) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Writer writer = null;
        try {
            // The second argument, true, appends to the existing content. Any IOException, such as
            // a directory that could not be created, is printed and swallowed.
            writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
            writer.write(msg);
            writer.write("\n");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
