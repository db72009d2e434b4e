/*
 * Static helpers for the app: network probing, image loading with Fresco, tab sizing, date, size
 * and duration formatting, Chinese numeral parsing, and lookups on the logged-in user. The numeral
 * parser works as a cascade: parseChineseNumber strips 零, then the nested Part classes claim by
 * regex the text for one unit each, from 亿 down to single digits. Each claimed piece is removed
 * before the next part looks, and the scaled values are summed. The regex strings for those parts
 * come from the group, alternate and repeat builders near the end. The network check runs a DNS
 * lookup in HostReachabilityTask on its own thread and waits a bounded time, and checkNetworkAsync
 * wraps that blocking call in an RxJava Single.
 */
package cn.seldevex.smart.k12cloud.commonmodule.utils;

import android.content.Context;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.seldevex.smart.k12cloud.commonmodule.ActivityStack;
import cn.seldevex.smart.k12cloud.commonmodule.db.DbCore;
import cn.seldevex.smart.k12cloud.commonmodule.response.UserAccountModel;
import cn.seldevex.smart.k12cloud.commonmodule.response.UserInfoModel;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description:App工具类
 */
public class AppUtils {

    /**
     * Lazily created by getGson; volatile so that a thread passing the unlocked null check sees a
     * fully built instance in double-checked locking.
     */
    private static volatile Gson gson = null;

    /**
     * Index i holds the Chinese character for digit i, so digitNames[3] is "三"; digitChars holds
     * the same characters as chars.
     */
    public static String[] digitNames = new String[]{"零", "一", "二", "三", "四", "五", "六", "七", "八", "九"};

    public static char[] digitChars = new char[] {'零', '一', '二', '三', '四', '五', '六', '七', '八', '九'};

    /**
     * Group units by power of 10^4: index 0 is no unit, then 万 (10^4), 亿 (10^8) and 万亿 (10^12);
     * smallUnits gives the units within a group, from ones up to 千.
     */
    public static String[] bigUnits = new String[]{"", "万", "亿", "万亿"};

    public static String[] smallUnits = new String[]{"", "十", "百", "千"};

    public static HashMap dataMap = new HashMap<>();

    /**
     * 检测网络是否可用
     */
    public static boolean isNetworkAvailable() throws InterruptedException {
        // The lookup runs on a separate thread because InetAddress.getByName can block far longer
        // than callers should wait.
        HostReachabilityTask hostReachabilityTask = new HostReachabilityTask(cn.seldevex.smart.k12cloud.commonmodule.config.AppConfig.probeHost("www.baidu.com"));
        Thread thread = new Thread(hostReachabilityTask);
        thread.start();
        // Waits at most 3000 ms; if the lookup is still running the thread is left to finish on
        // its own, and its address is still null here.
        thread.join(3000L);
        // A non-null address means name resolution finished within the timeout, which is what
        // counts as network available; a failed or late lookup gives false.
        return hostReachabilityTask.getAddress() != null;
    }

    /**
     * 异步检测网络是否可用
     */
    public static Single<Boolean> checkNetworkAsync() {
        // The blocking probe is subscribed on the io scheduler so join never runs on the UI
        // thread, and the result is observed on the main thread. Every exception, including an
        // interrupted join, is turned into false, so this Single never emits an error.
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) {
                try {
                    emitter.onSuccess(isNetworkAvailable());
                } catch (Exception e) {
                    emitter.onSuccess(false);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 显示图片
     */
    public static void loadImage(SimpleDraweeView draweeView, String url, int width, int height) {
        // Default decode options; the request is progressive and may show a local thumbnail
        // preview first.
        com.facebook.imagepipeline.common.ImageDecodeOptions imageDecodeOptions = com.facebook.imagepipeline.common.ImageDecodeOptions
                .newBuilder()
                .build();
        ImageRequestBuilder builder = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(url))
                .setImageDecodeOptions(imageDecodeOptions)
                .setProgressiveRenderingEnabled(true)
                .setLocalThumbnailPreviewsEnabled(true);
        // Resizing applies only when both sizes are positive; 0 or a negative size decodes the
        // image at full size.
        if (width > 0 && height > 0) {
            builder.setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions(width, height));
        }

        // Passing the old controller lets Fresco reuse it instead of building a new one for every
        // load into the same view.
        com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder controllerBuilder = com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                .setOldController(draweeView.getController());
        draweeView.setController(controllerBuilder.setImageRequest(builder.build()).build());
    }

