/*
 * Runs a once-per-second tick on the Android main thread and reports it to a listener, either
 * counting down from a start value to zero or counting up from zero to a limit. The constructor
 * subscribes straight away, so ticking starts as soon as the object exists. Any tick that arrives
 * before a listener is set is skipped, because each callback checks for a null listener. Every
 * tick sends the formatted text first and then the raw count. At the end value the subscription is
 * disposed before onFinish is called, and cancel stops it early.
 */
package cn.seldevex.smart.k12cloud.commonmodule.utils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

/**
 * 计时器
 */
public class Countdown {

    public CountdownListener listener;

    /**
     * Handle returned by subscribe, and the only way to stop the interval, through cancel.
     */
    private Disposable disposable;

    public Countdown(int totalSeconds,
                     final boolean countDown) {

        // Negative input is clamped to 0. With 0, the very first tick already meets the end
        // condition in either mode, so onFinish follows it at once.
        final long total = totalSeconds < 0 ? 0 : totalSeconds;

        // The interval emits 0, 1, 2, and so on, with the first value at no delay, so the starting
        // value is reported immediately and not after one second.
        disposable = Observable.interval(0L, 1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function() {
                    @Override
                    public Object apply(Object o) {
                        Long aLong = (Long) o;
                        // Turns the emission index into the value to show. With total 10 counting
                        // down, indices 0 to 10 become 10 down to 0, which is 11 ticks. Counting
                        // up, the index is passed through unchanged.
                        return countDown ? Long.valueOf(total - aLong) : aLong;
                    }
                })
                .doOnNext(new Consumer() {
                    @Override
                    public void accept(Object o) {
                        Long aLong = (Long) o;
                        if (listener != null) {
                            listener.onTimeText(formatTime(aLong));
                            listener.onTick(aLong);
                        }

                        if (countDown) {
                            // 倒计时
                            if (aLong <= 0) {
                                // Disposing before onFinish stops any later tick from reaching the
                                // listener, so the final value is delivered once through onTick,
                                // and onFinish comes after it.
                                cancel();
                                if (listener != null) {
                                    listener.onFinish();
                                }
                            }
                        } else {
                            // 正计时
                            if (aLong >= total) {
                                cancel();
                                if (listener != null) {
                                    listener.onFinish();
                                }
                            }
                        }
                    }
                })
                .doOnError(new Consumer() {
                    @Override
                    public void accept(Object o) {
                        Throwable throwable = (Throwable) o;
                        if (listener != null) {
                            // getMessage can be null, and the listener receives that value as it
                            // is.
                            listener.onError(throwable.getMessage());
                        }
                    }
                })
                .subscribe();
    }

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    public interface CountdownListener {
        /**
         * 计时单位回调
         * @param tick 秒
         */
        void onTick(Long tick);

        /**
         * 转换后的的时间文本
         * @param timeText 小时:分钟:秒
         */
        void onTimeText(String timeText);

        /**
         * 计时完成
         */
        void onFinish();

        /**
         * 显示错误
         * @param error 错误信息
         */
        void onError(String error);
    }

    /**
     * Formats a second count as MM:SS below one hour and HH:MM:SS from one hour up to 99 hours.
     * For example, 125 gives "02:05" and 3725 gives "01:02:05". Zero or negative input gives
     * "00:00", and 360000 seconds (100 hours) or more is capped at "99:59:59".
     */
    private String formatTime(Long totalSeconds) {

        String timeText = "";

        if (totalSeconds <= 0) {
            timeText = "00:00";
            return timeText;
        }

        // 小于 1小时
        if (totalSeconds / 60 < 60) {
            long min = totalSeconds / 60;
            long sec = totalSeconds % 60;
            return padTwoDigits(min) + ":" + padTwoDigits(sec);
        }

        // 小于 100 小时
        if (totalSeconds / 60 / 60 <= 99) {
            long hour = totalSeconds / 60 / 60;
            long min = totalSeconds / 60 % 60;
            // Subtracting the whole hours and minutes leaves the same value as totalSeconds % 60.
            // For 3725 that is 3725 - 3600 - 120 = 5.
            long sec = totalSeconds - hour * 3600 - min * 60;
            return padTwoDigits(hour) + ":" + padTwoDigits(min) + ":" + padTwoDigits(sec);
        }

        // 大于 99 小时
        return "99:59:59";
    }

    public static String padTwoDigits(long num) {
        // Only 0 to 9 get a leading zero, so 7 gives "07". Values of 10 or more and negative
        // values are printed as they are, so 123 gives "123".
        return (num < 0 || num >= 10) ? "" + num : "0" + Long.toString(num);
    }

    /**
     * Can be called from outside or by the tick handler itself. Disposing an already disposed
     * RxJava Disposable has no further effect.
     */
    public void cancel() {
        if (disposable != null) {
            disposable.dispose();
        }
    }

}
