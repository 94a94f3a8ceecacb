package com.mellafen.android.widget;

import java.util.Calendar;

/**
 * Date helpers of the withdrawal screen.
 */
public class DateUtil {

    private static final String[] WEEK_DAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    private DateUtil() {
    }

    /** Today's weekday in Chinese, "星期一" to "星期日". */
    public static String getWeek() {
        return WEEK_DAYS[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1];
    }
}
