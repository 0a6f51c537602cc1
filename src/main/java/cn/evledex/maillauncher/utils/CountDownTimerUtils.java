/*
 * Wraps an Android CountDownTimer built in the constructor and turns each tick's milliseconds left
 * into whole seconds for the listener. start and cancel pass straight through to the timer.
 */
package cn.evledex.maillauncher.utils;

import android.os.CountDownTimer;

/**
 * A countdown that reports the whole seconds left on each tick.
 */
public class CountDownTimerUtils {

    public interface CountDownTimerListener {
        /** secondsUntilFinished: the seconds left, rounded up. */
        void onTick(long secondsUntilFinished);

        void onFinish();
    }

    private final CountDownTimer timer;

    public CountDownTimerUtils(long millisInFuture, long countDownInterval, final CountDownTimerListener listener) {
        timer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Adding 999 before dividing rounds up: 4001 ms gives 5, 4000 ms gives 4 and 1 ms
                // gives 1.
                listener.onTick((millisUntilFinished + 999) / 1000);
            }

            @Override
            public void onFinish() {
                listener.onFinish();
            }
        };
    }

    public void start() {
        timer.start();
    }

    public void cancel() {
        timer.cancel();
    }
}