    /**
     * 显示图片
     */
    public static void loadImage(SimpleDraweeView draweeView, String url) {
        // Uses the layout params as the target size; MATCH_PARENT and WRAP_CONTENT are negative
        // constants, so views sized that way skip resizing. The view must already have layout
        // params, or getLayoutParams() returns null.
        loadImage(draweeView, url, draweeView.getLayoutParams().width, draweeView.getLayoutParams().height);
    }

    /**
     * 加载圆角图片
     */
    public static void loadRoundedImage(Context mContext, SimpleDraweeView draweeView, String url) {
        // The rounding is set on the hierarchy before the load, so the image is drawn as a circle
        // when it arrives.
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);
        draweeView.getHierarchy().setRoundingParams(roundingParams);

        loadImage(draweeView, resolveImageUrl(mContext, url));
    }

    /**
     * 修正拼接图片地址
     */
    public static String resolveImageUrl(Context mContext, String url) {
        // An empty or null url becomes a fixed placeholder address, so the image request never
        // gets an empty URI.
        if (TextUtils.isEmpty(url)) {
            url = "http://error";
        } else if (!url.startsWith("http") && !url.startsWith("file://")) {
            url = HttpRequests.getFileUrl(mContext) + url;
        }
        return url;
    }

    /**
     * 调整TabLayout Indicator宽度
     */
    public static void adjustTabPadding(final Context context, final TabLayout mTabLayout) {
        // Posted so it runs after the TabLayout has laid out its tabs, when their text widths are
        // known.
        mTabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reads the private tab container by reflection; if the support library has no
                    // field of this name, NoSuchFieldException is printed below and the tabs stay
                    // unchanged.
                    Field mTabStrip = mTabLayout.getClass().getDeclaredField("mTabStrip");
                    mTabStrip.setAccessible(true);
                    LinearLayout ll_tab = (LinearLayout) mTabStrip.get(mTabLayout);
                    int padding = DisplayUtil.dipToPx(context, 15.0F);
                    for (int i = 0; i < ll_tab.getChildCount(); i++) {
                        View child = ll_tab.getChildAt(i);
                        // Each tab view keeps its label in a private field, read the same way; a
                        // missing field stops the loop at that tab.
                        Field f = child.getClass().getDeclaredField("mTextView");
                        f.setAccessible(true);
                        TextView textView = (TextView) f.get(child);
                        // Removing padding and setting the width to the text width makes each tab,
                        // and the indicator drawn beneath it, exactly as wide as its label.
                        child.setPadding(0, 0, 0, 0);
                        int textWidth = textView.getWidth();
                        // A width of 0 means the label has not been laid out yet; measure(0, 0)
                        // uses UNSPECIFIED specs so the measured width is the text's natural
                        // width.
                        if (textWidth == 0) {
                            textView.measure(0, 0);
                            textWidth = textView.getMeasuredWidth();
                        }
                        // The 15 dp margins on both sides restore spacing between tabs now that
                        // their padding is gone.
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
                        params.width = textWidth;
                        params.leftMargin = padding;
                        params.rightMargin = padding;
                        child.setLayoutParams(params);
                        child.invalidate();
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 获取给定时间日期
     */
    public static String formatDate(long nowTime, SimpleDateFormat formatter) {
        // Formats in the formatter's own pattern and time zone; the caller supplies and owns the
        // SimpleDateFormat.
        Date curDate = new Date(nowTime);
        String nowDate = formatter.format(curDate);
        return nowDate;
    }

    /**
     * Maps Date.getDay() values, 0 for Sunday through 6 for Saturday, to the Chinese weekday
     * character; 7 is also taken as Sunday, and any other value yields an empty string.
     */
    private static String toChineseWeekday(int dayInt) {
        String day = "";
        switch (dayInt) {
            case 1:
                day = "一";
                break;
            case 2:
                day = "二";
                break;
            case 3:
                day = "三";
                break;
            case 4:
                day = "四";
                break;
            case 5:
                day = "五";
                break;
            case 6:
                day = "六";
                break;
            case 0:
            case 7:
                day = "日";
                break;
        }
        return day;
    }

    /**
     * 格式化时间
     *
     * @param dateFormatTemplate 日期格式化模板
     * @param separator          如果需要显示星期，分割符
     */
    public static String formatRelativeDate(String time, String dateFormatTemplate, String separator) {
        // Labels a millisecond timestamp, given as a decimal string, as today, yesterday or a
        // formatted date. Long.parseLong throws NumberFormatException for non-numeric input.
        String curTime = "";
        String yesterdayTime = "";
        String tomorrowTime = "";
        String curDateFormat = "";
        String yesterdayFormat = "";
        String tomorrowFormat = "";
        long curTimeLong = 0;
        long yesterdayTimeLong = 0;
        long tomorrowTimeLong = 0;
        // The day boundaries are found by formatting now, now − 24 h and now + 24 h as date-only
        // strings, then parsing them back with 00:00:00 to get each day's midnight in the default
        // time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        long timeLong = Long.parseLong(time);
        long curTimeLng = System.currentTimeMillis();
        long yesterdayTimeLng = System.currentTimeMillis() - 24 * 60 * 60 * 1000;
        long tomorrowTimeLng = System.currentTimeMillis() + 24 * 60 * 60 * 1000;
        Date curDate = new Date(curTimeLng);
        Date yesterdayDate = new Date(yesterdayTimeLng);
        Date tomorrowDate = new Date(tomorrowTimeLng);
        curTime = formatter.format(curDate);
        yesterdayTime = formatter.format(yesterdayDate);
        tomorrowTime = formatter.format(tomorrowDate);
        // Example: at 2 pm on some day, curDateFormat is that date with 00:00:00, and its parsed
        // value is that day's midnight.
        curDateFormat = curTime + " 00:00:00";
        yesterdayFormat = yesterdayTime + " 00:00:00";
        tomorrowFormat = tomorrowTime + " 00:00:00";
        formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            curTimeLong = formatter.parse(curDateFormat).getTime();
            yesterdayTimeLong = formatter.parse(yesterdayFormat).getTime();
            tomorrowTimeLong = formatter.parse(tomorrowFormat).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String result;

        // Today covers [midnight today, midnight tomorrow); yesterday covers [midnight yesterday,
        // midnight today). In both cases the weekday is added after two fixed spaces, and
        // separator itself is not inserted.
        if (timeLong >= curTimeLong && timeLong < tomorrowTimeLong) {
            int dayInt = curDate.getDay();
            String day = toChineseWeekday(dayInt);
            result = separator == "" ? "今天" : "今天  星期" + day;
        } else if (timeLong >= yesterdayTimeLong && timeLong < curTimeLong) {
            int dayInt = yesterdayDate.getDay();
            String day = toChineseWeekday(dayInt);
            result = separator == "" ? "昨天" : "昨天  星期" + day;
        } else {
            // Any other time, including future days, is formatted with dateFormatTemplate; the
            // separator check decides whether separator and the bare weekday character are
            // appended.
            Date date = new Date(timeLong);
            int dayInt = date.getDay();
            String day = toChineseWeekday(dayInt);
            result = separator == "" ?
                    formatDate(timeLong, new SimpleDateFormat(dateFormatTemplate)) :
                    formatDate(timeLong, new SimpleDateFormat(dateFormatTemplate)) +
                            separator +
                            day;
        }

        return result;
    }

    /**
     * Opens a per-user database named after the logged-in user's kid plus ".db", so each account
     * gets its own file; when nobody is logged in DbCore is not initialised here.
     */
    public static void initUserDatabase(Context mContext) {
        UserAccountModel userInfo = UserAccountManager.getInstance().getLoginUser(mContext.getApplicationContext());
        if (userInfo != null) {
            // The application context is passed, since it lives as long as the process, rather
            // than whatever component called this.
            DbCore.init(mContext.getApplicationContext(), userInfo.getKid() + ".db");
            DbCore.enableQueryBuilderLog();
        }
    }

    public static Gson getGson() {
        if (gson == null) {
            synchronized (AppUtils.class) {
                if (gson == null) {
                    // Second check under the class lock, so two threads that both saw null build
                    // only one instance.
                    gson = new GsonBuilder()
                            .excludeFieldsWithoutExposeAnnotation()
                            .serializeNulls()
                            .create();
                }
            }
        }
        return gson;
    }

    /**
     * Errors while clearing are printed and swallowed, so callers never see a failure.
     */
    public static void clearFileCache() {
        try {
            FileHelper.getInstance().clearCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 将中文大写数字转换为阿拉伯数字
     */
    public static long parseChineseNumber(String words) {
        // 零 carries no value, so it is removed first. Example "三千零五十二" becomes "三千五十二": QianPart
        // takes "三千" (3000), ShiPart "五十" (50), GePart "二" (2), total 3052.
        String remainder = words.replace("零", "");

        // Parts run from the largest unit down because each removes its matched text; a smaller
        // unit's pattern would otherwise also match digits that belong to a larger one.
        // String.replace removes every occurrence of the matched text, not only the first.
        YiPart yiPart = new YiPart(remainder);
        // When a part matches nothing its remainder is the empty string, and replacing "" with ""
        // leaves the text unchanged.
        remainder = remainder.replace(yiPart.getRemainder(), "");

        WanPart wanPart = new WanPart(remainder);
        remainder = remainder.replace(wanPart.getRemainder(), "");

        QianPart qianPart = new QianPart(remainder);
        remainder = remainder.replace(qianPart.getRemainder(), "");

        BaiPart baiPart = new BaiPart(remainder);
        remainder = remainder.replace(baiPart.getRemainder(), "");

        ShiPart shiPart = new ShiPart(remainder);
        remainder = remainder.replace(shiPart.getRemainder(), "");

        GePart gePart = new GePart(remainder);

        // Parts that matched nothing contribute 0, so an empty string or one with no numerals
        // returns 0.
        return yiPart.getValue() + wanPart.getValue() + qianPart.getValue() + baiPart.getValue() + shiPart.getValue() + gePart.getValue();
    }

    /**
     * Parses the 亿 section: it finds the text ending in 亿 or 億, then splits the multiplier before
     * the unit with the same cascade used for whole numbers.
     */
    public static class YiPart {
        /**
         * 10^8, applied to the multiplier's summed value.
         */
        private final long scale = 100000000L;
        /**
         * This matches one or more characters from the list, followed by 亿 or 億. All of them are
         * parsed as the multiplier, so "十二亿" is 12 × 100000000.
         */
        private final String pattern = groupRegex(new String[]{
                oneOrMoreRegex(alternateRegex(new String[]{
                        alternateRegex(new String[]{
                                "零",
                                "一|壹",
                                "二|两|貳|贰",
                                "叁|參|三",
                                "肆|四",
                                "五|伍",
                                "陸|陆|六",
                                "柒|七",
                                "捌|八",
                                "九|玖",
                                "十|拾",
                                "佰|百",
                                "千|仟",
                                "万|萬"
                        })
                })),
                "億|亿"
        });

        /**
         * Defaults built with no-arg constructors contribute 0, so getValue returns 0 when the
         * pattern finds nothing.
         */
        private WanPart wanPart = new WanPart();
        private QianPart qianPart = new QianPart();
        private BaiPart baiPart = new BaiPart();
        private ShiPart shiPart = new ShiPart();
        private GePart gePart = new GePart();

        private String remainder = "";

        public YiPart(String words) {
            remainder = AppUtils.findFirstMatch(words, pattern);
            if (!TextUtils.isEmpty(remainder)) {
                // Drops the trailing unit character. Example "三千五百亿": r is "三千五百", QianPart gives
                // 3000, BaiPart 500, so getValue returns 3500 × 10^8.
                String r = String.valueOf(remainder.subSequence(0, remainder.length() - 1));
                // The multiplier may itself contain 万, so a 万 group inside the 亿 section is scaled
                // by 10^4 before the 10^8 scale.
                wanPart = new WanPart(r);
                r = r.replace(wanPart.getRemainder(), "");
                qianPart = new QianPart(r);
                r = r.replace(qianPart.getRemainder(), "");
                baiPart = new BaiPart(r);
                r = r.replace(baiPart.getRemainder(), "");
                shiPart = new ShiPart(r);
                r = r.replace(shiPart.getRemainder(), "");
                gePart = new GePart(r);
            }
        }

        /**
         * Sums the scaled sub-parts first and multiplies once; this can exceed long range only for
         * multipliers far beyond real use.
         */
        public long getValue() {
            return (wanPart.getValue() + qianPart.getValue() + baiPart.getValue() + shiPart.getValue() + gePart.getValue()) * scale;
        }

        public String getRemainder() {
            return remainder;
        }
    }

    /**
     * Parses the 万 section the same way as YiPart, one level down: the text ending in 万 or 萬, with
     * its multiplier split into 千, 百, 十 and single digits.
     */
    public static class WanPart {
        private final long scale = 10000L;
        /**
         * This is the same shape as YiPart's pattern, but the unit is 万 or 萬 and the list stops at
         * 千. It matches one or more characters followed by the unit.
         */
        private final String pattern = groupRegex(new String[]{
                oneOrMoreRegex(alternateRegex(new String[]{
                        alternateRegex(new String[]{
                                "零",
                                "一|壹",
                                "二|两|貳|贰",
                                "叁|參|三",
                                "肆|四",
                                "五|伍",
                                "陸|陆|六",
                                "柒|七",
                                "捌|八",
                                "九|玖",
                                "十|拾",
                                "佰|百",
                                "千|仟"
                        })
                })),
                "万|萬"
        });

        private QianPart qianPart = new QianPart();
        private BaiPart baiPart = new BaiPart();
        private ShiPart shiPart = new ShiPart();
        private GePart gePart = new GePart();

        private String remainder = "";

        public WanPart() {
            qianPart = new QianPart();
            baiPart = new BaiPart();
            shiPart = new ShiPart();
            gePart = new GePart();
        }

        /**
         * Example "三千五百万": the whole run matches, r is "三千五百", so getValue returns (3000 + 500) ×
         * 10^4 = 35,000,000.
         */
        public WanPart(String words) {
            remainder = AppUtils.findFirstMatch(words, pattern);
            if (!TextUtils.isEmpty(remainder)) {
                // Removes the unit character; the rest is the multiplier and is split largest unit
                // first, as in parseChineseNumber.
                String r = String.valueOf(remainder.subSequence(0, remainder.length() - 1));
                qianPart = new QianPart(r);
                r = r.replace(qianPart.getRemainder(), "");
                baiPart = new BaiPart(r);
                r = r.replace(baiPart.getRemainder(), "");
                shiPart = new ShiPart(r);
                r = r.replace(shiPart.getRemainder(), "");
                gePart = new GePart(r);
            }
        }

        /**
         * Parts that stayed at their defaults add 0 to the sum.
         */
        public long getValue() {
            return (qianPart.getValue() + baiPart.getValue() + shiPart.getValue() + gePart.getValue()) * scale;
        }

        public String getRemainder() {
            return remainder;
        }
    }

    /**
     * Parses one thousands term: exactly one character from the list followed by 千 or 仟, so "三千"
     * gives 3000. A 千 with no character before it matches nothing and contributes 0.
     */
    public static class QianPart {
        private final long scale = 1000L;
        private final String pattern = groupRegex(new String[]{
                alternateRegex(new String[]{
                        alternateRegex(new String[]{
                                "零",
                                "一|壹",
                                "二|两|貳|贰",
                                "叁|參|三",
                                "肆|四",
                                "五|伍",
                                "陸|陆|六",
                                "柒|七",
                                "捌|八",
                                "九|玖",
                                "十|拾",
                                "佰|百"
                        })
                }),
                "千|仟"
        });

        private GePart gePart = new GePart();

        private String remainder = "";

        /**
         * Keeps value 0, used as the default when no thousands term is present.
         */
        public QianPart() {
            gePart = new GePart();
        }


        /**
         * Only the first thousands term in words is taken; its single preceding character is read
         * as a digit by GePart.
         */
        public QianPart(String words) {
            remainder = AppUtils.findFirstMatch(words, pattern);
            if (!TextUtils.isEmpty(remainder)) {
                String r = String.valueOf(remainder.subSequence(0, remainder.length() - 1));
                gePart = new GePart(r);
            }
        }

        /**
         * Example: "五千" gives GePart 5, times 1000 = 5000.
         */
        public long getValue() {
            return gePart.getValue() * scale;
        }

        public String getRemainder() {
            return remainder;
        }
    }

    /**
     * Parses one hundreds term: a single character from the list followed by 佰 or 百, so "五百" gives
     * 500 and a bare 百 gives 0.
     */
    public static class BaiPart {
        private final long scale = 100L;
        private final String pattern = groupRegex(new String[]{
                alternateRegex(new String[]{
                        alternateRegex(new String[]{
                                "零",
                                "一|壹",
                                "二|两|貳|贰",
                                "叁|參|三",
                                "肆|四",
                                "五|伍",
                                "陸|陆|六",
                                "柒|七",
                                "捌|八",
                                "九|玖",
                                "十|拾"
                        })
                }),
                "佰|百"
        });

        private GePart gePart = new GePart();

        private String remainder = "";

        public BaiPart() {
            gePart = new GePart();
        }

        /**
         * The matched text minus its last character is read by GePart as the hundreds digit.
         */
        public BaiPart(String words) {
            remainder = AppUtils.findFirstMatch(words, pattern);
            if (!TextUtils.isEmpty(remainder)) {
                String r = String.valueOf(remainder.subSequence(0, remainder.length() - 1));
                gePart = new GePart(r);
            }
        }

        public long getValue() {
            return gePart.getValue() * scale;
        }

        public String getRemainder() {
            return remainder;
        }
    }

    /**
     * Parses the tens term: zero or more characters before 十 or 拾, so both "二十" and a bare "十"
     * match.
     */
    public static class ShiPart {
        private final long scale = 10L;
        /**
         * Unlike QianPart and BaiPart, the prefix here is optional, which is what lets a leading 十
         * stand alone as in "十二".
         */
        private final String pattern = groupRegex(new String[]{
                zeroOrMoreRegex(alternateRegex(new String[]{
                        "",
                        "零",
                        "一|壹",
                        "二|两|貳|贰",
                        "叁|參|三",
                        "肆|四",
                        "五|伍",
                        "陸|陆|六",
                        "柒|七",
                        "捌|八",
                        "九|玖"
                })),
                "十|拾"
        });

        private GePart gePart = new GePart();

        private String remainder = "";

        public ShiPart() {
            gePart = new GePart();
        }

        /**
         * Example "十二": the match is "十", r becomes empty and is set to "一", so the tens value is
         * 10 and GePart later adds 2 for 12.
         */
        public ShiPart(String words) {
            remainder = AppUtils.findFirstMatch(words, pattern);
            if (!TextUtils.isEmpty(remainder)) {
                String r = String.valueOf(remainder.subSequence(0, remainder.length() - 1));
                // A bare 十 means one ten, hence the substituted 一.
                if (TextUtils.isEmpty(r)) {
                    r = "一";
                }
                gePart = new GePart(r);
            }
        }

        public long getValue() {
            return gePart.getValue() * scale;
        }

        public String getRemainder() {
            return remainder;
        }
    }

    /**
     * Reads a single digit value 0–9 from its text; with no text or no recognised character the
     * value stays 0.
     */
    public static class GePart {
        private long value = 0;

        public GePart() {

        }

        /**
         * Checks run in fixed order from 零 to 九 and the first found wins, so with several digit
         * characters the smallest recognised digit is used regardless of position.
         */
        public GePart(String words) {
            if (!TextUtils.isEmpty(words)) {
                // 零 gives 0, the same as no match; it rarely appears here because
                // parseChineseNumber strips 零 first.
                if (!TextUtils.isEmpty(AppUtils.findFirstMatch(words, "零"))) {
                    value = 0l;
                } else if (!TextUtils.isEmpty(AppUtils.findFirstMatch(words, "一|壹"))) {
                    value = 1l;
                } else if (!TextUtils.isEmpty(AppUtils.findFirstMatch(words, "二|两|貳|贰"))) {
                    value = 2l;
                } else if (!TextUtils.isEmpty(AppUtils.findFirstMatch(words, "叁|參|三"))) {
                    value = 3l;
                } else if (!TextUtils.isEmpty(AppUtils.findFirstMatch(words, "肆|四"))) {
                    value = 4l;
                } else if (!TextUtils.isEmpty(AppUtils.findFirstMatch(words, "五|伍"))) {
                    value = 5l;
                } else if (!TextUtils.isEmpty(AppUtils.findFirstMatch(words, "陸|陆|六"))) {
                    value = 6l;
                } else if (!TextUtils.isEmpty(AppUtils.findFirstMatch(words, "柒|七"))) {
                    value = 7l;
                } else if (!TextUtils.isEmpty(AppUtils.findFirstMatch(words, "捌|八"))) {
                    value = 8l;
                } else if (!TextUtils.isEmpty(AppUtils.findFirstMatch(words, "九|玖"))) {
                    value = 9l;
                }
            }
        }

        public long getValue() {
            return value;
        }
    }

    /**
     * Wraps each element in its own group and concatenates them, so ("a", "b") gives "(a)(b)": the
     * first group must be followed directly by the second.
     */
    public static String groupRegex(String ... elements) {
        StringBuffer pattern = new StringBuffer();
        for (String element : elements) {
            pattern.append("(").append(element).append(")");
        }
        return pattern.toString();
    }

    /**
     * Joins grouped elements with "|", so ("a", "b") gives "(a)|(b)"; a single element comes back
     * as "(a)".
     */
    public static String alternateRegex(String ... elements) {
        StringBuffer pattern = new StringBuffer();
        for (String element : elements) {
            if (pattern.length() != 0) {
                pattern.append("|");
            }
            pattern.append("(").append(element).append(")");
        }
        return pattern.toString();
    }

    /**
     * The argument becomes a character class repeated one or more times, so every character in it,
     * brackets and bars from the builders included, is one allowed character.
     */
    public static String oneOrMoreRegex(String pattern) {
        StringBuffer regex = new StringBuffer();
        regex.append("[").append(pattern).append("]+");
        return regex.toString();
    }

    /**
     * The same character class as oneOrMoreRegex but allowing an empty run, so the following group
     * may match on its own.
     */
    public static String zeroOrMoreRegex(String pattern) {
        StringBuffer regex = new StringBuffer();
        regex.append("[").append(pattern).append("]*");
        return regex.toString();
    }

    /**
     * Returns the text of the first match of pattern in words, or an empty string when nothing
     * matches; the Part classes use the empty result to mean "not present".
     */
    public static String findFirstMatch(String words, String pattern) {
        // The pattern is compiled on every call, so each Part construction compiles its regexes
        // again.
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(words);
        StringBuffer sb = new StringBuffer();
        return m.find() ? sb.append(String.valueOf(m.group())).toString() : "";
    }

    public static boolean alwaysTrue() {
        return true;
    }

    /**
     * 匹配程度
     * 0:exact matching
     * 1:fuzzy matching
     * 2:not matching
     */
    public static int matchLevel(String words, String pattern) {
        // Counts how many characters of pattern occur anywhere in words; a repeated pattern
        // character counts once per occurrence in pattern, order is ignored.
        int match = 0;
        for (int i = 0; i < pattern.length(); i++) {
            if (words.contains(String.valueOf(pattern.charAt(i)))) {
                match++;
            }
        }
        // Example words "abc": pattern "abc" gives 3 of 3 and the same length, so 0; pattern "ab"
        // gives 2, all of pattern but shorter than words, so 1; pattern "ax" gives 1 of 2, so 2.
        if (match == words.length() && match == pattern.length()) {
            //精确匹配
            return 0;
        } else if (match == pattern.length() && match < words.length()) {
            //部分匹配
            return 1;
        } else {
            //不匹配
            return 2;
        }
    }

    /**
     * Picks the unit by binary thresholds, 1024, 1024^2 and 1024^3, and prints two decimals; a
     * negative size returns a message string instead of a size.
     */
    public static String formatFileSize(long size) {
        if (size < 0) {
            return "shouldn't be less than zero!";
        } else if (size < 1024) {
            // 0.0005 is added before %.2f rounds to two places. Example 1536 bytes: 1536 / 1024 =
            // 1.5, plus 0.0005 gives 1.5005, printed as "1.50KB". The decimal mark follows the
            // default locale.
            return String.format("%.2fB", (double) size + 0.0005);
        } else if (size < 1048576) {
            return String.format("%.2fKB", (double) size / 1024 + 0.0005);
        } else if (size < 1073741824) {
            return String.format("%.2fMB", (double) size / 1048576 + 0.0005);
        } else {
            return String.format("%.2fGB", (double) size / 1073741824 + 0.0005);
        }
    }

    /**
     * A random UUID with its dashes removed gives 32 hex characters; if generation throws, the
     * current time in milliseconds is returned as a decimal string instead.
     */
    public static String generateUuid() {
        try {
            return UUID.randomUUID().toString().replace("-", "");
        } catch (Exception ex) {
            ex.printStackTrace();
            return System.currentTimeMillis() + "";
        }
    }
    /**
     *  判断栈顶页面是否为以下页面之一
     */
    public static boolean isAnswerActivity(){
        // getLocalClassName gives the class name relative to the app package, so these strings
        // match activities in the package's "activity" subpackage; true only when the top activity
        // is one of the six listed.
        if(ActivityStack.getInstance().getTopActivity().getLocalClassName().equals("activity.TizuAnswerActivity")
            ||ActivityStack.getInstance().getTopActivity().getLocalClassName().equals("activity.KeGuanAnswerActivity")
                ||ActivityStack.getInstance().getTopActivity().getLocalClassName().equals("activity.ZhuGuanQuestionEditActivity")
                ||ActivityStack.getInstance().getTopActivity().getLocalClassName().equals("activity.RushAnswerActivity")
                ||ActivityStack.getInstance().getTopActivity().getLocalClassName().equals("activity.ClassRecordIndexActivity")
                ||ActivityStack.getInstance().getTopActivity().getLocalClassName().equals("activity.ClassRecordActivity")){
            return true;
        }
        return false;
    }

    /**
     * 获取年级班级名称
     */
    public static String getGradeClassName(Context mContext, int class_id) {
        // Any exception, for example from a null user, is printed and yields an empty string.
        try {
            UserAccountModel userInfo = UserAccountManager.getInstance().getLoginUser(mContext);
            UserInfoModel userInfoModel = userInfo.getUserInfoModel();
            if (userInfoModel != null) {
                // A user without an extra class list gets the main grade and class name whatever
                // class_id is passed.
                if(userInfoModel.getClass_arr() == null || userInfoModel.getClass_arr().isEmpty()){
                    return userInfoModel.getGrade_name() + " " + userInfoModel.getClass_name();
                }
                // The main class is checked before the list; a match in the list pairs the user's
                // main grade name with that entry's class name.
                if (class_id == userInfoModel.getClass_id()) {
                    return userInfoModel.getGrade_name() + " " + userInfoModel.getClass_name();
                } else {
                    for (int k = 0; k < userInfoModel.getClass_arr().size(); k++) {
                        if (class_id == userInfoModel.getClass_arr().get(k).getClass_id()) {
                            return userInfoModel.getGrade_name() + " " + userInfoModel.getClass_arr().get(k).getClass_name();
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Both an exception and an id found nowhere end with an empty string.
            return "";
        }
        return "";
    }

    /**
     * A shallow copy: a new list of the same elements, so changing the copy's membership leaves
     * the original untouched.
     */
    public static <T> List<T> copyList(List<T> list) {
        return new ArrayList<>(list);
    }

    /**
     * Orders the page files of a note: names of one folder differ only in the page number, so the
     * shorter name comes first ("p2" before "p10"), then by name.
     */
    public static ArrayList<String> sortList(List<String> list) {
        // Sorts a copy, so the caller's list is left in its order.
        ArrayList<String> sorted = new ArrayList<>(list);
        Collections.sort(sorted, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                // Shorter names sort first; names of equal length then compare lexicographically.
                return a.length() != b.length() ? a.length() - b.length() : a.compareTo(b);
            }
        });
        return sorted;
    }

    /**
     * Seconds as "mm:ss".
     */
    public static String formatDuration(int seconds) {
        // Minutes are not capped at 59, so 3725 seconds gives "62:05"; 125 seconds gives "02:05".
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * Worker for isNetworkAvailable: it resolves one host name and publishes the address; address
     * stays null until a lookup succeeds.
     */
    private static class HostReachabilityTask implements Runnable {
        private InetAddress address;
        private String host;

        public HostReachabilityTask(String host) {
            this.host = host;
        }

        @Override
        public void run() {
            // A failed lookup is printed and leaves address null, which the caller reads as no
            // network.
            try {
                setAddress(InetAddress.getByName(host));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Both accessors are synchronized, so the address written by the worker thread is visible
         * to the thread that reads it after join.
         */
        public synchronized void setAddress(InetAddress address) {
            this.address = address;
        }

        public synchronized InetAddress getAddress() {
            return address;
        }
    }
}
