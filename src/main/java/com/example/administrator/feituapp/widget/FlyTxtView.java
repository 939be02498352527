/*
 * Reveals the given text one character at a time. startAnimation cancels any running animator and
 * clears the text, then runs a linear ValueAnimator from 0 to the text length; each update shows
 * that many leading characters.
 */
package com.example.administrator.feituapp.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

/**
 * 飞字效果的文本：startAnimation()后把setTexts()给的文字一个字一个字地显示出来。
 */
public class FlyTxtView extends TextView {
    /**
     * 每个字出现的间隔（毫秒）
     */
    private static final int CHAR_DURATION = 50;
    private String texts = "";
    private ValueAnimator animator;

    public FlyTxtView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTexts(String texts) {
        this.texts = texts == null ? "" : texts;
    }

    public void startAnimation() {
        if (animator != null) {
            animator.cancel();
        }
        setText("");
        animator = ValueAnimator.ofInt(0, texts.length());
        // Duration scales with length: 10 characters run 0 to 10 over 500 ms, and empty text gives
        // a zero-length run that leaves the view empty.
        animator.setDuration((long) texts.length() * CHAR_DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int count = (Integer) animation.getAnimatedValue();
                setText(texts.substring(0, count));
            }
        });
        animator.start();
    }
}
