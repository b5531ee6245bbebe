/*
 * A lazily created singleton that turns a millisecond timestamp into a relative Chinese label, and
 * falls back to a date format once two or more days have passed. The constructor registers the
 * instance with SingletonManager. Its release callback drops the reference for lifecycles at or
 * above PERSISTENT_FIRST, so the next get builds and registers a fresh instance. The String
 * overloads parse yyyy-MM-dd HH:mm:ss first and return empty text on a parse error.
 */
package cn.com.zennotor.lib.core.tool;

import cn.com.zennotor.lib.core.cache.SingletonListener;
import cn.com.zennotor.lib.core.cache.SingletonManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 把毫秒时间戳转成好看的字符串，例如：刚刚、56分钟前、昨天等。
 */
public class HumanizeDate implements SingletonListener{
    // singleton instance
    private static volatile HumanizeDate singleton;
    // seconds
    final int SECOND = 1;
    // minute
    final int MINUTE = 60* SECOND;
    // hour
    final int HOUR = 60* MINUTE;
    // day
    final int DAY = 24* HOUR;

    /**
     * Default date pattern for getTime, with month and day not zero-padded, for example 3月5日. The
     * getters below return these same shared instances.
     */
    private SimpleDateFormat duplexMDFormat = new SimpleDateFormat("M月d日");
    /**
     * Date pattern used by getTimeWithHm, for example 3-5.
     */
    private SimpleDateFormat singleMDFormat = new SimpleDateFormat("M-d");
    private SimpleDateFormat fullFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * 24-hour time that getTimeWithHm appends, for example 09:07.
     */
    private SimpleDateFormat duplexHMFormat = new SimpleDateFormat("HH:mm");

    private HumanizeDate() {
        SingletonManager.get().registerListener(this);
    }

    /**
     * 获取单例实例
     */
    public static HumanizeDate get() {
        // Double-checked locking. Because singleton is volatile, the unlocked first read sees a
        // fully constructed instance.
        if (singleton == null) {
            synchronized (HumanizeDate.class) {
                if (singleton == null) {
                    singleton = new HumanizeDate();
                }
            }
        }
        return singleton;
    }

    /**
     * 释放单例持有的资源，SingletonManager回调该方法
     *
     * @param lifecycle
     */
    @Override
    public void release(int lifecycle) {
        // Lower lifecycle values keep the instance alive. Clearing the field does not unregister
        // the listener.
        if (lifecycle >= SingletonManager.PERSISTENT_FIRST) {
            singleton = null;
        }
    }

    /**
     * @param time 13位数字的long型，相当于是从1970年到现在的毫秒数
     */
    public String getTime(long time) {
        return getTime(time, duplexMDFormat);
    }

    /**
     * @param time 13位数字的long型，相当于是从1970年到现在的毫秒数
     * @param simpleDateFormat 格式化串
     */
    public String getTime(long time, SimpleDateFormat simpleDateFormat) {
        long currentTime = System.currentTimeMillis();
        // Elapsed whole seconds, and a future time gives a negative value and an empty label.
        // Examples: 40 s gives 刚刚, 125 s gives 2 minutes and so 2分钟前, 7200 s gives 2小时前, and 86400
        // to 172799 s gives 昨天.
        long interval = (currentTime - time)/1000;
        String s;
        if (interval < 0) {
            s = "";
        } else if (interval < HOUR){
            int minutes = (int)(interval/MINUTE);
            if(minutes == 0){
                s = "刚刚";
            }else {
                s = String.format("%s分钟前", minutes);
            }
        } else if (interval < DAY) {
            int hours = (int)(interval/HOUR);
            s = String.format("%s小时前" , hours);
        } else if (interval < DAY * 2) {
            s = "昨天";
        } else {
            s = simpleDateFormat.format(new Date(time));
        }

        return s;
    }

    /**
     * 在getTime(long time)的基础上，如果时间在24小时之前，加上时分。
     */
    public String getTimeWithHm(long time) {
        String result = getTime(time, singleMDFormat);
        long currentTime = System.currentTimeMillis();
        long interval = (currentTime - time)/1000;
        // Time is appended only after more than 86400 s, and this includes the 昨天 case, for
        // example 30 h ago gives 昨天 09:07. Exactly 86400 s gives 昨天 with no time.
        if(interval > DAY) {
            String timeStr = duplexHMFormat.format(new Date(time));
            result += " ";
            result += timeStr;
        }

        return result;
    }

    /**
     * @param time 格式为 yyyy-MM-dd HH:mm:ss 的时间字符串
     */
    public String getTimeWithHm(String time) {
        String result;
        try {
            // Parsing uses the default time zone, and the whole string must match the pattern from
            // its start.
            Date date = fullFormat.parse(time);
            result = getTimeWithHm(date.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            result = "";
        }

        return result;
    }

    /**
     * @param time 格式为 yyyy-MM-dd HH:mm:ss 的时间字符串
     */
    public String getTime(String time) {
        String result;
        try {
            Date date = fullFormat.parse(time);
            result = getTime(date.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
            result = "";
        }

        return result;
    }

    public SimpleDateFormat getDuplexMDFormat() {
        return duplexMDFormat;
    }

    public SimpleDateFormat getSingleMDFormat() {
        return singleMDFormat;
    }

    public SimpleDateFormat getFullFormat() {
        return fullFormat;
    }

    public SimpleDateFormat getDuplexHMFormat() {
        return duplexHMFormat;
    }
}
