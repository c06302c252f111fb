/*
 * Turns millisecond durations into clock-style strings: formatHms zero-pads every field, while
 * formatDurationWithUnit shows fractional seconds below one second and leaves hours unpadded.
 */
package com.lordavia.common;

import java.text.DecimalFormat;
import java.util.Formatter;
import java.util.Locale;

/**
 * 时间格式工具类
 */

public class TimeFormatter {

    /**
     * 格式化时间为 时分秒 格式
     * @param time
     * @return
     */
    public static String formatHms(long time) {
        // Milliseconds are truncated to whole seconds, and the format switches from mm:ss to
        // hh:mm:ss at 3600 seconds; for example 3725000 ms gives 3725 s and "01:02:05", and 59999
        // ms gives "00:59".
        Long timeL = time / 1000;
        int second = timeL.intValue();
        if (timeL < 60) {
            if (timeL < 10) {
                return "00:0" + second;
            } else {
                return "00:" + second;
            }
        } else if (timeL < 3600) {
            int minute = (int) (timeL / 60);
            int leftSecond = (int) (timeL % 60);

            String minuteS = "" + minute;
            String secondS = "" + leftSecond;
            if (minute < 10) {
                minuteS = "0" + minute;
            }
            if (leftSecond < 10) {
                secondS = "0" + leftSecond;
            }
            return minuteS + ":" + secondS;
        } else {
            int hour = (int) (timeL / 3600);
            int minute = (int) (timeL % 3600 / 60);
            int leftSecond = (int) (timeL % 60);

            String hourS = "" + hour;
            String minuteS = "" + minute;
            String secondS = "" + leftSecond;
            if (hour < 10) {
                hourS = "0" + hour;
            }
            if (minute < 10) {
                minuteS = "0" + minute;
            }
            if (leftSecond < 10) {
                secondS = "0" + leftSecond;
            }
            return hourS + ":" + minuteS + ":" + secondS;
        }
    }

    public static final String formatDurationWithUnit(long milliSecond,String unit) {
        if(milliSecond < 1000){
            // Below one second the value is shown as seconds with two decimals followed by unit,
            // so 250 ms gives "0.25" plus unit; DecimalFormat uses the default locale's decimal
            // separator.
            return new DecimalFormat("0.00").format(milliSecond/1000.0)+unit;
        }
        long totalSecond = milliSecond / 1000;
        if (totalSecond <= 0)
            return "--:--";

        final int seconds = (int) (totalSecond % 60);
        final int minutes = (int) (totalSecond / 60 % 60);
        final int hours = (int) (totalSecond / 3600);
        StringBuilder formatBuilder = new StringBuilder();
        formatBuilder.setLength(0);
        Formatter mFormatter = new Formatter(formatBuilder, Locale.getDefault());

        String result = "";
        // The unit is appended only in the sub-second branch; here 3725000 ms gives "1:02:05" and
        // 65000 ms gives "01:05".
        final String timeformat = hours > 0 ? "%d:%02d:%02d" : "%02d:%02d";
        if (hours > 0) {
            result = mFormatter.format(timeformat, hours, minutes, seconds).toString();
        } else {
            result = mFormatter.format(timeformat, minutes, seconds).toString();
        }
        mFormatter.close();
        return result;
    }
}
