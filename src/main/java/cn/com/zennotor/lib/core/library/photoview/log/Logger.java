package cn.com.zennotor.lib.core.library.photoview.log;

/**
 * 日志打印的封装类，方便外部使用时改成第三方日志库，
 * 比如LogCat, logger
 *
 */
public interface Logger {
    /**
     * Send a verbose message
     * @param tag   tag
     * @param msg   message
     * @return  int
     */
    public int v(String tag, String msg);

    /**
     *
     * @param tag   tag
     * @param msg   message
     * @param tr    throwable
     * @return  int
     */
    public int v(String tag, String msg, Throwable tr);

    /**
     * Send a debug message
     * @param tag   tag
     * @param msg   message
     * @return  int
     */
    public int d(String tag, String msg);

    /**
     *
     * @param tag   tag
     * @param msg   message
     * @param tr    throwable
     * @return  int
     */
    public int d(String tag, String msg, Throwable tr);

    /**
     * Send an information message
     * @param tag   tag
     * @param msg   message
     * @return  int
     */
    public int i(String tag, String msg);

    /**
     *
     * @param tag   tag
     * @param msg   message
     * @param tr    throwable
     * @return  int
     */
    public int i(String tag, String msg, Throwable tr);

    /**
     * Send a warning message
     * @param tag   tag
     * @param msg   message
     * @return  int
     */
    public int w(String tag, String msg);

    /**
     *
     * @param tag   tag
     * @param msg   message
     * @param tr    throwable
     * @return  int
     */
    public int w(String tag, String msg, Throwable tr);

    /**
     * Send an error message
     * @param tag   tag
     * @param msg   message
     * @return  int
     */
    public int e(String tag, String msg);

    /**
     *
     * @param tag   tag
     * @param msg   message
     * @param tr    throwable
     * @return  int
     */
    public int e(String tag, String msg, Throwable tr);
}
