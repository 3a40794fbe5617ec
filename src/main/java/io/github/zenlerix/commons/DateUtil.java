package io.github.zenlerix.commons;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

    /**
     * The date the text gives in that style; null when it does not parse.
     */
    public static Date stringToDate(String date, DateStyle style) {
        try {
            // A new format on each call, as one SimpleDateFormat must not be shared across
            // threads.
            return new SimpleDateFormat(style.getValue()).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
