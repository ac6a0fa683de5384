/*
 * Gathers static helpers used across the app: input checks with regular expressions, date
 * formatting and conversion between calendar periods and epoch milliseconds, money and percentage
 * text, screen, touch and keyboard handling, image-crop launching, dialogs, device and package
 * details, and the naming of per-book storage keys. The SharedDateFormat fields are process-wide
 * instances whose format and parse take the instance lock, and the day-truncation helpers reach
 * local midnight by formatting with chineseDateFormat and parsing the text back. Each key builder
 * joins a prefix, the encryptName result and either the user id or, when the id is 8888 (the value
 * getCurrentUserId returns with no current UserInfo), the identifier from getDeviceId, which is
 * created once and then kept in SharedPrefsUtil.
 */
package com.lanvolin.squirrelaccountbook.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.dialog.CustomDialog;
import com.lanvolin.squirrelaccountbook.model.UserInfo;
import com.lanvolin.squirrelaccountbook.utils.cropimage.CropImageBuilder;

import java.io.File;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Silences the lint warning for SimpleDateFormat built without an explicit Locale; every pattern
 * below uses the device default locale and time zone.
 */
@SuppressLint("SimpleDateFormat")
public class CommonUtils {
    /**
     * This calendar is fixed to GMT+8 and is created once when the class loads. The
     * SimpleDateFormat fields below use the device's default zone and locale. They are shared by
     * the main thread and the background loads, so each formats and parses one call at a time.
     */
    private static Calendar calendar = Calendar
            .getInstance(TimeZone.getTimeZone("GMT+8:00"));
    /**
     * Parsing with these patterns needs the literal separators to match exactly, so text written
     * by one field can only be read back by the same field.
     */
    public static SimpleDateFormat monthDayTimeFormat = new SharedDateFormat("MM.dd HH:mm:ss");
    public static SimpleDateFormat dotDateFormat = new SharedDateFormat("yyyy.MM.dd");
    public static SimpleDateFormat dotDateTimeFormat = new SharedDateFormat("yyyy.MM.dd.HH.mm.ss");
    public static SimpleDateFormat chineseDateTimeFormat = new SharedDateFormat("yyyy年MM月dd日HH:mm:ss");
    public static SimpleDateFormat dashDateTimeMillisFormat = new SharedDateFormat("yyyy-MM-dd-HH:mm:ss-SSS");
    public static SimpleDateFormat timeFormat = new SharedDateFormat("HH:mm:ss");
    public static SimpleDateFormat shortTimeFormat = new SharedDateFormat("HH:mm");
    public static SimpleDateFormat chineseDateFormat = new SharedDateFormat("yyyy年MM月dd日");
    public static SimpleDateFormat shortChineseDateFormat = new SharedDateFormat("yy年MM月dd日");
    public static SimpleDateFormat chineseMonthDayFormat = new SharedDateFormat("MM月dd日");
    public static SimpleDateFormat chineseYearMonthFormat = new SharedDateFormat("yyyy年MM月");
    public static SimpleDateFormat yearFormat = new SharedDateFormat("yyyy");
    public static SimpleDateFormat monthFormat = new SharedDateFormat("MM");
    public static SimpleDateFormat dayFormat = new SharedDateFormat("dd");
    /**
     * The quotes keep IMG literal rather than pattern letters, so the output is IMG_ followed by
     * yyyyMMdd_HHmmss.
     */
    public static SimpleDateFormat imageFileNameFormat = new SharedDateFormat("'IMG'_yyyyMMdd_HHmmss");

    /**
     * Only the two core methods are overridden; DateFormat's format(Date) and parse(String)
     * delegate to them, so every call through the public fields takes this instance's lock.
     */
    private static class SharedDateFormat extends SimpleDateFormat {
        SharedDateFormat(String pattern) {
            super(pattern);
        }

        @Override
        public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
            return super.format(date, toAppendTo, pos);
        }

