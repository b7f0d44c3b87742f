package com.brarovia.love99.Utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Screen size, dp conversion and display texts for times.
 */
public class ImageUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    // How long ago: 刚刚, N分钟前, N小时前, N天前, then the date.
    public static String millisToTime(long millis) {
        long minutes = (System.currentTimeMillis() - millis) / 60000;
        if (minutes < 1)
            return "刚刚";
        if (minutes < 60)
            return minutes + "分钟前";
        if (minutes < 24 * 60)
            return minutes / 60 + "小时前";
        if (minutes < 30 * 24 * 60)
            return minutes / (24 * 60) + "天前";
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    // Clock time for today, month-day and clock time for other days.
    public static String millisToCurrentTime(long millis) {
        boolean today = TimeUtils.getTime(millis, TimeUtils.DATE_FORMAT_DATE)
                .equals(TimeUtils.getTime(System.currentTimeMillis(), TimeUtils.DATE_FORMAT_DATE));
        return new SimpleDateFormat(today ? "HH:mm" : "MM-dd HH:mm").format(new Date(millis));
    }

    // "yyyy-MM-dd HH:mm:ss" to epoch millis; 0 when the text does not parse.
    public static long dateToMillis(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime();
        } catch (Exception e) {
            return 0;
        }
    }
}
