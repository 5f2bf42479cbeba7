/*
 * Android CountDownTimer that drives a send-code Button: it disables the button and shows the
 * remaining seconds on each tick, then re-enables it and restores its label on finish or on stop.
 */
package com.peldavan.client.sdk.core.util;

import android.os.CountDownTimer;
import android.widget.Button;

public class SmsTimer extends CountDownTimer {

    private Button button;

    private long countDownInterval = 1000;

    /**
     * @param millisInFuture    倒计时总时间
     * @param countDownInterval 回调方法间隔 1000代表1秒
     */
    public SmsTimer(long millisInFuture, long countDownInterval, Button button) {
        // Passes one millisecond less than requested, so with 60000 and 1000 the first tick
        // reports at most 59999 ms.
        super(millisInFuture - 1, countDownInterval);
        this.button = button;
        this.countDownInterval = countDownInterval;
    }

    /**
     * 结束的时候回调返回的方法
     */
    @Override
    public void onFinish() {
        button.setClickable(true);
        button.setText("发送验证码");
    }

    /**
     * 每个countDownInterval间隔去改变界面button显示
     */
    @Override
    public void onTick(long millisUntilFinished) {
        button.setClickable(false);
        // Integer division: 59999 / 1000 shows "59秒".
        button.setText(millisUntilFinished / countDownInterval + "秒");
    }

    public void stop() {
        // CountDownTimer.cancel does not call onFinish, so it is called here to restore the
        // button.
        this.cancel();
        this.onFinish();
    }

}