        @Override
        public synchronized Date parse(String text, ParsePosition pos) {
            return super.parse(text, pos);
        }
    }

    /**
     * 日志相关
     */
    public static void ignoreText(String text) {}

    /**
     * The body is empty, so calls have no effect.
     */
    public static void ignoreMessage(String text) {}

    /**
     * 检测是否是浮点数字
     */
    public static boolean isNumber(String str) {
        // String.matches must consume the whole string, so each branch acts as a full pattern even
        // though ^ and $ sit only on the outer ones. For example "12.5" and "3." match the first
        // branch, "0" the third and "-0.50" the fourth, while "007", ".5" and "" match none; a
        // null str throws NullPointerException.
        String regex = "^(-?[1-9]\\d*\\.?\\d*)|(-?0\\.\\d*[1-9])|(-?[0])|(-?[0]\\.\\d*)$";
        if (str.matches(regex)) {
            return true;
        }
        return false;
    }
    /**
     * Accepts only ASCII letters and digits, at least one, so an empty string returns false; the
     * pattern is compiled again on every call.
     */
    public static boolean isAlphanumeric(String s) {
        String regExp = "^[A-Za-z0-9]+$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(s);
        return m.matches();
    }



    /**
     * 检测是否是手机号
     */
    public static boolean isPhoneNumber(String mobiles) {
        // Requires exactly 11 digits starting with 1 whose next two digits fall in the listed
        // groups, e.g. 13 with any digit, 17 with only 0, 1, 3, 6, 7 or 8, or exactly 106; spaces,
        // a plus sign or a country code make it fail.
        Pattern r = Pattern
                .compile("^1(([3][0123456789])|([5][012356789])|([8][0123456789])|([7][013678])|([4][245789])|([0][6]))[0-9]{8}$");
        Matcher m = r.matcher(mobiles);
        return m.matches();
    }

    /**
     * 检测是否是邮箱
     */
    public static boolean isEmail(String mails) {
        Pattern pattern = Pattern
                .compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
        Matcher m = pattern.matcher(mails);
        return m.matches();
    }

    /**
     * 是否为空
     */
    public static boolean isEmpty(String str) {
        // Null counts as empty; a string of only spaces does not.
        return (null == str || str.length() == 0);
    }

    /**
     * 是否包含 特殊字符
     */
    public static boolean hasNoForbiddenChars(String str) {
        // Because of the anchors, find succeeds only when every character is an ASCII letter or
        // digit, a CJK ideograph in U+4E00..U+9FA5, a Unicode punctuation mark, or one of the
        // curly quotes.
        String regEx = "^[A-Za-z\\d\\u4E00-\\u9FA5\\p{P}‘’“”]+$";
        Pattern pattern = Pattern.compile(regEx, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        Matcher matcher = pattern.matcher(str);
        if (!matcher.find()) {
            return true;
        }
        return false;
    }

    /**
     * 获取当前屏幕的widthPixels
     */
    public static int getScreenWidth(Context context) {
        // Both sizes come in physical pixels of the context's display metrics, not dp; dpToPx
        // converts the other way.
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        return screenWidth;
    }

    /**
     * 获取当前屏幕的heightPixels
     */
    public static int getScreenHeight(Context context) {
        int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        return screenHeight;
    }

    /**
     * 根据当前屏幕的densityDpi返回等级(1-4)
     */
    public static int getDensityLevel(Context context) {
        // Only exact densityDpi values are mapped: 240 gives 1, 320 gives 2, 480 gives 3, and any
        // other density, such as 160 or 420, gives 4.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.densityDpi == 240 ? 1 : dm.densityDpi == 320 ? 2
                : dm.densityDpi == 480 ? 3 : 4;
    }


    /**
     * 判断事件点是否在view中
     */
    public static boolean isTouchInside(View view, MotionEvent ev) {
        // Raw screen coordinates of the event are compared with the view's on-screen position, so
        // the result does not depend on which view received the event. Bounds are strict: a view
        // at x 100 and 50 px wide accepts rawX only inside (100, 150), so a touch exactly on an
        // edge counts as outside.
        final int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        if (ev.getRawX() > x && ev.getRawX() < (x + view.getWidth())
                && ev.getRawY() > y && ev.getRawY() < (y + view.getHeight())) {
            return true;
        }
        return false;
    }
    /**
     * 把清单的时间 解析为long
     */
    public static long parseDateTime(String time) {
        // Expects the full chineseDateTimeFormat text with time; a failed parse is logged and
        // yields 0, the epoch.
        SimpleDateFormat format = chineseDateTimeFormat;
        long returntime = 0;
        try {
            Date date = format.parse(time);
            returntime = date.getTime();
        } catch (ParseException e) {
            Log.e("Squirrel", "时间解析错误");
        }
        return returntime;
    }
    /**
     * 把清单的时间 解析为long
     */
    public static long parseDate(String time) {
        // The pattern has no time fields, so the result is 00:00:00.000 of that day in the device
        // zone; failures yield 0 as in parseDateTime.
        SimpleDateFormat format = chineseDateFormat;
        long returntime = 0;
        try {
            Date date = format.parse(time);
            returntime = date.getTime();
        } catch (ParseException e) {
            Log.e("Squirrel", "时间解析错误");
        }
        return returntime;
    }
    /**
     * 把long截取为当天零时的long
     */
    public static long getDayStartMillis(long time){
        // Truncates by formatting as a date-only string and parsing it back, so an instant at
        // 15:30 becomes 00:00:00.000 of the same local day.
        String str =  chineseDateFormat.format(new Date(time));
        time = parseDate(str);
        return time;
    }
    /**
     * 格式化为保留两位小数的字符串
     */
    public static String formatMoney(String value) {
        // Empty text returns empty, text Double cannot parse is caught and also returns empty, and
        // a null value throws NullPointerException from equals. Otherwise DecimalFormat rounds
        // half-even to two places without grouping, e.g. "3.14159" gives "3.14" and "1234.5" gives
        // "1234.50"; the decimal separator follows the default locale.
        String returnValue = "";
        try {
            if (value.equals("")) {
                returnValue = "";
            } else {
                DecimalFormat df1 = new DecimalFormat("##0.00");
                // Any zero, including "-0", is written as the literal "0.00"; DecimalFormat would
                // print negative zero with a minus sign.
                if (Double.parseDouble(value) == 0) {
                    returnValue = "0.00";
                } else {
                    returnValue = df1.format(Double.parseDouble(value));
                }
            }
        } catch (NumberFormatException e) {
        }

        return returnValue;
    }

    /**
     * 获取 百分比
     *
     * @param value 比值
     * @return 例如12.33%
     */
    public static String formatPercent(double value) {
        // Scales by 100 and keeps two decimals, e.g. 0.12334 becomes 12.334 and then "12.33%"; the
        // trip through Double's string form and parseDouble gives back the same double.
        DecimalFormat df = new DecimalFormat("##0.00");
        String va = df.format(Double.parseDouble(100 * value + ""));
        return va + "%";
    }


    /**
     * 返回今天零时的long
     */
    public static long getTodayStartMillis() {
        SimpleDateFormat format = chineseDateFormat;
        long returntime = 0;
        try {
            // This is the same format-then-parse truncation as getDayStartMillis, applied to the current
            // time.
            Date date = format.parse(format.format(new Date()));
            returntime = date.getTime();
        } catch (ParseException e) {
            Log.e("Squirrel", "时间解析错误");
        }
        return returntime;
    }

    /**
     * 获取当前 年
     */
    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * 获取当前 月份
     */
    public static int getCurrentMonth() {
        // Calendar.MONTH is zero-based, so January returns 0, the same 0–11 range that
        // getMonthStartMillis and formatMonthLabel take.
        return Calendar.getInstance().get(Calendar.MONTH);
    }

    /**
     * 获取当前 日
     */
    public static int getCurrentDay() {
        // Unlike the month, the day of month starts at 1.
        return Calendar.getInstance().get(Calendar.DATE);
    }

    /**
     * 由年份返回当年年初first second 的long
     */
    public static long getYearStartMillis(String yyyy) {
        Calendar temp = Calendar.getInstance();

        // Milliseconds are not cleared, so the result can lie up to 999 ms after midnight.
        // getYearMonthStartMillis does clear them. A non-numeric yyyy throws NumberFormatException.
        temp.set(Calendar.YEAR, Integer.parseInt(yyyy));
        temp.set(Calendar.MONTH, 0);
        temp.set(Calendar.DAY_OF_MONTH, 1);
        temp.set(Calendar.HOUR_OF_DAY, 0);
        temp.set(Calendar.MINUTE, 0);
        temp.set(Calendar.SECOND, 0);
        long time = temp.getTime().getTime();
        return time;
    }
    /**
     * 由年份返回下一年年初first second 的long
     */
    public static long getNextYearStartMillis(String yyyy) {
        Calendar temp = Calendar.getInstance();

        // Built like getYearStartMillis but one year later, so the two bound year yyyy; here too
        // the current time's milliseconds are kept.
        temp.set(Calendar.YEAR, Integer.parseInt(yyyy) + 1);
        temp.set(Calendar.MONTH, 0);
        temp.set(Calendar.DAY_OF_MONTH, 1);
        temp.set(Calendar.HOUR_OF_DAY, 0);
        temp.set(Calendar.MINUTE, 0);
        temp.set(Calendar.SECOND, 0);
        long time = temp.getTime().getTime();
        return time;
    }

    /**
     * 获取今年 某月 月初 first second 的long
     *
     * @param mm 月份
     */
    public static long getMonthStartMillis(int mm) {
        // mm is zero-based and applied to the current year; the default Calendar is lenient, so 12
        // gives January of next year and -1 December of last year. Milliseconds of the current
        // time are not cleared.
        Calendar temp = Calendar.getInstance();
        temp.set(Calendar.MONTH, mm);
        // Calendar.set only stores fields and resolves them at getTime, so setting day 1 right
        // after the month keeps a current day of 31 from spilling into the next month when mm has
        // only 30 days.
        temp.set(Calendar.DAY_OF_MONTH, 1);
        temp.set(Calendar.HOUR_OF_DAY, 0);
        temp.set(Calendar.MINUTE, 0);
        temp.set(Calendar.SECOND, 0);
        long time = temp.getTime().getTime();
        return time;
    }

    /**
     * Takes the year explicitly and clears milliseconds, so the result is an exact local midnight;
     * mm = 0 gives January 1 at 00:00:00.000 of yyyy.
     */
    public static long getYearMonthStartMillis(int yyyy, int mm) {
        Calendar temp = Calendar.getInstance();
        temp.set(Calendar.YEAR, yyyy);
        temp.set(Calendar.MONTH, mm);
        temp.set(Calendar.DAY_OF_MONTH, 1);
        temp.set(Calendar.HOUR_OF_DAY, 0);
        temp.set(Calendar.MINUTE, 0);
        temp.set(Calendar.SECOND, 0);
        temp.set(Calendar.MILLISECOND,0);
        long time = temp.getTime().getTime();
        return time;
    }

    /**
     * 获取今年某月 月末 的long
     *
     * @param mm 传进来的月份
     */
    public static long getMonthEndMillis(int mm) {
        // Finds the start of month mm + 1 and steps back 1000 ms to 23:59:59 of the last day of
        // mm, plus the current milliseconds, which are not cleared; mm = 11 rolls into January of
        // the next year first, so December works too.
        Calendar temp = Calendar.getInstance();
        temp.set(Calendar.MONTH, mm + 1);
        temp.set(Calendar.DAY_OF_MONTH, 1);
        temp.set(Calendar.HOUR_OF_DAY, 0);
        temp.set(Calendar.MINUTE, 0);
        temp.set(Calendar.SECOND, 0);
        long time = temp.getTime().getTime() - 1000;
        return time;
    }

    /**
     * Returns the exact start of the following month, with no subtraction, rather than the last
     * second of mm as getMonthEndMillis gives; mm = 11 yields January 1 of yyyy + 1 at
     * 00:00:00.000.
     */
    public static long getYearMonthEndMillis(int yyyy, int mm) {
        Calendar temp = Calendar.getInstance();
        temp.set(Calendar.YEAR, yyyy);
        temp.set(Calendar.MONTH, mm + 1);
        temp.set(Calendar.DAY_OF_MONTH, 1);
        temp.set(Calendar.HOUR_OF_DAY, 0);
        temp.set(Calendar.MINUTE, 0);
        temp.set(Calendar.SECOND, 0);
        temp.set(Calendar.MILLISECOND,0);
        long time = temp.getTime().getTime();
        return time;
    }




    /**
     * 获得这一周周一的时间戳
     */
    public static long getWeekStartMillis() {
        long returntime = 0;
        try {

            // The year comes from this week's Monday, while the month and day come from
            // getWeekDates, and dotDateFormat accepts the unpadded "M.d". On a parse failure the
            // catch branch recomputes Monday at 00:00 with Calendar.
            Calendar mondaycal = Calendar.getInstance();
            // (DAY_OF_WEEK + 5) % 7 counts the days since Monday: Sunday (1) gives 6, Monday (2)
            // gives 0 and Saturday (7) gives 5. Taking the year from that Monday gives a week
            // crossing New Year the earlier year.
            mondaycal.add(Calendar.DATE, -((mondaycal.get(Calendar.DAY_OF_WEEK) + 5) % 7));
            String mondaystr = mondaycal.get(Calendar.YEAR) + "."
                    + getWeekDates()[0];

            SimpleDateFormat format = dotDateFormat;
            Date date = format.parse(mondaystr);
            returntime = date.getTime();

        } catch (ParseException e) {
            //解析失败时返回本周一的零时
            Calendar tempcal = Calendar.getInstance();
            // Builds Monday at 00:00 directly with Calendar fields; milliseconds are not cleared
            // on this path.
            tempcal.setFirstDayOfWeek(Calendar.MONDAY);
            tempcal.set(Calendar.HOUR_OF_DAY, 0);
            tempcal.set(Calendar.MINUTE, 0);
            tempcal.set(Calendar.SECOND, 0);
            tempcal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            returntime = tempcal.getTime().getTime();



        }
        return returntime;

    }


    /**
     * 返回这一周的日期（周一到周日，格式为 M.d）
     */
    private static String[] getWeekDates() {

        // Fills seven M.d strings, index 0 for Monday through index 6 for Sunday, each from a
        // fresh Calendar moved by -MinusDay days; MinusDay drops by one each pass and goes
        // negative for days after today, which moves forward.
        String[] week_dates = new String[7];

        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);

        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // Sunday is DAY_OF_WEEK 1 but ends a Monday-first week, so it lies six days after Monday:
        // MinusDay starts at 6 and the loop runs from six days back up to today.
        if (dayOfWeek == 1) {
            dayOfWeek = dayOfWeek - 1;  //周日
            int MinusDay = dayOfWeek -1 + 7;
            for (int i = 0; i < 7; i++) {

                calendar.add(Calendar.DATE, -(MinusDay));
                int day_of_week_date = calendar.get(Calendar.DATE);
                week_dates[i] = (calendar.get(Calendar.MONTH) + 1) + "." + day_of_week_date;
                // A fresh instance each pass measures every offset from now instead of piling it
                // on the previous date.
                calendar = Calendar.getInstance();
                calendar.setFirstDayOfWeek(Calendar.MONDAY);

                MinusDay -= 1;
            }
        } else{
            // For Monday (2) through Saturday (7), MinusDay starts at DAY_OF_WEEK − 2; on a
            // Wednesday (4) that is 2, so index 0 is two days back and index 6 is four days ahead.
            dayOfWeek = dayOfWeek -1;  //周一------周六
            int MinusDay = dayOfWeek -1;
            for (int i = 0; i < 7; i++) {

                calendar.add(Calendar.DATE, -(MinusDay));
                int day_of_week_date = calendar.get(Calendar.DATE);
                week_dates[i] = (calendar.get(Calendar.MONTH) + 1) + "." + day_of_week_date;
                calendar = Calendar.getInstance();
                calendar.setFirstDayOfWeek(Calendar.MONDAY);

                MinusDay -= 1;
            }
        }

        return week_dates;

    }

    /**
     * uid，未登录时返回8888
     */
    public static int getCurrentUserId() {

        // The current UserInfo is looked up twice; 8888 is the value the build*Key methods test to
        // switch to the device id.
        if(UserInfo.getCurUserInfo(MeApplication.getInstance()) != null){
            return UserInfo.getCurUserInfo(MeApplication.getInstance()).getId();
        }
        else {
            return 8888;
        }
    }

    /**
     * 返回这一周的周日的时间
     */
    public static long getWeekEndMillis() {
        long returntime = 0;
        try {
            Calendar sundaycal = Calendar.getInstance();
            // 6 minus the days since Monday is the count of days until Sunday, e.g. Wednesday
            // gives 6 − 2 = 4; the year comes from that Sunday, so a week crossing New Year gets
            // the later year.
            sundaycal.add(Calendar.DATE, 6 - ((sundaycal.get(Calendar.DAY_OF_WEEK) + 5) % 7));
            // Gives year.M.d.23.59.59, which dotDateTimeFormat reads as 23:59:59.000 local time on
            // Sunday.
            String sundaystr = sundaycal.get(Calendar.YEAR) + "."
                    + getWeekDates()[6] + ".23.59.59";

            SimpleDateFormat format = dotDateTimeFormat;
            Date date = format.parse(sundaystr);
            returntime = date.getTime();


        } catch (ParseException e) {
            //解析失败时返回本周日的23:59:59
            Calendar tempcal = Calendar.getInstance();
            tempcal.setFirstDayOfWeek(Calendar.MONDAY);
            tempcal.set(Calendar.HOUR_OF_DAY, 23);
            tempcal.set(Calendar.MINUTE, 59);
            tempcal.set(Calendar.SECOND, 59);
            tempcal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
            returntime = tempcal.getTime().getTime();

        }
        return returntime;
    }


    /**
     * The crop target is Songshu/Image/Temp_ plus the current milliseconds and .png under external
     * storage, so each call gets its own file name unless two calls land in the same millisecond;
     * the crop is fixed to a square.
     */
    public static void cropImageForActivity(String outPutFileLocalPath, Activity activity) {
        Uri sourceUri = Uri.fromFile(new File(outPutFileLocalPath));
        String tempPortraitFileName = "Temp_" + String.valueOf(System.currentTimeMillis()) + ".png";
        File tempFile;
        Uri tempPortraitLocalUri;
        tempFile = new File(Environment.getExternalStorageDirectory(),
                "/Songshu/Image");
        if (!tempFile.exists()) {
            tempFile.mkdirs();
        }
        tempPortraitLocalUri = Uri.fromFile(new File(tempFile,
                tempPortraitFileName));
        //crop 的 Uri 所在的文件夹必须事先建好  否则无法保存剪切的内容
        new CropImageBuilder(sourceUri)
                .output(tempPortraitLocalUri)
                .asSquare(true)
                .start(activity);
    }



    /**
     * 执行图片裁剪（在fragment中使用）
     *
     * @param context 上下文
     * @param fragment
     */
    public static void cropImageForFragment(String outPutFileLocalPath, Context context, Fragment fragment) {
        // Same flow as cropImageForActivity, except the temporary file ends in .jpg and the crop
        // is started with the context and fragment.
        Uri sourceUri = Uri.fromFile(new File(outPutFileLocalPath));
        String tempPortraitFileName = "Temp_" + String.valueOf(System.currentTimeMillis()) + ".jpg";
        File tempFile;
        Uri tempPortraitLocalUri;
        tempFile = new File(Environment.getExternalStorageDirectory(),
                "/Songshu/Image");
        if (!tempFile.exists()) {
            tempFile.mkdirs();
        }
        tempPortraitLocalUri = Uri.fromFile(new File(tempFile,
                tempPortraitFileName));
        //crop 的 Uri 所在的文件夹必须事先建好  否则无法保存剪切的内容
        new CropImageBuilder(sourceUri)
                .output(tempPortraitLocalUri)
                .asSquare(true)
                .start(context, fragment);

    }




    /**
     * Returns the value stored under imei when there is one. Otherwise it takes the telephony
     * device id if READ_PHONE_STATE is granted and the id is non-empty, or else a random UUID with
     * its dashes removed (32 hex characters), and stores that choice so later calls return the
     * same value.
     */
    public static String getDeviceId() {

        SharedPrefsUtil sputil = SharedPrefsUtil.getInstance(MeApplication.getInstance());

        String IMEI;
        if (sputil.getString("imei") == null || sputil.getString("imei").equals("")) {

            // The permission is checked first because TelephonyManager.getDeviceId throws
            // SecurityException without READ_PHONE_STATE.
            if(ContextCompat.checkSelfPermission(MeApplication.getInstance(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
                IMEI = UUID.randomUUID().toString().replace("-","");
                sputil.putString2("imei", IMEI);
            }
            else{
                TelephonyManager telephonyManager =
                        (TelephonyManager)MeApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
                if(telephonyManager != null && telephonyManager.getDeviceId()!=null
                        && !telephonyManager.getDeviceId().equals("")) {

                    sputil.putString2("imei", telephonyManager.getDeviceId());
                    IMEI = telephonyManager.getDeviceId();
                }
                else {
                    IMEI = UUID.randomUUID().toString().replace("-","");
                    sputil.putString2("imei", IMEI);
                }
            }




        } else {

            IMEI = sputil.getString("imei");
        }
        return IMEI;
    }

    /**
     * 获得版本号
     */
    public static String getAppVersionName(Context context) {
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo packInfo = null;
        // Stays null when the package lookup fails, so callers may get null back.
        String version = null;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(),
                    0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Returns the absolute path of the primary external storage root, the same base the crop
     * helpers write under.
     */
    public static String getExternalStoragePath(Context context) {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Same 32-hex-character form as the random fallback id in getDeviceId.
     */
    public static String generateUuid() {
        String UUID_STR;
        UUID_STR = UUID.randomUUID().toString().replace("-","");
        return UUID_STR;
    }
    /**
     * table name  规定
     */
    public static String buildBookKey(String BookName , int uid){
        // Produces book_, the encrypted name, an underscore and the uid, or the device id in place
        // of the uid when uid is 8888; when encryption fails the name part is the fixed fallback
        // from encryptName.
        if(uid == 8888)
            return "book_" + encryptName(BookName) +"_"+getDeviceId();
        else
            return "book_" + encryptName(BookName) +"_"+uid;
    }

    /**
     * accounttable name   account_<BookName>_<uid>
     */
    public static String buildAccountKey(String BookName , int uid){
        // Same scheme as buildBookKey with the account_ prefix; the five builders differ only in
        // their prefix.
        if(uid == 8888)
            return "account_" + encryptName(BookName) +"_"+getDeviceId();
        else
            return "account_" + encryptName(BookName) +"_"+uid;

    }

    /**
     * label table name   label_<BookName>_<uid>
     */
    public static String buildLabelKey(String BookName , int uid){
        // Same scheme with the label_ prefix.
        if(uid == 8888)
            return "label_" + encryptName(BookName) +"_"+getDeviceId();
        else
            return "label_" + encryptName(BookName) +"_"+uid;
    }

    /**
     * category table name  category_<BookName>_<uid>
     */
    public static String buildCategoryKey(String BookName , int uid){
        // Same scheme with the category_ prefix.
        if(uid == 8888)
            return "category_" + encryptName(BookName) +"_"+getDeviceId();
        else
            return "category_" + encryptName(BookName) +"_"+uid;
    }

    /**
     * account_book_category table name  bc_<BookName>_<uid>
     */
    public static String buildBcKey(String BookName , int uid){
        // Same scheme with the bc_ prefix.
        if(uid == 8888)
            return "bc_" + encryptName(BookName) +"_"+getDeviceId();
        else
            return "bc_" + encryptName(BookName) +"_"+uid;
    }

    public static void hideKeyboardForActivity(Activity activity){
        // peekDecorView returns null before the window has a decor view, and getWindowToken would
        // then throw, so call this only once the activity's content exists.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(
                activity.getWindow().peekDecorView()
                        .getWindowToken(), 0);
    }

    public static void hideKeyboardForWindow(Context context , Window window){
        // Works like hideKeyboardForActivity for any Window, such as a dialog's, with the same
        // decor-view precondition.
        InputMethodManager inputMethodManager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // 隐藏软键盘
        inputMethodManager.hideSoftInputFromWindow(window
                .peekDecorView().getWindowToken(), 0);
    }

    /**
     * 按下编辑文本框确实后自动隐藏软键盘*
     */
    public static void hideKeyboardForView(EditText editText) {
        // The token comes from the EditText itself, so the view has to be attached to a window;
        // the manager is taken from the application context.
        InputMethodManager inputMethodManager =
                (InputMethodManager) MeApplication.getInstance().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        // 隐藏软键盘
        inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }


    public static void showKeyboard(final EditText editText){
        // Focus is requested before showSoftInput because the input method is shown for the view
        // that holds focus; setFocusableInTouchMode lets the view take focus while in touch mode.
        editText.findFocus();
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }


    /**
     * 把年份和月份(0 - 11)转化为字符串，任一为-1时取当前年月
     *
     * @return “年份,月份”
     */
    public static String formatMonthLabel(int yyyy, int mm) {
        // mm indexes the array directly, so it must be 0–11 as Calendar.MONTH gives; any other
        // value except -1 throws ArrayIndexOutOfBoundsException. Passing 2 gives the year, a comma
        // and 三月. When either argument is -1 the current year and month are read in GMT+8, not the
        // device zone used by the other helpers.
        String[] months = new String[] { "一月", "二月", "三月", "四月", "五月", "六月",
                "七月", "八月", "九月", "十月", "十一月", "十二月" };
        String month = "";
        if(yyyy == -1 || mm == -1){
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
            month = cal.get(Calendar.YEAR) + "," + months[cal.get(Calendar.MONTH)];

        }
        else{
            month = "" + yyyy + "," + months[mm];
        }


        return month;
    }
    /**
     * 把年份和季度(1 - 4)转化为字符串
     *
     * @return “年份,季度”
     */
    public static String formatQuarterLabel(int yyyy, int quarter) {
        // Quarters outside 1–4 return the fixed fallback text; otherwise quarter − 1 indexes the
        // array, so 3 gives the year, a comma and 第三季度.
        String[] quarters = new String[] { "第一季度", "第二季度", "第三季度", "第四季度"};
        String quarterString = "松鼠记账";
        if(quarter < 1 || quarter > 4){
            return quarterString;
        }
        quarterString = "" + yyyy + "," + quarters[quarter-1];
        return quarterString;
    }



    /**
     * -1 is returned when the lookup throws, since every exception is caught.
     */
    public static int getVersionCode(){
        int versionCode = -1;
        try {
            Context context = MeApplication.getInstance();
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        }catch (Exception e){

        }
        return versionCode;
    }


    /**
     * 把dp转成 px   px = dp * density
     */
    public static int dpToPx(float dpValue){
        // Adding 0.5 before the int cast rounds non-negative results to nearest, e.g. 10 dp at
        // density 2.75 is 27.5 + 0.5 = 28 px; negative results are truncated toward zero instead.
        float scale = MeApplication.getInstance().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    /**
     * 显示dialog  如果没有确定要执行的事件那就 单纯显示内容即可
     */
    public static void showMessageDialog(Context context , String msg){
        // The only button, labelled 确定, just dismisses the dialog.
        new CustomDialog.CustomDialogBuilder(context)
                .setMessage(msg)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    public static void showConfirmDialog(Context context , String msg ,
                                           String strBtn , DialogInterface.OnClickListener listener ){
        // listener handles the positive button labelled strBtn; the 取消 button only dismisses.
        new CustomDialog.CustomDialogBuilder(context)
                .setMessage(msg)
                .setPositiveButton(strBtn, listener)
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        })
                .create().show();

    }
    /**
     * Same as showConfirmDialog, but the created dialog is kept so
     * setCanceledOnTouchOutside(false) applies before show, and a touch outside does not close it.
     */
    public static void showConfirmDialogNotCancelable(Context context , String msg ,
                        String strBtn , DialogInterface.OnClickListener listener ){
        CustomDialog dialog = new CustomDialog.CustomDialogBuilder(context)
                .setMessage(msg)
                .setPositiveButton(strBtn, listener)
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        })
                .create();

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * On NameNotFoundException a filler PackageInfo with versionCode -1 and versionName 未知 is
     * returned instead of null, so callers can read its fields without a null check.
     */
    public static PackageInfo getPackageInfo2(){
        PackageInfo packageInfo;
        try {
            Context context = MeApplication.getInstance();
            packageInfo= context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        }catch (PackageManager.NameNotFoundException e){
            packageInfo = new PackageInfo();
            packageInfo.versionCode = -1;
            packageInfo.versionName = "未知";
        }
        return packageInfo;
    }

    /**
     * The message goes to the application's logger only when one is set; until then it is dropped.
     */
    public static void setGlobalMessage(String s){
        if(MeApplication.logger != null){
            MeApplication.logger.writeLog(s);
        }
    }

    /**
     * 加密名称，失败时返回 dateformaterror
     */
    public static String encryptName(String s){
        // Any exception from CryptoUtils.encrypt is caught and the fixed fallback string is
        // returned, so every name that fails to encrypt maps to that same value.
        String ss = "dateformaterror";
        try {
            ss= CryptoUtils.encrypt(s,"YOUR_KEY");
        }catch (Exception e){

        }

        return ss;
    }

    /**
     * By the InputFilter contract, returning null from filter keeps the typed text as is, so this
     * filter accepts every edit.
     */
    public static InputFilter textInputFilter = new InputFilter() {
        Pattern pattern = Pattern.compile("^[A-Za-z\\d\\u4E00-\\u9FA5\\p{P}‘’“”]+$", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            return null;
        }
    };

    /**
     * Returns a ConnectivityManager type constant such as TYPE_WIFI or TYPE_MOBILE for the active
     * network, or -1 when there is no active network or it is unavailable.
     */
    public static int getNetworkType(){
        ConnectivityManager connectivityManager =
                (ConnectivityManager)MeApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isAvailable()) {
            return activeNetInfo.getType();
        }
        return -1;
    }
}
